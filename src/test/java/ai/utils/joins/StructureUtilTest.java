/*
 * Checks StructureUtil: building struct encoding trees for each dimension, counting factors from
 * the brackets in ai_util_struct_brackets, failing on a bracket table that cannot be read,
 * recognising full factors, and mapping runs of indexes to possible words. The output of its main
 * is captured through MainOutput.
 */
package ai.utils.joins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.bean.joins.FactorBean;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.joins.BracketDao;
import ai.dao.joins.StructBracketDao;
import ai.learn.struct.StructEncodingTree;
import ai.utils.MainOutput;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.junit.Test;

public class StructureUtilTest {

	@Test
	public void generatesTheStructuresOfEachDimension() throws Exception {
		// Dimensions 1 to 4 have 1, 1, 2 and 4 structures.
		Map<Integer, Collection<StructEncodingTree>> structures = StructureUtil.generateStructures(4);
		assertEquals(Arrays.asList(1, 1, 2, 4), Arrays.asList(structures.get(1).size(), structures.get(2).size(),
				structures.get(3).size(), structures.get(4).size()));
		Set<String> three = new HashSet<>();
		for (StructEncodingTree t : structures.get(3))
			three.add(t.getEncoding());
		assertEquals(new HashSet<>(Arrays.asList("(,)((,)((,)))", "(,)((,))((,))")), three);
		// main prints the structures of dimensions 1 to 4 as a single map line.
		assertEquals(Arrays.asList("{1=[(,)], 2=[(,)((,))], 3=[(,)((,)((,))), (,)((,))((,))], "
				+ "4=[(,)((,)((,))((,))), (,)((,))((,))((,)), (,)((,))((,)((,))), (,)((,)((,)((,))))]}"), MainOutput.lines(StructureUtil.class));
	}

	@Test
	public void countsTheFactorsOfTheBrackets() throws Exception {
		try (IConn conn = new Conn()) {
			// insert ignore leaves existing rows as they are, so the brackets of dimensions 1 and
			// 2 are present before factors are counted.
			conn.prepareStatement("insert ignore into ai_util_struct_brackets(dimension, brackets) values (1,'(,)'),(2,'(,)((,))')").executeUpdate();
		}
		Map<String, Double> two = new TreeMap<>();
		for (FactorBean f : StructureUtil.generateFactorsFor(2, new StructBracketDao()))
			two.put(f.getPattern(), f.getFactor());
		// A TreeMap orders the patterns as strings, so the expected text is fixed: four patterns
		// of dimension 2, each at 0.5.
		assertEquals("{(1)=0.5, (1)((2))=0.5, (2)=0.5, (2)((1))=0.5}", two.toString());
		Set<String> all = new TreeSet<>();
		for (FactorBean f : StructureUtil.generateFactors(2, new StructBracketDao()))
			all.add(f.getDimension() + f.getPattern() + "=" + f.getFactor());
		// generateFactors covers dimensions 1 and 2; the prefix on each pattern is its dimension,
		// and (1) alone at dimension 1 gets 1.0.
		assertEquals("[1(1)=1.0, 2(1)((2))=0.5, 2(1)=0.5, 2(2)((1))=0.5, 2(2)=0.5]", all.toString());
	}

	@Test(expected = IllegalStateException.class)
	public void bracketsThatCannotBeReadAreAFailure() {
		// A BracketDao on a table that cannot be read makes generateFactors throw
		// IllegalStateException.
		StructureUtil.generateFactors(2, new BracketDao("ai_util_no_brackets"));
	}

	@Test
	public void findsFullFactorsAndPossibleWords() {
		// (1)((2)(3)) covers all three nodes, while (1)((3)) leaves out node 2.
		assertTrue(StructureUtil.isFullFactor("(1)((2)(3))", 3));
		assertFalse(StructureUtil.isFullFactor("(1)((3))", 3));
		Map<Integer, Map<Integer, Double>> translate = new HashMap<>();
		translate.put(1, Collections.singletonMap(10, 1.0));
		translate.put(3, Collections.singletonMap(30, 1.0));
		Map<List<Integer>, Collection<ImmutablePair<Integer, Integer>>> expected = new HashMap<>();
		expected.put(Arrays.asList(10), new HashSet<>(Arrays.asList(ImmutablePair.of(0, 1))));
		expected.put(Arrays.asList(10, 30), new HashSet<>(Arrays.asList(ImmutablePair.of(0, 3))));
		expected.put(Arrays.asList(30), new HashSet<>(Arrays.asList(ImmutablePair.of(2, 3))));
		// Only indexes 1 and 3 have translations; each key is a uid list and each value the
		// (start, end) pairs it spans: 10 alone spans (0,1), 30 alone (2,3), and 10 with 30 spans
		// (0,3).
		assertEquals(expected, StructureUtil.generatePossibleWords(Arrays.asList(1, 2, 3), translate));
	}
}
