/*
 * Tests SubstitutionUtil and StructSubstitutionUtil against the IndexFixture rows, which are
 * loaded once for the class. It covers plain-text and fuzzy look-ups of nodes and dictionary ids,
 * and translating dictionary ids to weighted nodes. It also covers replacing text with node ids
 * through several entry points, full-text encoding of mixed-language nodes, and filling numbered
 * bracket patterns.
 */
package ai.keywords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.bean.joins.FactorBean;
import ai.index.IndexFixture;
import ai.index.unindex.impl.UniHash;
import ai.learning.bean.ZIndexNode;
import ai.learning.text.SubstitutionString;
import ai.learning.text.SubstutionStrings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class SubstitutionUtilTest {

	@BeforeClass
	public static void load() throws Exception {
		IndexFixture.load();
	}

	@Test
	public void looksUpNodesAndDictionaryEntries() {
		Map<String, Integer> found = SubstitutionUtil.lookupByPlainText("zorb quil");
		// The whole phrase and its part zorb are both found, as 9103 and 9101.
		assertEquals(Integer.valueOf(9103), found.get("zorb quil"));
		assertEquals(Integer.valueOf(9101), found.get("zorb"));
		assertEquals("zorb quil", SubstitutionUtil.getPlainText(9103));
		// Limited to 9101 and 9102, only zorb occurs in "a zorb".
		assertEquals(Collections.singletonMap("zorb", 9101), SubstitutionUtil.lookupByPlainText(Arrays.asList(9101, 9102), "a zorb"));

		Map<Integer, List<ZIndexNode>> nodes = SubstitutionUtil.translateDid2Uid(Arrays.asList(9203, 9209), true);
		ZIndexNode n = nodes.get(9203).get(0);
		// Did 9203 maps to node 9103 with its zindex weight 2.
		assertEquals(Arrays.asList(9103, "zorb quil", 2.0), Arrays.asList(n.getNid(), n.getName(), n.getWeight()));
		// a did naming a structure gives its nodes, in position order
		assertEquals(9104, nodes.get(9209).get(2).getNid());

		assertEquals(1.0, SubstitutionUtil.matchHitByPlainTextFuzzy("zorb").get(9101), 1e-9);
		// An exact match scores 1; the 4/9 expected for zorb against zorb quil equals 4 characters
		// over 9, in both directions.
		assertEquals(4 / 9.0, SubstitutionUtil.matchHitByPlainTextFuzzy("zorb").get(9103), 1e-9);
		assertEquals(4 / 9.0, SubstitutionUtil.matchHitByPlainTextFuzzy(Arrays.asList(9101, 9103), "zorb quil").get(9101), 1e-9);
		// Only 9203 appears in the result, mapped to node 9103 with weight 2.
		assertEquals(Collections.singletonMap(9203, Collections.singletonMap(9103, 2.0)),
				SubstitutionUtil.generateTranslator(Arrays.asList(9202, 9203), Arrays.asList(9203), 1));
	}

	@Test
	public void substitutesNodesThroughTheMappers() {
		List<Integer> uids = Arrays.asList(9103);
		// Each entry point turns "zorb quil xx" into a string whose only id is 9103, because xx is
		// not a node.
		assertEquals(uids, SubstitutionUtil.substitutedStringtoUidList(SubstitutionUtil.substituteNodeUID("zorb quil xx")));
		assertEquals(uids, SubstitutionUtil.substitutedStringtoUidList(
				SubstitutionUtil.parallelSubstituteUID(Arrays.asList("zorb quil xx")).iterator().next()));
		assertEquals(uids, SubstitutionUtil.substitutedStringtoUidList(SubstitutionUtil.parallelFuzzySubstitution(Arrays.asList("zorb quil xx")).get(0)));
		// The dictionary variant gives the did 9203 instead of the node id.
		assertEquals(Arrays.asList(9203),
				SubstitutionUtil.substitutedStringtoUidList(SubstitutionUtil.parallelFuzzySubstituteDict(Arrays.asList("zorb quil xx")).get(0)));
		// One result comes back per input string.
		assertEquals(2, SubstitutionUtil.substituteUID(Arrays.asList("zorb", "zorb quil xx yy")).size());
	}

	@Test
	public void expandsEachLanguagePartInItsOwnBracket() {
		Map<String, Integer> dict = new HashMap<>();
		dict.put("yy", 9105);
		// yy maps to 9105, whose hash (9104)(9102) expands to "hello world中文" and quil.
		SubstitutionString sub = SubstutionStrings.parseTextWithSubstitution("yy", dict);
		String text = SubstitutionUtil.substituteNodeFullTextEncoding(sub, new UniHash()).toFullString();
		// The Latin words and the Han characters are bracketed as separate groups before being
		// joined with quil.
		assertTrue(text, text.contains("(((hello)(world))((中)(文)))(quil)"));
	}

	@Test
	public void fillsPatternsInOnePass() {
		// Position k takes the k-th value, so (1)((2)(3)) with 2, 7 and 9 becomes (2)((7)(9)).
		assertEquals("(2)((7)(9))", SubstitutionUtil.substituteNode(Arrays.asList("2", "7", "9"), "(1)((2)(3))"));
		assertEquals("(2)((7))", StructSubstitutionUtil.toFullUidEncoding(Arrays.asList(2, 7), "(1)((2))"));
		// Positions index the list, so (2) takes a and (1) takes b.
		assertEquals("(a)((b))", StructSubstitutionUtil.toTextEncoding(Arrays.asList("b", "a"), "(2)((1))"));
		Map<String, FactorBean> subbed = new HashMap<>();
		FactorBean f = new FactorBean(2, "((1))(2)", 1.0, 1);
		// Filling ((1))(2) with 5 and 6 keys the entry as (6)((5)), and the FactorBean itself is
		// the value.
		StructSubstitutionUtil.toBriefUidEncoding(Arrays.asList(5, 6), Arrays.asList(f), subbed);
		assertEquals(Collections.singletonMap("(6)((5))", f), subbed);
	}
}
