/*
 * Filters scored substitution strings by registering one ThresholdDynamicFilterMapper per input
 * pair in a QueryContainer. Each mapper gets the same pass rate, stdev amount and threshold DAO,
 * plus its own pair and the shared result set. The method then runs the container and returns
 * whatever the mappers put into that set.
 */
package ai.learning.select;

import ai.calc.select.Selector;
import ai.dao.asynchron.ShingleThresholdDao;
import ai.learning.mr.mapper.ThresholdDynamicFilterMapper;
import ai.learning.text.SubstitutionString;
import ai.mr.IContainer;
import ai.mr.IMapper;
import ai.mr.container.QueryContainer;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.apache.commons.lang3.tuple.Pair;

public class DynamicKeywordThresholdSelector implements Selector<Pair<SubstitutionString, Double>>
{
	private double passRate;
	private ShingleThresholdDao dao;
	private double stdevAmount;

	public DynamicKeywordThresholdSelector(double passRate, ShingleThresholdDao dao, double stdevAmount)
	{
		this.passRate = passRate;
		this.dao = dao;
		this.stdevAmount = stdevAmount;
	}

	@Override
	@SneakyThrows
	public Collection<Pair<SubstitutionString, Double>> select(
			Collection<? extends Pair<SubstitutionString, Double>> input)
	{
		// The set is backed by a ConcurrentHashMap, so mappers can add to it from several threads,
		// and equal pairs collapse into one entry.
		final Collection<Pair<SubstitutionString, Double>> result = Collections
				.newSetFromMap(new ConcurrentHashMap<Pair<SubstitutionString, Double>, Boolean>());
		// Try-with-resources closes the container after run completes or fails. @SneakyThrows lets
		// checked exceptions escape without a throws clause.
		try (IContainer container = new QueryContainer())
		{
			for (Pair<SubstitutionString, Double> pair : input)
			{
				IMapper mapper = new ThresholdDynamicFilterMapper();
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("passRate", passRate);
				param.put("stdev", stdevAmount);
				param.put("thresholdDao", dao);
				param.put("originalStr", pair);
				param.put("RESULT", result);
				mapper.setParameters(param);
				container.registerMapper(mapper);
			}
			container.run();
		}
		return result;
	}

}
