package ai.calc.select;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Keeps the options whose externally studentized residual reaches the score:
 * the weight x of an option is compared with the mean m and the standard
 * deviation s of the other n - 1 weights, t = (x - m) / (s * sqrt(1 + 1 / (n - 1))).
 * Fewer than three options give no residual, so nothing is kept.
 */
public class PairwiseStudentizedTResidSelector<T> implements Selector<Pair<T, Double>> {

	private double residScore;

	public PairwiseStudentizedTResidSelector(double residScore) {
		this.residScore = residScore;
	}

	@Override
	public Collection<Pair<T, Double>> select(Collection<? extends Pair<T, Double>> input) {
		List<Pair<T, Double>> result = new ArrayList<Pair<T, Double>>();
		int n = input.size();
		if (n < 3) {
			return result;
		}
		double sum = 0, squareSum = 0;
		for (Pair<T, Double> option : input) {
			sum += option.getRight();
			squareSum += option.getRight() * option.getRight();
		}
		for (Pair<T, Double> option : input) {
			double x = option.getRight();
			double mean = (sum - x) / (n - 1);
			double variance = (squareSum - x * x - (n - 1) * mean * mean) / (n - 2);
			double resid = (x - mean) / Math.sqrt(Math.max(0, variance) * (1 + 1.0 / (n - 1)));
			if (resid >= residScore) {
				result.add(option);
			}
		}
		return result;
	}
}
