/*
 * Checks against the database that a factor graph built from one dimension's stored factors and
 * links reports its root patterns and per-root factor maps. It also checks that substituting a
 * word list for the numbered positions keeps the same shape and weights. Each test first deletes
 * the rows of its own dimension so reruns start empty, then writes through NodeFactorsDao before
 * building the graph.
 */
package ai.bean.joins;

import static org.junit.Assert.assertEquals;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.joins.NodeFactorsDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class FactorGraphTest {

	/**
	 * Keys every row the first test writes; the second test uses DIMENSION - 1 so the two tests
	 * never share rows.
	 */
	private static final int DIMENSION = 52;

	@Test
	public void buildsAndSubstitutesAFactorTree() throws Exception {
		try (IConn conn = new Conn()) {
			conn.prepareStatement("delete from ai_util_factors where dimension=" + DIMENSION).executeUpdate();
			conn.prepareStatement("delete from ai_util_links where dimension=" + DIMENSION).executeUpdate();
		}
		NodeFactorsDao dao = new NodeFactorsDao();
		// The root pattern keeps its own factor 0.5 in the map expected below, while its two
		// children appear there with the link weights, not their own factors 0.3 and 0.2.
		dao.setFactors(DIMENSION, "(1)((2)(3))", 0.5, 1);
		dao.setFactors(DIMENSION, "(2)(3)", 0.3, 2);
		dao.setFactors(DIMENSION, "(1)", 0.2, 3);
		dao.setFactors(DIMENSION, "(4)", 0.1, 4);
		// Sequence 2, (2)(3), is expected at 0.25 and sequence 3, (1), at 0.75.
		dao.saveLink(1, 2, 3, 0.25, DIMENSION);
		dao.saveLink(1, 3, 3, 0.75, DIMENSION);
		dao.closeConnection();

		FactorGraph graph = FactorGraph.constructTree(dao, DIMENSION);
		// (4) has no link pointing to it, so it is a root next to (1)((2)(3)); the two linked
		// patterns are not roots.
		assertEquals(new HashSet<>(Arrays.asList("(1)((2)(3))", "(4)")), graph.rootPatterns());
		Map<String, Double> factors = new HashMap<>();
		factors.put("(1)((2)(3))", 0.5);
		factors.put("(2)(3)", 0.25);
		factors.put("(1)", 0.75);
		assertEquals(factors, graph.asFactorMap("(1)((2)(3))"));

		List<String> words = new ArrayList<>();
		for (int i = 1; i <= DIMENSION; i++)
			words.add("w" + i);
		// words holds w1 to w52, so position k becomes wk: (1)((2)(3)) turns into (w1)((w2)(w3)).
		FactorGraph substituted = graph.substitute(words);
		assertEquals(new HashSet<>(Arrays.asList("(w1)((w2)(w3))", "(w4)")), substituted.rootPatterns());
		Map<String, Double> subFactors = substituted.asFactorMap("(w1)((w2)(w3))");
		assertEquals(Arrays.asList(0.5, 0.25, 0.75), Arrays.asList(subFactors.get("(w1)((w2)(w3))"), subFactors.get("(w2)(w3)"), subFactors.get("(w1)")));
	}

	@Test
	public void aGraphOfOneFactorKeepsItsDimension() throws Exception {
		try (IConn conn = new Conn()) {
			conn.prepareStatement("delete from ai_util_factors where dimension=" + (DIMENSION - 1)).executeUpdate();
		}
		NodeFactorsDao dao = new NodeFactorsDao();
		dao.setFactors(DIMENSION - 1, "(1)(2)", 1.0, 1);
		// All 51 entries are "w", so both positions of (1)(2) become w and the single root is
		// (w)(w).
		assertEquals(Collections.singleton("(w)(w)"), FactorGraph.constructTree(dao, DIMENSION - 1).substitute(Collections.nCopies(DIMENSION - 1, "w")).rootPatterns());
	}
}
