package ai.calc.select;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.math3.stat.inference.TestUtils;

/**
 * Keeps the options that are significantly heavier than the rest: the options
 * are ranked by weight, and each split point, from the top down, is tested
 * with a t-test between the windows of up to windowSize weights on either
 * side of it. The options above the first significant split are kept; all of
 * them if no split is significant.
 */
public class PairwiseWindowTTestSelector<T> implements Selector<Pair<T, Double>> {

	private int windowSize;
	private double sigLevel;

	public PairwiseWindowTTestSelector(int windowSize, double sigLevel) {
		this.windowSize = windowSize;
		this.sigLevel = sigLevel;
	}

	@Override
	public Collection<Pair<T, Double>> select(Collection<? extends Pair<T, Double>> input) {
		List<Pair<T, Double>> ranked = new ArrayList<Pair<T, Double>>(input);
		Collections.sort(ranked, new Comparator<Pair<T, Double>>() {
			public int compare(Pair<T, Double> a, Pair<T, Double> b) {
				return Double.compare(b.getRight(), a.getRight());
			}
		});
		double[] weights = new double[ranked.size()];
		for (int i = 0; i < weights.length; i++) {
			weights[i] = ranked.get(i).getRight();
		}
		for (int k = 1; k < weights.length; k++) {
			double[] upper = Arrays.copyOfRange(weights, Math.max(0, k - windowSize), k);
			double[] lower = Arrays.copyOfRange(weights, k, Math.min(weights.length, k + windowSize));
			if (upper.length + lower.length < 3) {
				continue;
			}
			// a single weight on one side is tested against the mean of the other side
			double p = upper.length == 1 ? TestUtils.tTest(upper[0], lower)
					: lower.length == 1 ? TestUtils.tTest(lower[0], upper) : TestUtils.tTest(upper, lower);
			// NaN: both windows are constant, so they differ only if their values do
			if (Double.isNaN(p) ? upper[upper.length - 1] > lower[0] : p < sigLevel) {
				return new ArrayList<Pair<T, Double>>(ranked.subList(0, k));
			}
		}
		return ranked;
	}
}
