/*
 * Narrows tree options by combining two filters: full options that pass a pairwise studentized
 * residual test are kept only if they also appear among the one-pass options, and the survivors
 * are sorted by weight. The residual threshold comes from the ResidNodeFilterParam returned by
 * getParameters().
 */
package ai.learning.select;

import ai.bean.joins.FactorGraph;
import ai.calc.select.PairwiseStudentizedTResidSelector;
import ai.dao.asynchron.FrequencyTable;
import ai.dao.joins.FactorsDao;
import ai.index.unindex.impl.UniHash;
import ai.learning.AiGlobalLrn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class HybridProbableTreeSelector extends FullySubstitutedProbableTreeSelector {
	private static boolean _DEBUG_1 = false
			, _DEBUG_2 = false
			, _DEBUG_3 = false
			, _DEBUG_4 = false
			, _DEBUG_5 = false;
	static{
		if(AiGlobalLrn._DEBUG_LEVEL>=5)
			_DEBUG_5 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=4)
			_DEBUG_4 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=3)
			_DEBUG_3 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=2)
			_DEBUG_2 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=1)
			_DEBUG_1 = true;
	}
	
	
	

	public HybridProbableTreeSelector(FrequencyTable<Double> structureFreq, FactorsDao factorDao, UniHash uniHash,
			ResidNodeFilterParam param) {
		super(structureFreq, factorDao, uniHash, param);
	}
	
	@Override
	protected List<Pair<String, Double>> filterMore(List<Pair<String, Double>> fullOptions, Collection<Pair<String, Double>> onePassOptions, Map<Integer, FactorGraph> graphs){
		ResidNodeFilterParam param = (ResidNodeFilterParam)getParameters();
		
		PairwiseStudentizedTResidSelector<String> residSelector = new PairwiseStudentizedTResidSelector<>(param.getResidScore());
		
		//filter the full options by studentized residual, keep those also in the one-pass options
		Collection<Pair<String, Double>> doubleFiltered = residSelector.select(fullOptions);
		
		// retainAll changes the selector's returned collection in place; if the intersection is
		// empty, the one-pass options are used unchanged.
		doubleFiltered.retainAll(onePassOptions);
		if(doubleFiltered.size()==0)
			doubleFiltered = onePassOptions;

		// Copied so that sorting never reorders onePassOptions itself.
		List<Pair<String, Double>> finalList = new ArrayList<Pair<String,Double>>(doubleFiltered);

		//sort by weight
		Collections.sort(finalList, new WeightComparator());
		
		return finalList;
	}
	
}
