/*
 * Finds which structure factors of one input are worth keeping. It reads the original string, node
 * UIDs, candidate factors and a frequency table from its parameters, and builds a brief-UID key
 * for each factor. It then looks up the frequency of those keys and weighs only the full factors.
 * A pairwise window t-test selector chooses among them, and the survivors are sorted by weight.
 * Each survivor is re-encoded as plain text and as full UIDs and stored in the caller's RESULT map
 * under the original string. The static _APPROACH_BINDING picks a sequential or chunked path for
 * each stage; chunked paths register one sub-mapper per chunk in a BindingContainer and gather
 * results in concurrent collections.
 */
package ai.learning.mr.mapper;

import ai.bean.joins.FactorBean;
import ai.calc.select.PairwiseWindowTTestSelector;
import ai.calc.select.Selector;
import ai.dao.asynchron.FrequencyTable;
import ai.keywords.StructSubstitutionUtil;
import ai.keywords.SubstitutionUtil;
import ai.learning.AiGlobalLrn;
import ai.learning.mr.container.BindingContainer;
import ai.learning.select.LearningSelectUtil;
import ai.learning.select.StructurePlainTextUIDPair;
import ai.learning.select.WeightComparator;
import ai.mr.IContainer;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;
import ai.utils.joins.StructureUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class FilterPossibleStructMapper extends BaseMapper implements IMapper {
	/**
	 * Set once by the static block from AiGlobalLrn._DEBUG_LEVEL, and each level also enables
	 * every lower flag: level 3 turns on _DEBUG_1 to _DEBUG_3 and leaves _DEBUG_4 and _DEBUG_5
	 * false.
	 */
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
	static {
		if(AiGlobalLrn._DEBUG_LEVEL >= 5){
			_DEBUG_5 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 4){
			_DEBUG_4 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 3){
			_DEBUG_3 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 2){
			_DEBUG_2 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 1){
			_DEBUG_1 = true;
		}
	}
	
	/**
	 * Read at class load and used by toBriefUidEncoding, getFrequency and getWeight to pick their
	 * strategy. A value matching none of their cases leaves their result null.
	 */
	private static final int _APPROACH_BINDING = AiGlobalLrn.BINDING_BY_DEFAULT;

	/**
	 * Expects the parameters originalStr, NODE_LIST, factorList, frequencyTable and RESULT. Output
	 * goes only into RESULT, and the method always returns null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<?> myMapping() {
		final String origStr = (String)this.getParameters().get("originalStr");
		final List<Integer> uidList = (List<Integer>)this.getParameters().get("NODE_LIST");
		final List<FactorBean> factors = (List<FactorBean>)this.getParameters().get("factorList");
		final FrequencyTable<Double> freqTable = (FrequencyTable<Double>)this.getParameters().get("frequencyTable");

		final Map<String, List<StructurePlainTextUIDPair>> resultMap = (Map<String, List<StructurePlainTextUIDPair>>)this.getParameters().get("RESULT");

		// nodeList holds the plain text of each UID in the same order as uidList, so pattern
		// positions can later be turned into text. A single UID without plain text aborts the
		// whole mapping with IllegalArgumentException.
		final List<String> nodeList = new ArrayList<String>();
		for(Integer i : uidList){
			String desc = SubstitutionUtil.getPlainText(i);
			if(desc == null){
				throw new IllegalArgumentException("Node with no representation");
			}
			nodeList.add(desc);
		}

		if(_DEBUG_3) System.out.println("[DEBUG-3] factors@FilterPossibleStructMapper : " + factors.size() + " with uids: " + uidList.size());
		Map<String, FactorBean> subedToFactorMap = toBriefUidEncoding(uidList, factors);
		if(_DEBUG_3) System.out.println("[DEBUG-3] subedToFactorMap@FilterPossibleStructMapper : " + subedToFactorMap.size());
		Map<String, Double> freqMap = getFrequency(freqTable, subedToFactorMap.keySet());
		if(_DEBUG_3) System.out.println("[DEBUG-3] freqMap@FilterPossibleStructMapper : " + freqMap.size());
		// Keys that are not full factors are dropped here, so toSelect can hold fewer entries than
		// subedToFactorMap.
		Set<Pair<String, Double>> toSelect = getWeight(subedToFactorMap, freqMap);
		if(_DEBUG_3){
			System.out.println("[DEBUG-3] toSelect@FilterPossibleStructMapper : " + toSelect.size());			
			if(_DEBUG_5){
				for(Pair<String, Double> p : toSelect){
					System.out.println("[DEBUG-5] key : " + p.getLeft() + " --- value : " + p.getRight());
				}
			}
		}

		//select 
		Selector<Pair<String, Double>> pairSelector = new PairwiseWindowTTestSelector<>(AiGlobalLrn.COMBO_TREE_FILTER_SMALL_WINDOWS_SIZE, AiGlobalLrn.COMBO_TREE_FILTER_SIG_LEVEL);
		// select returns a collection; copying it into an ArrayList makes it sortable.
		List<Pair<String, Double>> result = new ArrayList<Pair<String, Double>>(pairSelector.select(toSelect));
		if(_DEBUG_3){
			System.out.println("[DEBUG-3] result@FilterPossibleStructMapper : " + result.size());			
		}
		//sort
		Collections.sort(result, new WeightComparator());

		//convert & store
		List<StructurePlainTextUIDPair> converted = new ArrayList<StructurePlainTextUIDPair>();
		// Every key in result came from subedToFactorMap, so the lookup finds its FactorBean. Its
		// pattern is encoded twice, once with node texts and once with full UIDs.
		for(Pair<String, Double> p: result){
			String briefUidSubbed = p.getKey();
			String pattern = subedToFactorMap.get(briefUidSubbed).getPattern();
			String textSubbed = toTextEncoding(nodeList, pattern);
			String uidSubbed = toFullUidEncoding(uidList, pattern);
			converted.add(new StructurePlainTextUIDPair(textSubbed, uidSubbed));
		}		
		// Putting under origStr replaces any earlier list stored for the same string.
		resultMap.put(origStr, converted);
		return null;
	}
	
	private String toTextEncoding(List<String> nodeList, String pattern){
		return StructSubstitutionUtil.toTextEncoding(nodeList, pattern);
	}
	
	private String toFullUidEncoding(List<Integer> uidList, String pattern){
		return StructSubstitutionUtil.toFullUidEncoding(uidList, pattern);
	}
	
	/**
	 * BINDING_BY_PROC takes the chunked path here, while getWeight sends it down the sequential
	 * path.
	 */
	private Map<String, FactorBean> toBriefUidEncoding(List<Integer> uidList, List<FactorBean> factors){
		Map<String, FactorBean> result = null;
		switch(_APPROACH_BINDING){
		case AiGlobalLrn.BINDING_BY_LIST:
			result = toBriefUidEncodingByList(uidList, factors);
			break;
		case AiGlobalLrn.BINDING_BY_MR:
		case AiGlobalLrn.BINDING_BY_PROC:
			result = toBriefUidEncodingByMR(uidList, factors);
			break;
		}
		return result;
	}
	
	/**
	 * Sequential path: StructSubstitutionUtil fills a plain HashMap in place.
	 */
	private Map<String, FactorBean> toBriefUidEncodingByList(List<Integer> uidList, List<FactorBean> factors){
		Map<String, FactorBean> subedToFactorMap = new HashMap<String, FactorBean>();
		StructSubstitutionUtil.toBriefUidEncoding(uidList, factors, subedToFactorMap);
		return subedToFactorMap;
	}
	
	@SneakyThrows
	private Map<String, FactorBean> toBriefUidEncodingByMR(List<Integer> uidList, List<FactorBean> factors){
		Map<String, FactorBean> subedToFactorMap = new ConcurrentHashMap<String, FactorBean>();
		List<List<FactorBean>> parts = splitList(factors, AiGlobalLrn.LEARN_LIST_RESPLIT_CHUNK_SIZE);
		
		try(IContainer container =  new BindingContainer() ){
			IMapper mapper = null;
			for(List<FactorBean> fl : parts){
				mapper = new ToBriefUidEncodingMapper();
				Map<String, Object> param = new HashMap<String, Object>();				
				param.put("factorList", fl);
				param.put("uidList", uidList);
				param.put("RESULT", subedToFactorMap);
				mapper.setParameters(param);

				container.registerMapper(mapper);
			}
			container.run();
		}
		return subedToFactorMap;
	}
	
	/**
	 * Keeps only the keys whose FactorBean pattern and dimension pass StructureUtil.isFullFactor,
	 * then weighs just those keys with the path chosen by _APPROACH_BINDING.
	 */
	@SuppressWarnings("unchecked")
	public Set<Pair<String, Double>> getWeight(Map<String, FactorBean> subedToFactorMap, Map<String, Double> freqMap){
		Set<Pair<String, Double>> result = null;
		//full factors
		List<String> keys = new ArrayList<String>();
		{
			Iterator<Map.Entry<String,FactorBean>> iterator = subedToFactorMap.entrySet().iterator();
			Map.Entry<String, FactorBean> e;
			while(iterator.hasNext()){
				e = iterator.next();
				if(StructureUtil.isFullFactor(e.getValue().getPattern(), e.getValue().getDimension())){
					keys.add(e.getKey());
				}
			}
		}
		// Here BINDING_BY_PROC shares the sequential path with BINDING_BY_LIST.
		switch(_APPROACH_BINDING){
		case AiGlobalLrn.BINDING_BY_LIST:
		case AiGlobalLrn.BINDING_BY_PROC:
			result = getWeightByList(keys, subedToFactorMap, freqMap);
			break;
		case AiGlobalLrn.BINDING_BY_MR:
			result = getWeightByMR(keys, subedToFactorMap, freqMap);
			break;
		}
		
		return result;
	}
	
	/**
	 * Each key gives one pair of key and weight. Keys come from map keys, so no two pairs share a
	 * key.
	 */
	private Set<Pair<String, Double>> getWeightByList(List<String> keys, Map<String, FactorBean> subedToFactorMap, Map<String, Double> freqMap){
		Set<Pair<String, Double>> toSelect = new HashSet<Pair<String, Double>>();
		double weight;

		for(String key:keys){
			weight = getWeight(key, subedToFactorMap, freqMap);
			toSelect.add(new ImmutablePair<String, Double>(key, weight));
		}
		
		return toSelect;
	}
	
	/**
	 * Same chunking as toBriefUidEncodingByMR. The set is backed by a ConcurrentHashMap so
	 * GetWeightFromFactorMapper instances can add pairs concurrently.
	 */
	@SneakyThrows
	private Set<Pair<String, Double>> getWeightByMR(List<String> keys, Map<String, FactorBean> subedToFactorMap, Map<String, Double> freqMap){
		Set<Pair<String, Double>> toSelect = Collections.newSetFromMap(new ConcurrentHashMap<Pair<String, Double>, Boolean>());
		List<List<String>> parts = splitList(keys, AiGlobalLrn.LEARN_LIST_RESPLIT_CHUNK_SIZE);
		
		try(IContainer container =  new BindingContainer() ){
			IMapper mapper = null;
			for(List<String> pk : parts){
				mapper = new GetWeightFromFactorMapper();
				Map<String, Object> param = new HashMap<String, Object>();				
				param.put("factorList", pk);
				param.put("frequencyTable", freqMap);
				param.put("substitutionMap", subedToFactorMap);
				param.put("RESULT", toSelect);
				mapper.setParameters(param);

				container.registerMapper(mapper);
			}
			container.run();
		}
		
		return toSelect;
	}
	
	/**
	 * BINDING_BY_LIST queries the table with all keys at once. BINDING_BY_MR first drops keys with
	 * no positive entry through filterFrequencyByMR, then queries the rest in chunks.
	 * BINDING_BY_PROC queries every key in chunks without filtering.
	 */
	private Map<String, Double> getFrequency(FrequencyTable<Double> freqTable, Collection<String> keys){
		Map<String, Double> result = null;
		switch(_APPROACH_BINDING){
		case AiGlobalLrn.BINDING_BY_LIST:
			result = freqTable.getFrequency(keys);
			break;
		case AiGlobalLrn.BINDING_BY_MR:
			Collection<String> fkeys = filterFrequencyByMR(freqTable, keys);
			result = getFrequencyByMR(freqTable, fkeys);
			break;
		case AiGlobalLrn.BINDING_BY_PROC:
			result = getFrequencyByMR(freqTable, keys);
			break;
		}
		return result;
		
	}
	
	/**
	 * modifier is one cache passed to every GetFrequencyKeysMapper. Once a regularized key has
	 * been checked by one chunk, any chunk that meets it later reuses the cached answer instead of
	 * calling checkFTS again.
	 */
	@SneakyThrows
	private Collection<String> filterFrequencyByMR(FrequencyTable<Double> freqTable, Collection<String> keys){
		final Collection<String> fkeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
		List<List<String>> parts = splitList(keys, AiGlobalLrn.LEARN_LIST_RESPLIT_CHUNK_SIZE);

		Map<String, Boolean> modifier = new ConcurrentHashMap<String, Boolean>();
		
		try(IContainer container =  new BindingContainer() ){
			IMapper mapper = null;
			for(List<String> pk : parts){
				mapper = new GetFrequencyKeysMapper();
				Map<String, Object> param = new HashMap<String, Object>();				
				param.put("factorList", pk);
				param.put("frequencyTable", freqTable);
				param.put("modifier", modifier);
				param.put("RESULT", fkeys);
				mapper.setParameters(param);

				container.registerMapper(mapper);
			}
			container.run();
		}
		return fkeys;
	}
	
	/**
	 * Each GetFrequencyTableMapper merges its chunk's frequencies into the shared
	 * ConcurrentHashMap with putAll.
	 */
	@SneakyThrows
	private Map<String, Double> getFrequencyByMR(FrequencyTable<Double> freqTable, Collection<String> keys){
		final Map<String, Double> result = new ConcurrentHashMap<String, Double>();
		List<List<String>> parts = splitList(keys, AiGlobalLrn.LEARN_LIST_RESPLIT_CHUNK_SIZE);
		
		try(IContainer container =  new BindingContainer() ){
			IMapper mapper = null;
			for(List<String> pk : parts){
				mapper = new GetFrequencyTableMapper();
				Map<String, Object> param = new HashMap<String, Object>();				
				param.put("factorList", pk);
				param.put("frequencyTable", freqTable);
				param.put("RESULT", result);
				mapper.setParameters(param);

				container.registerMapper(mapper);
			}
			container.run();
		}
		return result;
	}

	private double getWeight(String briefUidSubbed, Map<String, FactorBean> factorMap, FrequencyTable<Double> freqTable){
		return LearningSelectUtil.getWeight(briefUidSubbed, factorMap, freqTable);
	}
	
	/**
	 * Both this method and GetWeightFromFactorMapper call the same LearningSelectUtil method, so
	 * the sequential and chunked weight paths compute equal weights.
	 */
	private double getWeight(String briefUidSubbed, Map<String, FactorBean> factorMap, Map<String, Double> freqTable){
		return LearningSelectUtil.getWeight(briefUidSubbed, factorMap, freqTable);
	}
	
	/**
	 * Every chunked path splits its input through this method with LEARN_LIST_RESPLIT_CHUNK_SIZE.
	 */
	private <T> List<List<T>> splitList(Collection<T> factors, int threshold){
		return LearningSelectUtil.splitList(factors, threshold);
	}
}
