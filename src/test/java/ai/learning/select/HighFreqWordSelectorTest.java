package ai.learning.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.asynchron.FrequencyTable;
import ai.dao.asynchron.ShingleThreshold;
import ai.dao.asynchron.ShingleThresholdDao;
import ai.dao.asynchron.ShingleThresholdDiff;
import ai.dao.asynchron.ShingleThresholdSumAdjustment;
import ai.dao.store.DictRepository;
import ai.index.AiTextDictionary;
import ai.index.unindex.impl.UniDict;
import ai.learning.text.SubstitutionString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.Test;

public class HighFreqWordSelectorTest {

	private final ShingleThresholdDao dao = new ShingleThresholdDao();

	// one batch as KShingleSubstitutionConsumer writes it: word sums, counts, diffs from the old frequencies
	private void batch(List<Integer> atoms, Map<Integer, Double> amounts, Map<Integer, Double> old, IConn conn) throws Exception {
		Map<Integer, Collection<Integer>> didAtoms = new HashMap<>();
		Collection<ShingleThresholdSumAdjustment> sums = new ArrayList<>();
		for (Integer word : amounts.keySet())
			didAtoms.put(word, atoms);
		for (Integer a : atoms) {
			ShingleThresholdSumAdjustment adj = new ShingleThresholdSumAdjustment();
			adj.setDid(a);
			adj.setWordSumAdjustment(amounts.values().stream().mapToDouble(Double::doubleValue).sum());
			sums.add(adj);
		}
		dao.adjustSums(sums, conn);
		Collection<ShingleThresholdDiff> diffs = new HashSet<>();
		for (Pair<Integer, Integer> p : dao.lockAndIncrementCount(didAtoms, conn))
			diffs.add(new ShingleThresholdDiff(p.getLeft(), p.getRight(), old.getOrDefault(p.getLeft(), 0.0)));
		dao.setDiffs(diffs, conn);
		dao.adjustDiffs(amounts, didAtoms, conn);
	}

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
		Map<Integer, Double> first = new HashMap<>(), old = new HashMap<>();
		first.put(98001, 3.0);
		first.put(98002, 10.0);
		old.put(98001, 2.0);
		try (IConn conn = new Conn(AiGlobalDB.temporaryDB)) {
			String in = atoms.toString().replaceAll("[\\[\\]]", "");
			conn.prepareStatement("delete from ai_shingle_atom where did in (" + in + ")").executeUpdate();
			conn.prepareStatement("delete from ai_shingle_word where did in (98001,98002)").executeUpdate();
			conn.prepareStatement("delete from ai_shingle_word_atom where word_did in (98001,98002)").executeUpdate();
			ShingleThresholdSumAdjustment total = new ShingleThresholdSumAdjustment();
			total.setTotalSumAdjustment(100);
			for (Integer a : atoms) {
				total.setDid(a);
				dao.adjustSums(Arrays.asList(total), conn);
			}
			// the words end with the frequencies 2 + 3 and 10 + 5
			batch(atoms, first, old, conn);
			batch(atoms, Collections.singletonMap(98002, 5.0), old, conn);
		}
		ShingleThreshold t = dao.getThresholds(Arrays.asList(atoms.get(0), -98)).get(atoms.get(0));
		assertEquals(Arrays.asList(100.0, 10.0, 5.0), Arrays.asList(t.getSumTotal(), t.getMean(), t.getStdev()));

		FrequencyTable<Double> shingles = new FrequencyTable<>("ai_freq_g6_shingle_test");
		try (IConn conn = new Conn(AiGlobalDB.temporaryDB)) {
			conn.prepareStatement("delete from ai_freq_g6_shingle_test").executeUpdate();
		}
		shingles.incrementTable(Collections.singletonMap("zeta quux", 50.0));
		shingles.synchronizeTable();
		// a shingle passes an atom when its frequency exceeds mean + 1 stdev = 15; unknown shingles count 1
		HighFreqWordSelector selector = new HighFreqWordSelector(new UniDict(98, 98), shingles, new DynamicKeywordThresholdSelector(0.5, dao, 1.0));
		assertEquals(Collections.singleton(Collections.singleton("zeta quux")), texts(selector.filter(Arrays.asList("zeta quux wibble"))));
		// shingles of 2 to 12 words are counted; without thresholds all pass
		String twelve = "qa qb qc qd qe qf qg qh qi qj qk ql";
		Set<Set<String>> groups = texts(selector.filter(Arrays.asList(twelve)));
		assertEquals(66, groups.iterator().next().size());
		assertTrue(groups.iterator().next().contains(twelve));
	}
}
