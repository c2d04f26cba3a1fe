/*
 * Picks one structural reading per keyword phrase by scoring each candidate encoding against its
 * rival options and against its siblings in stored structures. filter substitutes UIDs in the raw
 * strings, then filterPreSubbed loads base factor graphs by dimension into the shared graphs
 * cache, instantiates one graph per phrase and asks LearningSelectUtil for weighted options. Each
 * option gets a height score, a t statistic against the other options, and a sibling score, a t
 * statistic of its siblings' weights against its own. generateFinalScore multiplies the two, and
 * the first option after sorting is kept. Sibling scoring may load more graphs into the same cache
 * while it runs.
 */
package ai.learning.select;

import ai.bean.joins.FactorGraph;
import ai.dao.asynchron.IndexedFrequencyTable;
import ai.dao.joins.FactorsDao;
import ai.index.unindex.impl.UniHash;
import ai.keywords.SubstitutionUtil;
import ai.learn.struct.ElementaryEncodingTree;
import ai.learn.struct.EncodingTree;
import ai.learn.struct.EncodingTreeUtil;
import ai.learning.AiGlobalLrn;
import ai.learning.text.SubstitutionString;
import ai.learning.text.SubstutionStrings;
import ai.utils.StringUtils;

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
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.math3.stat.inference.TestUtils;

public class SingleSelectHybridTreeSelector implements
		InputFilter<Map<String, Pair<String, Double>>> {

	/**
	 * Debug switches set once in the static block below from AiGlobalLrn._DEBUG_LEVEL; each flag
	 * turns on when the level reaches its number, so level 3 enables flags 1 to 3.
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

	/**
	 * Weighted structure encodings, used to instantiate graphs, to weigh options and siblings, and
	 * through lookUp to find stored encodings that contain a given one.
	 */
	private IndexedFrequencyTable<Double> structureFreq;
	private UniHash uniHash;
	private FactorsDao factorDao;
	/**
	 * Exclusive upper bound on the share of zero-weight siblings; at or above it the sibling score
	 * stays NaN.
	 */
	private double siblingZeroProportion;

	/**
	 * Base factor graphs keyed by dimension and kept across calls; filterPreSubbed and
	 * fillSiblingGraphs only add entries, loading only the dimensions not yet present.
	 */
	private Map<Integer, FactorGraph> graphs;

	public SingleSelectHybridTreeSelector(
			IndexedFrequencyTable<Double> structureFreq, FactorsDao factorDao,
			UniHash uniHash, double siblingZeroProportion) {
		this.structureFreq = structureFreq;
		this.factorDao = factorDao;
		this.uniHash = uniHash;
		this.siblingZeroProportion = siblingZeroProportion;
		this.graphs = new ConcurrentHashMap<Integer, FactorGraph>();
	}

	@Override
	public Map<String, Pair<String, Double>> filter(Collection<String> input) {
		// Substitution runs first, so a caller holding already substituted strings can call
		// filterPreSubbed directly.
		Collection<SubstitutionString> substitutedKeywords = substituteUID(input);
		return filterPreSubbed(substitutedKeywords);
	}

	public Map<String, Pair<String, Double>> filterPreSubbed(
			Collection<SubstitutionString> input) {

		// The HashSet copy drops equal SubstitutionStrings, so each is instantiated and scored
		// once.
		Collection<SubstitutionString> substitutedKeywords = new HashSet<SubstitutionString>(
				input);

		Map<String, Pair<String, Double>> result = new HashMap<String, Pair<String, Double>>();

		try {
			// 0 - Use factorDao to fill up graphs

			Set<Integer> dimensionsToLoad = new HashSet<Integer>(
					SubstutionStrings.getDimensions(substitutedKeywords));

			// Only dimensions missing from the cache go to the DAO; graphs already cached are
			// reused.
			dimensionsToLoad.removeAll(graphs.keySet());

			graphs.putAll(LearningSelectUtil.loadBaseFactorGraphs(
					dimensionsToLoad, factorDao));

			// 1 - Use instantiating to generate one FactorGraph per
			// SubstitutionString
			Map<SubstitutionString, FactorGraph> instantiatedGraphs = LearningSelectUtil
					.instantiateFactorGraphs(graphs, substitutedKeywords,
							structureFreq);

			for (Map.Entry<SubstitutionString, FactorGraph> ke : instantiatedGraphs
					.entrySet()) {
				FactorGraph g = ke.getValue();
				Collection<Pair<String, Double>> options = LearningSelectUtil
						.getStructuralOptions(g, structureFreq);

				Collection<Pair<String, Double>> heightScores = generateHeightScore(options);

				if (_DEBUG_5) {
					System.out.println(String.format("[DEBUG-5] Height Scores: %s", heightScores));
				}
				
				// The cache field itself is passed in, so graphs loaded for siblings stay
				// available to later phrases and later calls.
				Collection<Pair<String, Double>> siblingScores = generateSiblingScore(graphs, options);

				if (_DEBUG_5) {
					System.out.println(String.format("[DEBUG-5] Sibling Scores: %s", siblingScores));
				}
				
				// Options whose sibling score is NaN keep their height score unchanged; a lone
				// option gets positive infinity.
				List<Pair<String, Double>> finalScore = generateFinalScore(
						heightScores, siblingScores);

				if (_DEBUG_5) {
					System.out.println(String.format("[DEBUG-5] Final Scores: %s", finalScore));
				}
				
				Collections.sort(finalScore, new WeightComparator());

				// An empty option list leaves finalScore empty, so that phrase gets no entry in
				// the result.
				if (finalScore.size() > 0) {
					// Keys are the plain text of the full substituted string; if two phrases give
					// the same text, the one reached later in map iteration replaces the earlier.
					result.put(StringUtils.toPlainText(ke.getKey()
							.toFullString()), finalScore.get(0));
				}

			}

			return result;
		} catch (SQLException e) {
			// Database failures during graph loading leave as an unchecked IllegalStateException
			// wrapping the SQLException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each option starts from its height score and is multiplied by its sibling score when that
	 * score is a number. For example, height 1.5 and sibling 2.0 give 3.0, while height 1.5 with a
	 * NaN sibling score stays 1.5. A single option skips the statistics and gets positive
	 * infinity, since it is the only candidate.
	 */
	private List<Pair<String, Double>> generateFinalScore(
			Collection<Pair<String, Double>> heightScore,
			Collection<Pair<String, Double>> siblingScores) {

		if (heightScore.size() == 1) {
			Pair<String, Double> result = new ImmutablePair<String, Double>(
					heightScore.iterator().next().getKey(),
					Double.POSITIVE_INFINITY);
			return Arrays.asList(result);
		} else {
			Map<String, Double> resultBuf = new HashMap<String, Double>();

			for (Pair<String, Double> hScore : heightScore) {
				resultBuf.put(hScore.getKey(), hScore.getValue());
			}

			for (Pair<String, Double> sScore : siblingScores) {

				// not enough siblings?
				if (Double.isNaN(sScore.getRight())) {
					continue;
				}

				// Both score lists are built from the same option list, so each sibling key was
				// already put into resultBuf above; options that share a key collapse into one
				// entry.
				resultBuf.put(sScore.getKey(), resultBuf.get(sScore.getKey())
						* sScore.getValue());
			}

			List<Pair<String, Double>> result = new ArrayList<Pair<String, Double>>();

			for (Map.Entry<String, Double> e : resultBuf.entrySet()) {
				result.add(new ImmutablePair<String, Double>(e.getKey(), e
						.getValue()));
			}

			return result;
		}
	}

	/**
	 * Compares each option's own weight with the weights its siblings get from their own
	 * substituted factor graphs. The score is TestUtils.t(myWeight, siblingStats), that is the
	 * mean of the nonzero sibling weights minus the own weight, divided by their standard error.
	 * It is positive when the siblings outweigh the option, and NaN when there are too few
	 * siblings or too many zero-weight siblings.
	 */
	private Collection<Pair<String, Double>> generateSiblingScore(
			Map<Integer, FactorGraph> graphs,
			Collection<Pair<String, Double>> src) {
		List<Pair<String, Double>> result = new ArrayList<Pair<String, Double>>();
		// With a single option the 0.0 is a placeholder, because generateFinalScore ignores
		// sibling scores in that case.
		if (src.size() == 1) {
			result.add(new ImmutablePair<String, Double>(src.iterator().next()
					.getLeft(), 0.0));
		} else {
			try {
				for (Pair<String, Double> option : src) {
					Double myWeight = option.getRight();
					double siblingZeroCount = 0.0;

					Collection<String> siblings = getSiblings(option.getKey());

					if (_DEBUG_5) {
						System.out
								.println(String.format(
										"[DEBUG-5] Siblings for %s: %s",
										option.getKey(), siblings));
					}

					if (siblings.size() < AiGlobalLrn.AUTO_NODE_MIN_SIBLING_COUNT) {

						// Not enough siblings to generate statistics
						result.add(new ImmutablePair<String, Double>(option
								.getLeft(), Double.NaN));
						continue;
					}

					// Ensures that a base graph exists for each sibling dimension before the loop
					// below looks graphs up by part count.
					fillSiblingGraphs(graphs, siblings);

					if (_DEBUG_5) {
						System.out
								.println("[DEBUG-5] Loaded Graph for Sibling: "
										+ option.getKey());
					}

					DescriptiveStatistics siblingStats = new DescriptiveStatistics();

					for (String i : siblings) {
						// discover graph k for subsitution
						List<String> parts = getSiblingParts(i);

						// The graph is chosen by the sibling's token count: for example (a (b c))
						// gives parts [a, b, c] and graph 3, the dimension fillSiblingGraphs
						// derived by counting elementary nodes.
						FactorGraph subed = graphs.get(parts.size())
								.substitute(parts);

						// calculate Pr for i
						double weight = 0.0;

						try {
							weight = LearningSelectUtil.calculateFactorWeight(
									subed, i, structureFreq);
						} catch (IllegalArgumentException e) {
							System.out
									.println("Failed to process sibling: " + i);
							if (_DEBUG_3) {
								System.out
										.println("[DEBUG-3]Failed while examining siblings with parts: "
												+ parts);
								System.out
										.println("[DEBUG-3]Failed to match encoding against calculated weights. Encoding must be one of:\n"
												+ subed.rootPatterns());
							}
						}

						if (_DEBUG_3) {
							System.out.println(String.format(
									"[DEBUG-5] Sibling for %s: %s - %f",
									option.getKey(), i, weight));
						}

						// store in pairwise stat collection
						if (Math.abs(weight - 0.0) < Double.MIN_NORMAL) {
							++siblingZeroCount;
							weight = 0.0;
						} else {
							siblingStats.addValue(weight);
						}

					}

					// calculate based on T
					double score = Double.NaN;

					// Example: with siblingZeroProportion 0.5 and four siblings, one zero gives
					// 0.25 and a score is computed, while two zeros give 0.5 and the score stays
					// NaN.
					if (siblingZeroCount / siblings.size() < this.siblingZeroProportion) {
						score = TestUtils.t(myWeight, siblingStats);
					}

					result.add(new ImmutablePair<String, Double>(option
							.getLeft(), score));
				}
				return result;

			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}

		return result;
	}

	/**
	 * siblingDimensions returns a new set, so removing the loaded dimensions from it leaves the
	 * cache keys intact; only the graphs newly loaded are added to graphs.
	 */
	private void fillSiblingGraphs(Map<Integer, FactorGraph> graphs,
			Collection<String> siblings) throws SQLException {
		Collection<Integer> dimensions = siblingDimensions(siblings);
		Set<Integer> dimensionsLoaded = new HashSet<Integer>(graphs.keySet());
		dimensions.removeAll(dimensionsLoaded);

		Map<Integer, FactorGraph> newGraphs = LearningSelectUtil
				.loadBaseFactorGraphs(dimensions, factorDao);

		graphs.putAll(newGraphs);
	}

	/**
	 * Leave-one-out score: the t statistic of the other options' weights against this option's
	 * weight, negated, giving (own weight minus others' mean) over their standard error. Example:
	 * weights 0.6, 0.2 and 0.3 give the first option others' mean 0.25 and standard error 0.05, so
	 * its score is (0.6 - 0.25) / 0.05 = 7.
	 */
	private Collection<Pair<String, Double>> generateHeightScore(
			Collection<Pair<String, Double>> src) {
		List<Pair<String, Double>> result = new ArrayList<Pair<String, Double>>();
		if (src.size() != 1) {
			for (Pair<String, Double> p : src) {
				DescriptiveStatistics stat = generateExclusionStat(
						p.getLeft(), src);
				double score = Double.NaN;

				// TestUtils.t needs at least two values, so with fewer remaining weights the score
				// stays NaN.
				if (stat.getN() >= 2) {
					score = (-1 * TestUtils.t(p.getRight(), stat));
				}

				result.add(new ImmutablePair<String, Double>(p.getLeft(), score));

			}
		} else {
			result.add(new ImmutablePair<String, Double>(src.iterator().next()
					.getLeft(), 0.0));
		}
		return result;
	}

	/**
	 * Skipped inputs print a message and are dropped rather than raising an error; the result set
	 * keeps once any encodings that become equal after full-text substitution.
	 */
	private Collection<SubstitutionString> substituteUID(
			Collection<String> input) {

		Collection<SubstitutionString> buffer = SubstitutionUtil
				.substituteUID(input);

		// substitute UID with full-text encoding, skipping inputs above the
		// maximum supported dimension
		Collection<SubstitutionString> result = new HashSet<SubstitutionString>();

		for (SubstitutionString i : buffer) {
			if (i.length() > 11) {
				System.out.println("[DEBUG] input > max dimension, skipping "
						+ i.toFullString());
			} else {
				result.add(SubstitutionUtil.substituteNodeFullTextEncoding(i,
						uniHash));
			}
		}
		return result;
	}

	/**
	 * Exclusion is by key, so every pair that carries toExclude's key is left out, not just one.
	 */
	private DescriptiveStatistics generateExclusionStat(String toExclude,
			Collection<Pair<String, Double>> set) {
		DescriptiveStatistics stat = new DescriptiveStatistics();

		for (Pair<String, Double> e : set) {
			if (e.getKey().equals(toExclude)) {
				continue;
			}
			stat.addValue(e.getRight());
		}

		return stat;
	}

	/**
	 * For each stored encoding containing this one as text, parses the tree, finds the node whose
	 * direct child is this encoding and collects that node's other children. A child matches
	 * either as written or wrapped in parentheses, so child a b matches encoding (a b). The set
	 * merges siblings found in different stored encodings.
	 */
	private Collection<String> getSiblings(String encoding) {
		Set<String> result = new HashSet<String>();

		Map<String, Double> containingEncodings = structureFreq
				.lookUp(encoding);

		if (_DEBUG_5) {
			System.out.println(String.format(
					"[DEBUG-5] Encodings matching %s: %s", encoding,
					containingEncodings.keySet()));
		}

		for (String e : containingEncodings.keySet()) {
			if (!e.contains(encoding)) {
				continue;
			}
			EncodingTree root = EncodingTreeUtil.parseNodeTree(e);

			root = locateParent(root, encoding);

			// No parent was found on the searched path, so this stored encoding yields no
			// siblings.
			if (root == null) {
				continue;
			}

			if (_DEBUG_5) {
				System.out.println(String.format(
						"[DEBUG-5] Parent for %s: %s", encoding,
						root.getEncoding()));
			}
			for (EncodingTree t : root.children()) {
				String withParenthesis = "(" + t.getEncoding() + ")";
				if (!(t.getEncoding().equals(encoding) || withParenthesis
						.equals(encoding))) {
					result.add(t.getEncoding());
				}
			}

		}

		return result;
	}

	/**
	 * Parentheses become spaces and empty pieces are dropped, so (a (b c)) gives [a, b, c].
	 */
	private List<String> getSiblingParts(String encoding) {
		encoding = encoding.replace('(', ' ').replace(')', ' ');
		List<String> result = new ArrayList<String>();

		for (String part : encoding.split(" ")) {
			if (!part.trim().isEmpty()) {
				result.add(part);
			}
		}

		return result;
	}

	/**
	 * Returns the node one of whose direct children equals the encoding, bare or in parentheses,
	 * checking the current node's children first. Otherwise it descends only into the first child
	 * whose text contains the encoding, and returns null when no child matches or contains it.
	 */
	private EncodingTree locateParent(EncodingTree tree, String encoding) {
		for (EncodingTree t : tree.children()) {
			String withParenthesis = "(" + t.getEncoding() + ")";
			if (t.getEncoding().equals(encoding)
					|| withParenthesis.equals(encoding)) {
				return tree;
			}
		}

		for (EncodingTree t : tree.children()) {
			if (t.getEncoding().contains(encoding)) {
				return locateParent(t, encoding);
			}
		}

		return null;
	}

	/**
	 * A sibling's dimension is its count of ElementaryEncodingTree nodes in a depth-first
	 * traversal; the set keeps each distinct count once.
	 */
	private Collection<Integer> siblingDimensions(Collection<String> siblings) {
		Set<Integer> result = new HashSet<Integer>();
		for (String s : siblings) {
			EncodingTree e = EncodingTreeUtil.parseNodeTree(s);
			int count = 0;
			for (EncodingTree t : e.dfsTraverse()) {
				if (t instanceof ElementaryEncodingTree) {
					++count;
				}
			}

			result.add(count);
		}
		return result;
	}

}
