package ai.learning.parallel;

import ai.bean.joins.FactorBean;
import ai.mr.IRContainer;
import ai.mr.container.PRCalcContainer;
import ai.mr.mapper.BaseMapper;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

public class ReducerContainerTest {

	/** Hands its "OUTPUT" parameter to the reducer, as the counting and weighting mappers of later groups do */
	public static class OutputMapper extends BaseMapper {
		@Override
		public List<?> myMapping() {
			return (List<?>) getParameters().get("OUTPUT");
		}
	}

	private static void register(IRContainer container, List<?> output) {
		OutputMapper mapper = new OutputMapper();
		Map<String, Object> param = new HashMap<>();
		param.put("OUTPUT", output);
		mapper.setParameters(param);
		container.registerMapper(mapper);
	}

	private static ConcurrentMap<String, AtomicInteger> counts(String pattern, int count) {
		ConcurrentMap<String, AtomicInteger> result = new ConcurrentHashMap<>();
		result.put(pattern, new AtomicInteger(count));
		result.put("(1)(2)", new AtomicInteger(count));
		return result;
	}

	@Test
	public void treeWeightsBecomePairs() throws Exception {
		List<Pair<String, Double>> result;
		try (IRContainer container = new PRCalcContainer()) {
			register(container, Arrays.asList("(1)(2)", 0.5));
			register(container, Arrays.asList("(1)((2)(3))", 2.0));
			container.registReducer(CalculateTreeWeightReducer.class.getCanonicalName(), 1, new HashMap<>());
			result = container.Init().running();
		}
		assertEquals(Arrays.asList(ImmutablePair.of("(1)(2)", 0.5), ImmutablePair.of("(1)((2)(3))", 2.0)), result);
	}

	@Test
	public void bracketFactorCountsAreMergedAndNormalizedPerDimension() throws Exception {
		List<?> result;
		try (IRContainer container = new StructureBracketContainer()) {
			register(container, Arrays.asList(2, counts("(1)", 1), 1));
			register(container, Arrays.asList(2, counts("(2)", 2), 3));
			container.registReducer(CalculateBracketFactorMergeReducer.class.getCanonicalName(), 1, new HashMap<>());
			result = container.Init().running();
		}
		Map<String, Double> factors = new HashMap<>();
		for (Object o : result)
			factors.put(((FactorBean) o).getPattern(), ((FactorBean) o).getFactor());
		Map<String, Double> expected = new HashMap<>();
		expected.put("(1)", 0.25);
		expected.put("(2)", 0.5);
		expected.put("(1)(2)", 0.75);
		assertEquals(expected, factors);
	}
}
