/*
 * Reads a root pattern, a factor graph and a frequency table from the parameters, and computes the
 * pattern's weight with LearningSelectUtil.calculateFactorWeight.
 */
package ai.learning.mr.mapper;

import ai.bean.joins.FactorGraph;
import ai.dao.asynchron.FrequencyTable;
import ai.learning.select.LearningSelectUtil;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CalculateTreeWeightMapper extends BaseMapper implements IMapper{

	@Override
	public List<?> myMapping() {
		String rootPattern=(String) getParameters().get("rootPattern");
		FactorGraph substitutedGraph = (FactorGraph) getParameters().get("baseGraph");
		FrequencyTable<Double> freqTable = (FrequencyTable<Double>) getParameters().get("frequencyTable");
		double weight = LearningSelectUtil.calculateFactorWeight(substitutedGraph, rootPattern, freqTable);
		// Returns the pattern with its weight as a two-element list, so each result stays tied to
		// its pattern; the weight is boxed as a Double to fit the Serializable array.
		return Arrays.asList(new Serializable[]{rootPattern,weight});
	}

}
