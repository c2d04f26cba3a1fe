package ai.learning.select;

import org.apache.commons.lang3.tuple.Pair;

import java.util.Comparator;

/**
 * Orders weighted keys by descending weight, so the best comes first; NaN weights go last.
 */
public class WeightComparator implements Comparator<Pair<String, Double>> {

	@Override
	public int compare(Pair<String, Double> a, Pair<String, Double> b) {
		double x = a.getValue();
		double y = b.getValue();
		if (Double.isNaN(x) || Double.isNaN(y))
			return Boolean.compare(Double.isNaN(x), Double.isNaN(y));
		return Double.compare(y, x);
	}
}
