/*
 * Computes counts and enumerations of bracket structures by dimension, partly by running
 * map-reduce jobs in a StructureBracketContainer. generateFactors and generateFactorsFor read
 * stored bracket encodings through BracketDao, register one CalculateBracketFactorCountMapper per
 * encoding and merge the results with a single reducer into FactorBeans. generateStructures builds
 * encoding trees level by level into one shared map, using the combination list from
 * CombinatrixUtil. The other static methods estimate counts, from an exponential formula or from a
 * recurrence over combinations, and test or enumerate patterns without using storage.
 */
package ai.utils.joins;

import ai.bean.joins.FactorBean;
import ai.dao.joins.BracketDao;
import ai.learn.struct.StructEncodingTree;
import ai.learning.AiGlobalLrn;
import ai.learning.mr.mapper.CalculateBracketFactorCountMapper;
import ai.learning.mr.mapper.StructBracketCalcMapper;
import ai.learning.parallel.CalculateBracketFactorMergeReducer;
import ai.learning.parallel.StructBracketCalcReducer;
import ai.learning.parallel.StructureBracketContainer;
import ai.mr.IMapper;
import ai.mr.IRContainer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import lombok.SneakyThrows;

public class StructureUtil {
	
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
	static {
		if (AiGlobalLrn._DEBUG_LEVEL >=5)
			_DEBUG_5=true;
		if(AiGlobalLrn._DEBUG_LEVEL >= 4)
			_DEBUG_4=true;
		if(AiGlobalLrn._DEBUG_LEVEL >= 3)
			_DEBUG_3=true;
		if(AiGlobalLrn._DEBUG_LEVEL >= 2)
			_DEBUG_2=true;
		if(AiGlobalLrn._DEBUG_LEVEL >= 1)
			_DEBUG_1=true;
	}
	/**
	 * Lookup table for getSubstitutedPerm, computed once at class load: indices 0 to 3 are set by
	 * hand and indices 4 to 10000 come from estimateFactorCount. Index 3 holds 3, although
	 * estimateFactorCount(3) gives 1.
	 */
	private static final long[] FACTOR_COEFFICIENTS = new long[10001];
	static {
		FACTOR_COEFFICIENTS[0] = 0l;
		FACTOR_COEFFICIENTS[1] = 1l;
		FACTOR_COEFFICIENTS[2] = 1l;
		FACTOR_COEFFICIENTS[3] = 3l;
		for(int i =4; i< FACTOR_COEFFICIENTS.length; i++) {
			FACTOR_COEFFICIENTS[i] = estimateFactorCount(i);
		}
	}
	
	private StructureUtil() {
		
	}
	
	@SneakyThrows
	public static List<FactorBean> generateFactors(final int maxDimension, final BracketDao dao){
		try(final IRContainer container = new StructureBracketContainer()){
			for(int i = 1; i <= maxDimension; i++) {
				try {
					final List<String> baseBrackets = dao.getBrackets(i);
					for(final String encoding : baseBrackets) {
						final IMapper calcMapper = new CalculateBracketFactorCountMapper();
						final Map<String,Object> param = new HashMap<>();
						param.put("dimension", i);
						param.put("encoding", encoding);
						calcMapper.setParameters(param);
						container.registerMapper(calcMapper);
					}
				}catch(final SQLException error) {
					throw new IllegalStateException(error);
				}
			}
			container.registReducer(CalculateBracketFactorMergeReducer.class.getCanonicalName(), 1, new HashMap<>());
			
			final List<?> result = container.Init().running();
			final List<FactorBean> factors = (List<FactorBean>)result;
			
			return factors;
		}
	}
	
	/**
	 * Runs the same job as generateFactors for one dimension only. A SQLException is rethrown as
	 * IllegalStateException before anything runs, and the container is still closed by
	 * try-with-resources.
	 */
	@SneakyThrows
	public static List<FactorBean> generateFactorsFor(final int dimension, final BracketDao dao){
		try(final IRContainer container = new StructureBracketContainer()){
			try {
				final List<String> baseBrackets = dao.getBrackets(dimension);
				for(final String encoding : baseBrackets) {
					final IMapper calcMapper = new CalculateBracketFactorCountMapper();
					final Map<String,Object> param = new HashMap<>();
					param.put("dimension", dimension);
					param.put("encoding", encoding);
					calcMapper.setParameters(param);
					container.registerMapper(calcMapper);
				}
			}catch(final SQLException error) {
				throw new IllegalStateException(error);
			}
			container.registReducer(CalculateBracketFactorMergeReducer.class.getCanonicalName(), 1, new HashMap<>());
			
			final List<?> result = container.Init().running();
			final List<FactorBean> factors = (List<FactorBean>)result;
			
			return factors;
		}
	}
	
	/**
	 * The combination list is built once, with dimension + 1 entries, and shared by every level.
	 * Levels are generated in ascending order into one ConcurrentHashMap that each level's mappers
	 * also receive, so when level d runs, entries 1..d-1 are already present. Dimension 0 returns
	 * an empty map.
	 */
	public static Map<Integer, Collection<StructEncodingTree>> generateStructures(final int dimension){
		if(dimension == 0)
			return new HashMap<>();
		final Map<Integer, Collection<StructEncodingTree>> structureTracker = new ConcurrentHashMap<>();
		final List<Set<List<Integer>>> combinations = CombinatrixUtil.generateFullCombinationList(dimension + 1);
		for(int i = 1; i < dimension + 1; i++) {
			generateStructures(i, structureTracker, combinations);
		}
		return structureTracker;
	}
	
	/**
	 * A non-positive input returns an empty list; otherwise index i of the result holds the count
	 * for dimension i.
	 */
	public static List<Long> estimateBracketPermutationCounts(final int maxDimension){
		if(maxDimension <= 0)
			return new ArrayList<>();
		final List<Set<List<Integer>>> combinations = CombinatrixUtil.generateFullCombinationList(maxDimension + 1);

		return estimateBracketPermutationCount(combinations, maxDimension);
	}

	/**
	 * Computes ceil(exp(-0.894488 + 1.59341 * n)) with n = dimension - 2; dimensions up to 2 give
	 * 0 and dimension 3 gives 1. Trace for dimension 4: n = 2, exponent 2.292, exp about 9.9,
	 * result 10. From dimension 30 (n = 28) the value exceeds the long range, and the cast
	 * saturates to Long.MAX_VALUE.
	 */
	public static Long estimateFactorCount(final int dimension) {
		if(dimension < 1)
			return 0l;
		final int nodes = dimension - 1 - 1;
		if(nodes <= 0)
			return 0l;
		if(nodes == 1)
			return 1l;
		final double logCount =  -0.894488 + 1.59341 * (nodes);
		final double actualCount = Math.exp(logCount);
		return (long) Math.ceil(actualCount);
	}

	/**
	 * Entry 0 is 0 and entry 1 is 1. Entry i is the sum, over each combination in
	 * combinations.get(i - 1), of the product of the earlier entries its elements index; for
	 * example, a combination [1, 2] adds result[1] * result[2]. Every element must be below i, or
	 * get throws. Long arithmetic wraps silently on overflow.
	 */
	private static List<Long> estimateBracketPermutationCount(final List<Set<List<Integer>>> combinations, final int maxDimension){
		final List<Long> result = new ArrayList<>();
		result.add(0l); //Null term
		result.add(1l);//1 term
		for(int i = 2; i< maxDimension + 1; i++) {
			long sum = 0l;
			for(final List<Integer> combo : combinations.get(i-1)) {
				long comboCount = 1;
				for(final Integer c : combo) {
					comboCount *= result.get(c);
				}
				sum+=comboCount;
			}
			result.add(sum);
		}

		return result;
	}
	/**
	 * Level 1 is a single tree with encoding "," and no children. Arrays.asList makes this entry
	 * fixed-size, unlike the HashSet stored for higher levels.
	 */
	private static void generateFirstStructure(final Map<Integer, Collection<StructEncodingTree>> encodingTreeTracker) {
		final StructEncodingTree tree = new StructEncodingTree(",",new ArrayList<>());
		encodingTreeTracker.put(1, Arrays.asList(tree));
	}
	
	@SneakyThrows
	private static void generateStructures(final int dimension, final Map<Integer, Collection<StructEncodingTree>> encodingTreeTracker, final List<Set<List<Integer>>> combinations) {
		if(dimension == 1)
			 generateFirstStructure(encodingTreeTracker);
		else{
			final int childDimension = dimension - 1;
			try(final IRContainer container = new StructureBracketContainer()){
				// One mapper is registered per division of the child dimension, and each also
				// receives the live tracker map.
				for(final List<Integer> divisions : combinations.get(childDimension)) {
					if(_DEBUG_1)
						System.out.println(String.format("[DEBUG-1] Working on child combo: %s with dimension: %s", divisions, dimension));
					final IMapper mapper = new StructBracketCalcMapper();
					final Map<String,Object> param = new HashMap<>();	
					param.put("bracketDiv", divisions);
					param.put("structTracker", encodingTreeTracker);
					mapper.setParameters(param);
					container.registerMapper(mapper);
				}
				container.registReducer(StructBracketCalcReducer.class.getCanonicalName(), 1, new HashMap<>());
				final List<?> buffer = container.Init().running();
				// The reducer output is copied into a HashSet, so trees that compare equal are
				// stored once per level.
				final Set<StructEncodingTree> result = new HashSet<>((Collection<StructEncodingTree>)buffer);
				encodingTreeTracker.put(dimension, result);
			}
		}
	}
	
	/**
	 * True when every marker from (1) to (dimension) appears as a substring; order and repeats are
	 * ignored, and a dimension of 0 or less gives true. For example, (2)(1) passes for dimension 2
	 * but fails for 3.
	 */
	public static boolean isFullFactor(final String factorPattern, final int dimension) {
		boolean result = true;
		for(int i = 1; i<= dimension; i++) {
			if(!factorPattern.contains(String.format("(%d)", i))) {
				result = false;
				break;
			}
			
		}
		return result;
	}
	
	/**
	 * Uses the table for dimensions below 10001 and computes the estimate directly above that; a
	 * negative dimension throws ArrayIndexOutOfBoundsException.
	 */
	public static long getSubstitutedPerm(final int dimension) {
		
		if(dimension >= FACTOR_COEFFICIENTS.length)
			return estimateFactorCount(dimension);
		return FACTOR_COEFFICIENTS[dimension];
		
	}
	
	/**
	 * For each start i whose uid has a translation, walks j from i to the end. For every j with a
	 * translation, it appends that uid's key set to a running list, sorts it, and records the
	 * end-exclusive span (i, j + 1) under the sorted list. Uids without a translation are skipped
	 * but do not end the span, and repeated keys stay as duplicates. Trace: uids [5, 7] with 5→{2}
	 * and 7→{1} give [2]→(0,1), [1, 2]→(0,2) and [1]→(1,2).
	 */
	public static Map<List<Integer>, Collection<Pair<Integer, Integer>>> generatePossibleWords( final List<Integer> uids, final Map<Integer, Map<Integer, Double>> translate){
		final Map<List<Integer>, Collection<Pair<Integer, Integer>>> result = new HashMap<>();
		for(int i = 0; i<uids.size(); i++) {
			final List<Integer> tracker = new ArrayList<>();
			if(translate.containsKey(uids.get(i)))
				for(int j = i; j< uids.size(); j++) {
					if(translate.containsKey(uids.get(j))) {
						tracker.addAll(translate.get(uids.get(j)).keySet());
						Collections.sort(tracker);
						if(!result.containsKey(tracker)) {
							// The key is a copy because tracker keeps changing; looking up with
							// tracker still works because list equality is by content.
							result.put(new ArrayList<>(tracker), new HashSet<>());
						}
						result.get(tracker).add(new ImmutablePair<Integer, Integer>(i, j + 1));
					}
				}
		}
		
		return result;
	}
	
	/**
	 * Prints the structure map for dimension 4 through its toString.
	 */
	public static void main(final String[] argv) {
		System.out.println(StructureUtil.generateStructures(4));
	}

}
