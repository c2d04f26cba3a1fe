/*
 * Instantiates a shared base factor graph for one substitution string by substituting that
 * string's full symbol list into it. The result is recorded in a concurrent map keyed by the
 * string.
 */
package ai.learning.mr.mapper;

import ai.bean.joins.FactorGraph;
import ai.learning.AiGlobalLrn;
import ai.learning.text.SubstitutionString;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class SubstituteGraphMapper extends BaseMapper implements IMapper{

	/**
	 * Debug levels are cumulative; only the level-5 flag is read in this mapper.
	 */
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
	
	static{
		if(AiGlobalLrn._DEBUG_LEVEL>=5)	_DEBUG_5 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=4)	_DEBUG_4 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=3)	_DEBUG_3 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=2)	_DEBUG_2 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=1)	_DEBUG_1 = true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<?> myMapping() {
		
		ConcurrentMap<SubstitutionString, FactorGraph> result = 
				(ConcurrentMap<SubstitutionString, FactorGraph>)getParameters().get("RESULT");
		SubstitutionString substring = (SubstitutionString)getParameters().get("key");
		FactorGraph baseGraph = (FactorGraph) getParameters().get("baseGraph");
		if(_DEBUG_5)
			System.out.println("[DEBUG-5] SubstitutionString @SubstituteGraphMapper : " + substring 
					+ " -- fullSymbols : " + substring.fullSymbols());
		FactorGraph instantiated = baseGraph.substitute(substring.fullSymbols());
		// putIfAbsent keeps the first graph stored for a key, so a repeated key from another call
		// leaves the earlier instance unchanged.
		result.putIfAbsent(substring, instantiated);
		return null;
	}
	
}
