package ai.learning.select;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class WeightComparatorTest {

	@Test
	public void sortsTheBestWeightFirstAndNaNLast() {
		List<Pair<String, Double>> list = new ArrayList<>();
		list.add(new ImmutablePair<>("a", 0.2));
		list.add(new ImmutablePair<>("n", Double.NaN));
		list.add(new ImmutablePair<>("b", 0.9));
		list.add(new ImmutablePair<>("c", -1.0));
		Collections.sort(list, new WeightComparator());
		List<String> keys = new ArrayList<>();
		for (Pair<String, Double> p : list)
			keys.add(p.getKey());
		assertEquals(List.of("b", "a", "c", "n"), keys);
	}
}
