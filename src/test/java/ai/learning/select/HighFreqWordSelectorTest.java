/*
 * Seeds shingle-atom statistics for three dictionary words and one shingle frequency. It then
 * checks that ShingleThresholdDao turns the stored sums into a mean and a standard deviation, and
 * that HighFreqWordSelector keeps only shingles above the thresholds of their atoms. texts
 * flattens the selector's groups into sets of full strings, so the comparison ignores order.
 */
package ai.learning.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.asynchron.FrequencyTable;
import ai.dao.asynchron.ShingleThreshold;
import ai.dao.asynchron.ShingleThresholdDao;
import ai.dao.store.DictRepository;
import ai.index.AiTextDictionary;
import ai.index.unindex.impl.UniDict;
import ai.learning.text.SubstitutionString;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class HighFreqWordSelectorTest {

	private final ShingleThresholdDao dao = new ShingleThresholdDao();

	/**
	 * Turns each group into the set of its full strings, so groups compare without regard to order
	 * or duplicates.
	 */
	private static Set<Set<String>> texts(Collection<? extends Collection<SubstitutionString>> groups) {
		Set<Set<String>> result = new HashSet<>();
		for (Collection<SubstitutionString> g : groups) {
			Set<String> texts = new HashSet<>();
			for (SubstitutionString s : g)
				texts.add(s.toFullString());
			result.add(texts);
		}
		return result;
	}

	@Test
	public void keepsTheShinglesAboveTheThresholdsOfTheirAtoms() throws Exception {
		AiTextDictionary en = new DictRepository().dict("English");
		List<Integer> atoms = Arrays.asList(en.putWord("zeta"), en.putWord("quux"), en.putWord("wibble"));
		try (IConn conn = new Conn(AiGlobalDB.temporaryDB)) {
			// each atom: shingles of frequency 100 in all, and two words of frequencies 5 and 15
			for (Integer a : atoms)
				conn.prepareStatement("replace into ai_shingle_atom (did, sum_total, word_sum, square_sum, word_count) values ("
						+ a + ", 100, 20, 250, 2)").executeUpdate();
		}
		// Worked from the row: mean = 20 / 2 = 10 and variance = 250 / 2 - 10² = 25, so stdev = 5
		// (the words 5 and 15 give 25 + 225 = 250). Only the first atom's entry is read from the
		// map.
		ShingleThreshold t = dao.getThresholds(Arrays.asList(atoms.get(0), -98)).get(atoms.get(0));
		assertEquals(Arrays.asList(100.0, 10.0, 5.0), Arrays.asList(t.getSumTotal(), t.getMean(), t.getStdev()));

		FrequencyTable<Double> shingles = new FrequencyTable<>("ai_freq_shingle_test");
		try (IConn conn = new Conn(AiGlobalDB.temporaryDB)) {
			conn.prepareStatement("delete from ai_freq_shingle_test").executeUpdate();
		}
		shingles.incrementTable(Collections.singletonMap("zeta quux", 50.0));
		shingles.synchronizeTable();
		// a shingle passes an atom when its frequency exceeds mean + 1 stdev = 15; unknown shingles count 1
		HighFreqWordSelector selector = new HighFreqWordSelector(new UniDict(98, 98), shingles, new DynamicKeywordThresholdSelector(0.5, dao, 1.0));
		assertEquals(Collections.singleton(Collections.singleton("zeta quux")), texts(selector.filter(Arrays.asList("zeta quux wibble"))));
		// shingles of 2 to 12 words are counted; without thresholds all pass
		String twelve = "qa qb qc qd qe qf qg qh qi qj qk ql";
		Set<Set<String>> groups = texts(selector.filter(Arrays.asList(twelve)));
		// A phrase of 12 words has 13 - k shingles of k words, so lengths 2 to 12 give 11 + 10 +
		// ... + 1 = 66.
		assertEquals(66, groups.iterator().next().size());
		assertTrue(groups.iterator().next().contains(twelve));
	}
}
