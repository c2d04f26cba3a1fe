/*
 * Weighs one chunk of substituted keys. Each key's weight comes from LearningSelectUtil, using the
 * substitution map and the frequency map, and each key-weight pair is added to the shared RESULT
 * set.
 */
package ai.learning.mr.mapper;

import ai.bean.joins.FactorBean;
import ai.learning.select.LearningSelectUtil;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class GetWeightFromFactorMapper extends BaseMapper implements IMapper {

	@SuppressWarnings("unchecked")
	@Override
	public List<?> myMapping() {
		final List<String> keys = (List<String>)this.getParameters().get("factorList");
		// Under the frequencyTable name this mapper receives an already fetched Map of
		// frequencies, not a FrequencyTable.
		final Map<String, Double> freqMap = (Map<String, Double>)this.getParameters().get("frequencyTable");
		final Set<Pair<String, Double>> toSelect = (Set<Pair<String, Double>>)this.getParameters().get("RESULT");
		final Map<String, FactorBean> subedToFactorMap = (Map<String, FactorBean>)this.getParameters().get("substitutionMap");
		
		for(String key:keys){
			// Uses the same LearningSelectUtil call as the sequential path in
			// FilterPossibleStructMapper, so both paths give equal weights.
			double weight = getWeight(key, subedToFactorMap, freqMap);
			toSelect.add(new ImmutablePair<String, Double>(key, weight));
		}
		
		return null;
	}

	private double getWeight(String briefUidSubbed, Map<String, FactorBean> factorMap, Map<String, Double> freqTable){
		return LearningSelectUtil.getWeight(briefUidSubbed, factorMap, freqTable);
	}
}
