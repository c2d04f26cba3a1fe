package ai.calc.select;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.Test;

public class SelectorsTest {

	private static List<Pair<String, Double>> options(double... weights) {
		List<Pair<String, Double>> result = new ArrayList<>();
		// Options are named o0, o1, ... in the order of their weights.
		for (int i = 0; i < weights.length; i++)
			result.add(new ImmutablePair<>("o" + i, weights[i]));
		return result;
	}

	private static String keys(Collection<Pair<String, Double>> selected) {
		StringBuilder sb = new StringBuilder();
		// Keys are joined in the returned order, so the assertions check the ranking too.
		for (Pair<String, Double> p : selected)
			sb.append(p.getKey());
		return sb.toString();
	}

	@Test
	public void windowTestKeepsTheOptionsAboveTheFirstSignificantSplit() {
		PairwiseWindowTTestSelector<String> selector = new PairwiseWindowTTestSelector<>(8, 0.05);
		// ranked heaviest first; a lone top weight is tested against the window below it
		assertEquals("o2", keys(selector.select(options(1, 0, 11.5))));
		// o1 (10.2) comes before o0 (10).
		assertEquals("o1o0", keys(selector.select(options(10, 10.2, 1, 1.1, 0.9))));
		// constant windows differ only by their values
		assertEquals("o0o1", keys(selector.select(options(5, 5, 1, 1))));
		assertEquals("o0o1o2o3", keys(selector.select(options(5, 5, 5, 5))));
		// too few options to test, or no significant split: all are kept
		assertEquals("o1o0", keys(selector.select(options(1, 9))));
		assertEquals(4, selector.select(options(4, 3, 2, 1)).size());
		// the window limits the weights tested on each side
		assertEquals(4, new PairwiseWindowTTestSelector<String>(1, 0.05).select(options(10, 10.2, 1, 1.1)).size());
	}

	@Test
	public void residSelectorKeepsOutliersAboveTheScoreInAModifiableCollection() {
		PairwiseStudentizedTResidSelector<String> selector = new PairwiseStudentizedTResidSelector<>(2.0);
		// o0: others mean 1, sd 1, t = 9 / sqrt(1.5)
		Collection<Pair<String, Double>> kept = selector.select(options(10, 0, 1, 2));
		assertEquals("o0", keys(kept));
		// The result accepts add, so callers may extend it.
		kept.add(new ImmutablePair<>("x", 0.0));
		// Evenly spaced weights leave no option above a score of 2.
		assertEquals("", keys(selector.select(options(4, 3, 2, 1))));
		assertEquals("", keys(new PairwiseStudentizedTResidSelector<String>(-10).select(options(10, 0))));
		// others constant: a heavier option has an infinite residual, an equal one none
		assertEquals("o0", keys(selector.select(options(3, 1, 1, 1))));
	}
}
