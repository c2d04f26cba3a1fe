/*
 * Base for selectors that return a list of structural readings for each phrase instead of a single
 * one. Input strings are first pruned of strings contained in later ones, passed to the subclass's
 * substituteUID, and deduplicated. Base factor graphs are then loaded for the needed dimensions on
 * every call and instantiated per phrase. For each phrase, a PairwiseWindowTTestSelector built
 * from the NodeFilterParam window size and significance level picks among the weighted options,
 * and the subclass's filterMore produces the final list. filter returns the option encodings, and
 * filterWithScore returns the same options with their weights.
 */
package ai.learning.select;

import ai.bean.joins.FactorGraph;
import ai.calc.select.PairwiseWindowTTestSelector;
import ai.calc.select.Selector;
import ai.dao.asynchron.FrequencyTable;
import ai.dao.joins.FactorsDao;
import ai.learning.AiGlobalLrn;
import ai.learning.text.SubstitutionString;
import ai.learning.text.SubstutionStrings;
import ai.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

public abstract class StandardProbableTreeSelector
		implements
		InputFilter<Map<String, ? extends Collection<String>>> {

	/**
	 * Debug switches set from AiGlobalLrn._DEBUG_LEVEL in the static block; each flag turns on
	 * when the level reaches its number.
	 */
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;

	static {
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

	private FrequencyTable<Double> structureFreq;
	private FactorsDao factorDao;
	/**
	 * Holds the window size and significance level for the per-phrase selector; callers read it
	 * through getParameters.
	 */
	private NodeFilterParam param;

	public StandardProbableTreeSelector(
			FrequencyTable<Double> structureFreq,
			FactorsDao factorDao, NodeFilterParam param) {
		this.structureFreq = structureFreq;
		this.factorDao = factorDao;
		this.param = param;
	}

	@Override
	public Map<String, ? extends Collection<String>> filter(
			Collection<String> input) {

		// Strings contained in a later input string are removed before substitution; see
		// removeDuplicates.
		input = removeDuplicates(input);
		Collection<SubstitutionString> substitutedKeywords = substituteUID(input);

		// The HashSet copy drops equal substituted keywords, so each is instantiated once.
		substitutedKeywords = new HashSet<SubstitutionString>(
				substitutedKeywords);

		Map<String, List<String>> result = new HashMap<String, List<String>>();

		try {
			// 1 - Use factorDao to fill up graphs
			Map<Integer, FactorGraph> graphs = LearningSelectUtil
					.loadBaseFactorGraphs(
							SubstutionStrings.getDimensions(substitutedKeywords),
							factorDao);

			// 2 - Use instantiating to generate one FactorGraph per
			// SubstitutionString
			Map<SubstitutionString, FactorGraph> instantiatedGraphs = LearningSelectUtil.instantiateFactorGraphs(
					graphs, substitutedKeywords, structureFreq);

			if (_DEBUG_4) {
				System.out.println("[DEBUG-4] Graph Size @ filter() : "
						+ instantiatedGraphs.size());
			}

			for (Map.Entry<SubstitutionString, FactorGraph> ke : instantiatedGraphs
					.entrySet()) {
				FactorGraph g = ke.getValue();

				if (_DEBUG_4) {
					System.out.println("[DEBUG-4] SS : " + ke.getKey()
							+ " --- FG: " + g.rootPatterns());
				}

				// 3.2 - Generate list of options with probabilities

				Selector<Pair<String, Double>> selector = new PairwiseWindowTTestSelector<>(
						param.getWindowSize(), param.getSigLevel());

				List<Pair<String, Double>> options = LearningSelectUtil
						.getStructuralOptions(g, structureFreq);

				if (_DEBUG_4) {
					for (Pair<String, Double> p : options) {
						System.out.println("[DEBUG-4] PS : " + p.getKey()
								+ " --1-- PD: " + p.getRight());
					}
				}

				Collection<Pair<String, Double>> selectedOptions = selector
						.select(options);

				// 3.3 - Filter selected options with heuristic knowledge
				if (_DEBUG_3) {
					System.out
							.println("[DEBUG-3] selectedOptions@filter : "
									+ selectedOptions.size());
					if (_DEBUG_4) {
						for (Pair<String, Double> p : selectedOptions) {
							System.out.println("[DEBUG-4] PS : " + p.getKey()
									+ " --3-- PD: " + p.getRight());
						}
					}
				}

				// filterMore receives both the full option list and the selector's picks, and only
				// the list it returns reaches the result.
				List<Pair<String, Double>> finalList = filterMore(options, selectedOptions, graphs);

				if (_DEBUG_3) {
					System.out.println("[DEBUG-3] finalList@filter : "
							+ finalList.size());
					if (_DEBUG_4) {
						for (Pair<String, Double> p : finalList) {
							System.out.println("[DEBUG-4] PS : " + p.getKey()
									+ " --3-- PD: " + p.getRight());
						}
					}
				}

				List<String> optionStrings = new ArrayList<String>();

				for (Pair<String, Double> o : finalList) {
					optionStrings.add(o.getKey());
				}

				// Keys are the plain text of the full substituted string; phrases with the same
				// text overwrite each other.
				result.put(
						StringUtils.toPlainText(ke.getKey().toFullString()),
						optionStrings);
			}

			return result;
		} catch (SQLException e) {
			// Database failures during graph loading leave as an unchecked IllegalStateException
			// wrapping the SQLException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Subclass hook that turns raw strings into SubstitutionStrings before their dimensions decide
	 * which graphs are loaded.
	 */
	protected abstract Collection<SubstitutionString> substituteUID(
			Collection<String> input);

	/**
	 * Subclass hook that returns the final options for one phrase, given all options, the
	 * selector's picks and the base graphs keyed by dimension.
	 */
	protected abstract List<Pair<String, Double>> filterMore(List<Pair<String, Double>> options, Collection<Pair<String, Double>> selectedOptions, Map<Integer, FactorGraph> graphs);

	/**
	 * Keeps a string only when no string after it in the input order contains it, so [ab, abc]
	 * keeps only abc. The result is a set, so its order has no relation to the input order.
	 */
	private Collection<String> removeDuplicates(Collection<String> input) {
		List<String> inputList = new ArrayList<String>(input);

		Set<String> result = new HashSet<String>();
		Set<String> deleteSet = new HashSet<String>();

		for (int i = 0; i < inputList.size(); ++i) {
			String current = inputList.get(i);

			boolean toAdd = true;

			for (int j = i + 1; j < inputList.size(); ++j) {
				String toTest = inputList.get(j);
				if (toTest.contains(current)) {
					toAdd = false;
					if (current.contains(toTest)) {
						deleteSet.add(toTest);
					}
					break;
				}
			}

			if (toAdd) {
				result.add(current);
			}
		}

		result.removeAll(deleteSet);

		return result;
	}
	
	
	/**
	 * Runs the same pipeline as filter but keeps the filtered option pairs with their weights and
	 * prints no debug output.
	 */
	public Map<String, Collection<Pair<String, Double>>> filterWithScore(
			Collection<String> input) {
		input = removeDuplicates(input);
		Collection<SubstitutionString> substitutedKeywords = substituteUID(input);
		
		substitutedKeywords = new HashSet<SubstitutionString>(substitutedKeywords);
		
		Map<String, Collection<Pair<String, Double>>> result = new HashMap<String, Collection<Pair<String, Double>>>();
		
		try {
			Map<Integer, FactorGraph> graphs = LearningSelectUtil
					.loadBaseFactorGraphs(
							SubstutionStrings.getDimensions(substitutedKeywords),
							factorDao);
			
			Map<SubstitutionString, FactorGraph> instantiatedGraphs = LearningSelectUtil.instantiateFactorGraphs(
					graphs, substitutedKeywords, structureFreq);
			
			for (Map.Entry<SubstitutionString, FactorGraph> ke : instantiatedGraphs
					.entrySet()) {

				FactorGraph g = ke.getValue();
				Selector<Pair<String, Double>> selector = new PairwiseWindowTTestSelector<>(
						param.getWindowSize(), param.getSigLevel());

				List<Pair<String, Double>> options = LearningSelectUtil
						.getStructuralOptions(g, structureFreq);
				Collection<Pair<String, Double>> selectedOptions = selector
						.select(options);
				List<Pair<String, Double>> finalList = filterMore(options, selectedOptions, graphs);

				result.put(
						StringUtils.toPlainText(ke.getKey().toFullString()),
						finalList);
			}
			
			return result;
			
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public NodeFilterParam getParameters() {
		return param;
	}
	
	protected FrequencyTable<Double> getStructureFreq() {
		return structureFreq;
	}
	
	protected FactorsDao getFactorDao() {
		return factorDao;
	}

}
