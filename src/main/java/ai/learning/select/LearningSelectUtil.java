/*
 * Runs selection work through mapper containers and computes factor weights. loadBaseFactorGraphs
 * and instantiateFactorGraphs each register one mapper per key and give every mapper the same
 * concurrent result map, which the mappers fill while the container runs; the map is returned
 * after the container closes. getStructuralOptions registers one weight mapper per root pattern
 * plus a reducer and returns what the container produces. The getWeight overloads and
 * calculateFactorWeight each sum frequency times factor, and splitList cuts a collection into
 * chunks.
 */
package ai.learning.select;

import ai.bean.joins.FactorBean;
import ai.bean.joins.FactorGraph;
import ai.dao.asynchron.FrequencyTable;
import ai.dao.joins.FactorsDao;
import ai.learn.struct.EncodingTree;
import ai.learn.struct.EncodingTreeUtil;
import ai.learn.struct.StructEncodingTree;
import ai.learning.AiGlobalLrn;
import ai.learning.mr.mapper.CalculateTreeWeightMapper;
import ai.learning.mr.mapper.LoadBaseGraphMapper;
import ai.learning.mr.mapper.SubstituteGraphMapper;
import ai.learning.parallel.CalculateTreeWeightReducer;
import ai.learning.parallel.FactorGraphContainer;
import ai.learning.text.SubstitutionString;
import ai.mr.IContainer;
import ai.mr.IMapper;
import ai.mr.IRContainer;
import ai.mr.container.PRCalcContainer;
import ai.mr.container.QueryContainer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.apache.commons.lang3.tuple.Pair;

public final class LearningSelectUtil {

	private static boolean _DEBUG_1 = false;

	private static boolean _DEBUG_2 = false;

	private static boolean _DEBUG_3 = false;

	private static boolean _DEBUG_4 = false;

	private static boolean _DEBUG_5 = false;

	static {
		// Each threshold is tested on its own, so a level of N turns on every flag from 1 to N;
		// level 3 enables _DEBUG_1 through _DEBUG_3 and leaves 4 and 5 off.
		if (AiGlobalLrn._DEBUG_LEVEL >= 5) {
			_DEBUG_5 = true;
		}

		if (AiGlobalLrn._DEBUG_LEVEL >= 4) {
			_DEBUG_4 = true;
		}

		if (AiGlobalLrn._DEBUG_LEVEL >= 3) {
			_DEBUG_3 = true;
		}

		if (AiGlobalLrn._DEBUG_LEVEL >= 2) {
			_DEBUG_2 = true;
		}

		if (AiGlobalLrn._DEBUG_LEVEL >= 1) {
			_DEBUG_1 = true;
		}
	}

	private LearningSelectUtil() {
	}

	/**
	 * Multi-threaded approach to instantiate base factor graph
	 * 
	 * @param graphs       base factor graph
	 * @param substituted  substituted text
	 * @param structTable  structural frequency table
	 */
	@SneakyThrows
	public static Map<SubstitutionString, FactorGraph> instantiateFactorGraphs(final Map<Integer, FactorGraph> graphs,
			final Collection<SubstitutionString> substituted, final FrequencyTable<Double> structTable)
			throws SQLException {

		// A concurrent map because every registered mapper receives this same instance under
		// "RESULT" and writes into it while the container runs.
		final Map<SubstitutionString, FactorGraph> result = new ConcurrentHashMap<>();

		try (IContainer container = new FactorGraphContainer();) {
			for (final SubstitutionString k : substituted) {
				final IMapper mapper = new SubstituteGraphMapper();
				final Map<String, Object> param = new HashMap<>();
				param.put("RESULT", result);
				param.put("key", k);
				// The base graph is picked by the substitution string's length, so graphs needs a
				// key for each length present; Map.get gives null for a missing one.
				param.put("baseGraph", graphs.get(k.length()));
				mapper.setParameters(param);
				container.registerMapper(mapper);
			}

			// Every mapper is registered before run(), and try-with-resources closes the container
			// only after run() returns.
			container.run();
		} 

		return result;

	}

	/**
	 * Multi-threaded approach to enumerate structural options together with
	 * their weights
	 * 
	 * @param g             base factor graph
	 * @param structureFreq structural frequency table
	 */
	@SneakyThrows
	public static List<Pair<String, Double>> getStructuralOptions(final FactorGraph g,
			final FrequencyTable<Double> structureFreq) {

		try (IRContainer container = new PRCalcContainer();) {
			/**
			 * register one weight mapper per root pattern
			 */
			for (String rootPattern : g.rootPatterns()) {

				final IMapper mapper = new CalculateTreeWeightMapper();
				Map<String, Object> param = new HashMap<>();
				param.put("baseGraph", g);
				param.put("frequencyTable", structureFreq);
				param.put("rootPattern", rootPattern);
				mapper.setParameters(param);
				container.registerMapper(mapper);
			}

			// The reducer is registered by its canonical class name rather than as an instance.
			container.registReducer(CalculateTreeWeightReducer.class.getCanonicalName(), 1, new HashMap<>());

			// Init() is called before running(), and the list is returned from inside the try, so
			// the container closes after it is produced.
			return container.Init().running();
		} 
	}

	public static double calculateFactorWeight(final FactorGraph substitutedGraph, final String rootPattern,
			final FrequencyTable<Double> freqTable) {
		// Negative frequencies are skipped. For example, factors {a=0.5, b=2.0} with frequencies
		// a=4 and b=-1 give 4*0.5 = 2.0.
		double weight = 0;
		final Map<String, Double> factorMap = substitutedGraph.asFactorMap(rootPattern);

		if (_DEBUG_5) {
			System.out.println("[DEBUG-5] factorMap@calculateFactorWeight() : " + factorMap.size() + " as " + factorMap);
		}
		for (Map.Entry<String, Double> f : factorMap.entrySet()) {
			final Double freq = freqTable.getFrequency(f.getKey());
			if (freq < 0)
				continue;
			weight += (freq * f.getValue());
		}
		return weight;
	}

	@SneakyThrows
	public static Map<Integer, FactorGraph> loadBaseFactorGraphs(final Collection<Integer> dimensions,
			final FactorsDao factorDao) throws SQLException {

		final Map<Integer, FactorGraph> result = new ConcurrentHashMap<>();

		try (IContainer container = new QueryContainer();) {
			for (final Integer k : dimensions) {
				// This prints the whole dimensions collection on every iteration, not just k.
				if (_DEBUG_5) {
					System.out.println("[DEBUG-5] Dimensions @loadBaseFactorGraphs : " + dimensions);
				}
				final IMapper load = new LoadBaseGraphMapper();
				Map<String, Object> param = new HashMap<>();
				param.put("RESULT", result);
				param.put("factorDao", factorDao);
				param.put("dimension", k);
				load.setParameters(param);

				container.registerMapper(load);
			}

			container.run();
		} 
		return result;
	}

	/**
	 * Get factorial weight given the parsed input sentence and factorial
	 * tree-structure 
	 * 
	 * @param briefUidSubbed break-uid format with substituted key
	 * @param factorMap factorial weight cache
	 * @param freqTable frequency table
	 * 
	 * @return factored weight of input sentence
	 */
	public static double getWeight(final String briefUidSubbed, 
			Map<String, FactorBean> factorMap, FrequencyTable<Double> freqTable) {

		// Walks every node of the parsed structure tree depth first and adds frequency times
		// factor only for encodings found in both tables; a node with frequency 3 and factor 0.2,
		// plus a node with no factor entry, gives 0.6.
		double weight = 0.0;
		final StructEncodingTree parsedTree = EncodingTreeUtil.parseStructTree(briefUidSubbed);
		for(EncodingTree t: parsedTree.dfsTraverse()) {
			String encoding = t.getEncoding();
			if(_DEBUG_3) {
				System.out.println("[DEBUG-3] Parent : " + briefUidSubbed + " -- Child: " + encoding);
			}
			// This only logs a null encoding or factorMap; the lookups below still run with them.
			if(_DEBUG_1) {
				if(encoding == null || factorMap == null) {
					System.out.println("[DEBUG-1] Strange encoding@getWeigh() : " + encoding);
					System.out.println("[DEBUG-1] Strange factorMap@getWeight() : " + factorMap);
				}
			}
			Double freq = freqTable.getFrequency(encoding);
			if(freq == null) continue;
			FactorBean factorBean = factorMap.get(encoding);
			if(factorBean == null) continue;
			double coefficient =  factorBean.getFactor();
			weight += (freq * coefficient);
		}
		return weight;
	}

	public static double getWeight(final String briefUidSubbed, 
			Map<String, FactorBean> factorMap, Map<String, Double> freqTable) {

		// Same sum as the FrequencyTable overload, but frequencies come from a plain map and
		// nothing is logged.
		double weight = 0.0;
		final StructEncodingTree parsedTree = EncodingTreeUtil.parseStructTree(briefUidSubbed);
		for(EncodingTree t: parsedTree.dfsTraverse()) {
			String encoding = t.getEncoding();
			Double freq = freqTable.get(encoding);
			if(freq == null) continue;
			FactorBean factorBean = factorMap.get(encoding);
			if(factorBean == null) continue;
			double coefficient =  factorBean.getFactor();
			weight += (freq * coefficient);
		}
		return weight;
	}

	public static <T> List<List<T>> splitList(final Collection<T> factors, int threshold) {

		// Chunks hold up to threshold items in iteration order: five items with threshold 2 give
		// [[1,2],[3,4],[5]], a threshold of 1 or less puts each item in its own chunk, and empty
		// input gives an empty list.
		final List<List<T>> result = new ArrayList<>();
		int count = 0;
		List<T> partList = null;
		for (T f : factors) {
			if(count == 0) {
				partList = new ArrayList<>();
				result.add(partList);
			}
			partList.add(f);
			count++;
			// Resetting count makes the next item open a new chunk.
			if(count >= threshold) {
				count = 0;
			}
		}

		return result;
	} 

}
