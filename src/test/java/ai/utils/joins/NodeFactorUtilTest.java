/*
 * Checks NodeFactorUtil, which computes weighted bracket patterns, called factors, for a number of
 * nodes and the parent-child links between them, kept in ai_util_factors and ai_util_links. Tests
 * first clear the rows of their dimension, and linkedPatterns turns links into readable pattern
 * pairs for comparison.
 */
package ai.utils.joins;

import ai.bean.joins.FactorBean;
import ai.bean.joins.LinkBean;
import ai.dao.Conn;
import ai.dao.IConn;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class NodeFactorUtilTest {

	/**
	 * Removes both the factors and the links of one dimension.
	 */
	private static void clear(int dimension) throws Exception {
		try (IConn conn = new Conn()) {
			conn.prepareStatement("delete from ai_util_factors where dimension=" + dimension).executeUpdate();
			conn.prepareStatement("delete from ai_util_links where dimension=" + dimension).executeUpdate();
		}
	}

	/**
	 * Turns each link into parent>child by looking up both sequences among the factor beans, so
	 * links compare without their sequence numbers.
	 */
	private static Set<String> linkedPatterns(List<LinkBean> links, List<FactorBean> factors) {
		Map<Integer, String> patterns = new HashMap<>();
		for (FactorBean f : factors)
			patterns.put(f.getSequence(), f.getPattern());
		Set<String> result = new HashSet<>();
		for (LinkBean l : links)
			result.add(patterns.get(l.getSequenceParent()) + ">" + patterns.get(l.getSequenceChild()));
		return result;
	}

	@Test
	public void factorsAndLinksOfThreeNodesAreComputedAndStored() throws Exception {
		clear(3);
		// Three nodes give six patterns: the single nodes at 1.0, and (1)(2)(3), (1)((2)(3)) and
		// (2)(3) at 0.5.
		Map<String, Double> factors = NodeFactorUtil.getFactors(3);
		Map<String, Double> expected = new HashMap<>();
		for (String p : new String[] { "(1)", "(2)", "(3)" })
			expected.put(p, 1.0);
		for (String p : new String[] { "(1)(2)(3)", "(1)((2)(3))", "(2)(3)" })
			expected.put(p, 0.5);
		assertEquals(expected, factors);
		List<FactorBean> beans = NodeFactorUtil.getFactorBeans(3);
		assertEquals(6, beans.size());
		// The flat pattern links to each node, (1)((2)(3)) to (1) and to (2)(3), and (2)(3) to its
		// two nodes, seven links in all.
		assertEquals(new HashSet<>(Arrays.asList("(1)(2)(3)>(1)", "(1)(2)(3)>(2)", "(1)(2)(3)>(3)", "(1)((2)(3))>(1)",
				"(1)((2)(3))>(2)(3)", "(2)(3)>(2)", "(2)(3)>(3)")), linkedPatterns(NodeFactorUtil.getLinks(3), beans));
		// The instance overload fills the patterns with the given words in place of the indexes 1,
		// 2 and 3.
		Map<String, Double> named = new NodeFactorUtil().getFactors(Arrays.asList("x", "y", "z"));
		assertEquals(0.5, named.get("(x)((y)(z))"), 0);
		assertEquals(6, named.size());
	}

	@Test
	public void sizeLoadsTheFactorsOfADimensionNotYetRead() throws Exception {
		clear(2);
		// size returns 3 for two nodes even though the rows of dimension 2 were just cleared.
		assertEquals(3, NodeFactorUtil.size(2));
	}

	@Test(expected = IllegalStateException.class)
	public void linksOfFactorsNotStoredAreAFailure() throws Exception {
		clear(4);
		// With no factors of dimension 4 stored, getLinks throws IllegalStateException.
		NodeFactorUtil.getLinks(4);
	}

	@Test
	public void fillFactorStrReplacesIndexesEndingInZero() {
		List<String> words = Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t");
		// Index 9 becomes i, 10 becomes j and 20 becomes t, so indexes count from 1 and two-digit
		// ones ending in 0 are replaced whole.
		assertEquals("(i)((j)(t))", new NodeFactorUtil().fillFactorStr(words, "(9)((10)(20))"));
	}
}
