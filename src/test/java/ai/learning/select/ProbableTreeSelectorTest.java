/*
 * Sets up, once for the class, its own dimension-3 factor, link and struct tables plus a struct
 * frequency table. It then checks three selectors against them. The hybrid selector ranks the
 * parses of each phrase, the single selector scores the best parse against the others, and the
 * structure selector maps a list of node names to its candidate struct encodings. Word encodings
 * and uid encodings share the one frequency table.
 */
package ai.learning.select;

import static org.junit.Assert.assertEquals;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.asynchron.IndexedFrequencyTable;
import ai.dao.joins.BaseFactorsDao;
import ai.dao.joins.FactorsDao;
import ai.index.unindex.impl.UniHash;
import ai.learning.text.SubstutionStrings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProbableTreeSelectorTest {

	private static final String TOP = "((alpha)(beta))(gamma)", CHAIN = "(9801)((9802)((9803)))";
	private static FactorsDao dao;
	private static IndexedFrequencyTable<Double> freq;

	/**
	 * Dimension-3 factors in tables of their own. Node patterns: three roots, two
	 * with a child (link factor 1), so that TOP weighs 3 * 0.5 + 10 * 1 = 11.5,
	 * (alpha)((beta)(gamma)) 1 and (alpha)(beta)(gamma) 0. Struct patterns (the
	 * bracket-free part of a level is its root) over the nodes vexa, kolo, dunt
	 * (uids 9801-9803): the chain 1-2-3 weighs 11.5, the others 0.
	 */
	@BeforeClass
	public static void load() throws Exception {
		// "create table ... like" copies the columns of the real tables, and "replace into" lets a
		// rerun overwrite the same ids.
		String[] rows = { "create table if not exists ai_test_factors like ai_util_factors",
				"create table if not exists ai_test_links like ai_util_links",
				"create table if not exists ai_test_structs like ai_util_structs",
				"replace into ai_test_structs values (1,3,'(1)((2)((3)))',0.5,1),(2,3,'(2)((1))((3))',0.5,2),(3,3,'(1)((2))((3))',0.2,3),"
						+ "(4,3,'(2)((3))',1,4),(5,3,'(1)((2))',1,5)",
				"replace into ai_test_factors values (1,3,'((1)(2))(3)',0.5,1),(2,3,'(1)((2)(3))',0.5,2),(3,3,'(1)(2)(3)',0.2,3),"
						+ "(4,3,'(1)(2)',1,4),(5,3,'(2)(3)',1,5)",
				"replace into ai_test_links values (1,3,1,4,0,1,3),(2,3,2,5,0,1,3)",
				"replace into ai_index_node values (9801,'vexa'),(9802,'kolo'),(9803,'dunt')",
				"replace into ai_index_dict(did,text,sub_id) values (9801,'vexa',0),(9802,'kolo',0),(9803,'dunt',0)",
				"replace into ai_index_zindex values (9801,9801,1),(9802,9802,1),(9803,9803,1)" };
		try (IConn conn = new Conn()) {
			for (String sql : rows)
				conn.prepareStatement(sql).executeUpdate();
		}
		// Reads factors and links from the test tables rather than the default ones.
		dao = new BaseFactorsDao("ai_test_factors", "ai_test_links");
		freq = new IndexedFrequencyTable<>("ai_freq_struct_test");
		try (IConn conn = new Conn(AiGlobalDB.temporaryDB)) {
			conn.prepareStatement("delete from ai_freq_struct_test").executeUpdate();
		}
		// Frequencies 10, 1 and 3 for the pair, the other pair and the whole tree, the same for
		// the word parses and the uid chain.
		Map<String, Double> inc = new HashMap<>();
		inc.put("(alpha)(beta)", 10.0);
		inc.put("(beta)(gamma)", 1.0);
		inc.put(TOP, 3.0);
		inc.put("(9802)((9803))", 10.0);
		inc.put("(9801)((9802))", 1.0);
		inc.put(CHAIN, 3.0);
		freq.incrementTable(inc);
		freq.synchronizeTable();
	}

	@Test
	public void hybridSelectorRanksTheParsesOfEachPhrase() {
		HybridProbableTreeSelector selector = new HybridProbableTreeSelector(freq, dao, new UniHash(), new ResidNodeFilterParam(8, 0.05, 2.0));
		// the phrase contained in a later one goes, and so does a phrase given twice
		List<String> input = Arrays.asList("alpha beta", "alpha beta gamma", "beta gamma alpha", "beta gamma alpha");
		assertEquals(Collections.singletonMap("alpha beta gamma", Arrays.asList(TOP)), selector.filter(input));
		// filterWithScore keeps the same choice and adds its weight, 11.5 for TOP.
		assertEquals(Collections.singletonMap("alpha beta gamma", Arrays.asList(new ImmutablePair<>(TOP, 11.5))),
				selector.filterWithScore(input));
	}

	@Test
	public void singleSelectorPicksTheParseStandingOutOfTheOthers() {
		SingleSelectHybridTreeSelector selector = new SingleSelectHybridTreeSelector(freq, dao, new UniHash(), 0.5);
		// height score: -t of 11.5 against the others {1, 0}, (0.5 - 11.5) / (sqrt(0.5) / sqrt(2)) = -22
		assertEquals(Collections.singletonMap("alpha beta gamma", new ImmutablePair<>(TOP, 22.0)),
				selector.filterPreSubbed(Arrays.asList(SubstutionStrings.parseTextRaw("alpha beta gamma"))));
		assertEquals(TOP, selector.filter(Arrays.asList("alpha beta gamma")).get("alpha beta gamma").getKey());
	}

	@Test
	public void structureSelectorGivesTheCandidateStructuresOfNodeLists() {
		// The struct patterns reuse the same links table as the node factors.
		FactorsDao structs = new BaseFactorsDao("ai_test_structs", "ai_test_links");
		Map<String, List<StructurePlainTextUIDPair>> result = new StructureTreeSelector(structs, freq).filter(Arrays.asList("vexa kolo dunt"));
		assertEquals(Collections.singletonMap("vexa kolo dunt",
				Arrays.asList(new StructurePlainTextUIDPair("(vexa)((kolo)((dunt)))", CHAIN))), result);
	}
}
