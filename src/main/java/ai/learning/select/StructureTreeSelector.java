/*
 * Turns raw strings into candidate structures. Each string is UID-substituted through
 * SubstitutionUtil and reduced to its UID list, and lists longer than nine are dropped. Factor
 * beans are then loaded once per distinct list length, and one FilterPossibleStructMapper per
 * string runs against the beans for its length and the frequency table. Both stages register
 * mappers in a QueryContainer and gather output in a ConcurrentHashMap passed as RESULT, so
 * loading must finish before filtering reads beans by length.
 */
package ai.learning.select;

import ai.bean.joins.FactorBean;
import ai.dao.asynchron.FrequencyTable;
import ai.dao.joins.FactorsDao;
import ai.keywords.SubstitutionUtil;
import ai.learning.AiGlobalLrn;
import ai.learning.mr.mapper.FilterPossibleStructMapper;
import ai.learning.mr.mapper.LoadFactorBeanMapper;
import ai.learning.text.SubstitutionString;
import ai.mr.IMapper;
import ai.mr.container.QueryContainer;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lombok.SneakyThrows;

public class StructureTreeSelector implements InputFilter<Map<String,List<StructurePlainTextUIDPair>>> {

	private static boolean _DEBUG_5 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_1 = false;
	static{
		// The flags are cumulative: a debug level of 3 sets _DEBUG_1 to _DEBUG_3 and leaves
		// _DEBUG_4 and _DEBUG_5 false; they are fixed once, when the class loads.
		if(AiGlobalLrn._DEBUG_LEVEL>=5) _DEBUG_5 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=4) _DEBUG_4 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=3) _DEBUG_3 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=2) _DEBUG_2 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=1) _DEBUG_1 = true;
	}
	
	private FactorsDao factorDao;
	private FrequencyTable<Double> freqTable;
	
	public StructureTreeSelector(FactorsDao factorDao, FrequencyTable<Double> freqTable) {
		super();
		this.factorDao = factorDao;
		this.freqTable = freqTable;
	}

	@Override
	public Map<String,List<StructurePlainTextUIDPair>> filter(Collection<String> input) {
		Collection<SubstitutionString> substituted = SubstitutionUtil.substituteUID(input);
		// Each substituted string is keyed to its UID list, whose size is the dimension used for
		// both factor loading and filtering.
		Map<SubstitutionString,List<Integer>> propStringLists = asNodeStringList(substituted);
		Map<SubstitutionString, List<Integer>> nodeStringLists = new HashMap<>();
		
		for(Map.Entry<SubstitutionString, List<Integer>> entry: propStringLists.entrySet()){
			SubstitutionString key = entry.getKey();
			List<Integer> value = entry.getValue();
			
			// A string with ten or more UIDs is dropped with a console message, so it gets no
			// factor beans and no entry in the returned map.
			if(value.size() > 9){
				System.out.println("[DEBUG] input > max dimension, skipping " + key + " ...");
				continue;
			}
			
			nodeStringLists.put(key, value);
		}
		
		Map<Integer,List<FactorBean>> factorBeans = loadFactorBeans(factorDao, nodeStringLists);
		return filter(nodeStringLists, factorBeans);
	}

	private Map<SubstitutionString,List<Integer>> asNodeStringList(Collection<SubstitutionString> substituted) {
		Map<SubstitutionString,List<Integer>> result = new HashMap<>();
		for(SubstitutionString sub: substituted){
			result.put(sub, SubstitutionUtil.substitutedStringtoUidList(sub));
		}
		return result;
	}

	
	@SneakyThrows
	private Map<Integer,List<FactorBean>> loadFactorBeans(FactorsDao dao, Map<SubstitutionString,List<Integer>> strMap) {
		// A set collapses repeated lengths, so UID lists of sizes 3, 3 and 5 register only two
		// loaders, for dimensions 3 and 5.
		Collection<Integer> dimensions = new HashSet<>();
		for(List<Integer> l: strMap.values()){
			dimensions.add(l.size());
		}
		// A concurrent map, because every loader writes into this one map through its RESULT
		// parameter.
		Map<Integer,List<FactorBean>> result = new ConcurrentHashMap<>();
		
		try(QueryContainer container = new QueryContainer()){
			for(int i: dimensions){
				IMapper mapper = new LoadFactorBeanMapper();
				Map<String, Object> param = new HashMap<>();
				param.put("factorDao", dao);
				param.put("dimension", i);
				param.put("RESULT", result);
				mapper.setParameters(param);
				container.registerMapper(mapper);
			}
			container.run();
		}
		
		return result;
		
	}

	@SneakyThrows
	private Map<String,List<StructurePlainTextUIDPair>> filter(Map<SubstitutionString,List<Integer>> nodeStringLists, Map<Integer,List<FactorBean>> factorBeans) {
		ConcurrentMap<String,List<StructurePlainTextUIDPair>> result = new ConcurrentHashMap<>();
		try(QueryContainer container = new QueryContainer()){
			for(Map.Entry<SubstitutionString, List<Integer>> entry: nodeStringLists.entrySet()){
				IMapper mapper = new FilterPossibleStructMapper();
				Map<String, Object> param = new HashMap<>();
				param.put("frequencyTable", freqTable);
				// Beans are picked by the UID list's size; if no loader stored beans for that
				// size, get returns null and the mapper receives null.
				param.put("factorList",factorBeans.get(entry.getValue().size()) );
				param.put("NODE_LIST", entry.getValue());
				param.put("originalStr", entry.getKey().toFullString());
				param.put("RESULT", result);
				mapper.setParameters(param);
				container.registerMapper(mapper);
			}
			container.run();
		}
		return result;
		
		
	}
	
}
