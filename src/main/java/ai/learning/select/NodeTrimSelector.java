package ai.learning.select;

import ai.learn.struct.EncodingTree;
import ai.learn.struct.EncodingTreeUtil;
import ai.learning.text.SubstitutionString;
import ai.learning.text.SubstutionStrings;
import ai.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Compare the given options with existing selections. A pair of node/edge which
 * got overlapped portion will be added into trimming set
 */
public abstract class NodeTrimSelector implements InputFilter<Pair<Collection<Integer>, Collection<Integer>>> {

	private EncodingTree selectedOption;

	public NodeTrimSelector(final EncodingTree selectedOption) {
		this.selectedOption = selectedOption;
	}

	@Override
	public Pair<Collection<Integer>, Collection<Integer>> filter(Collection<String> input) {
		Collection<Integer> node2Delete = new HashSet<>();
		Collection<Integer> edge2Decrement = new HashSet<>();

		for (String option : input) {
			// A fresh map for each option, shared by both trees, maps every visited child to its
			// parent for trim.
			final Map<EncodingTree, EncodingTree> parentTree = new HashMap<>();
			final EncodingTree parsedOption = EncodingTreeUtil.parseNodeTree(option);
			// An option or selection without children has nothing to compare and adds nothing.
			if (parsedOption.children().isEmpty() || this.selectedOption.children().isEmpty()) {
				continue;
			}
			/**
			 * Advance parse tree level by level
			 */
			List<EncodingTree> currentSelected = advanceLevel(Arrays.asList(selectedOption), parentTree);
			List<EncodingTree> currentParsed = advanceLevel(Arrays.asList(parsedOption), parentTree);
			// Descends while both levels have the same plain texts in the same order. Comparison
			// stops at the first level where they differ.
			while (!currentSelected.isEmpty() && isDescEqual(currentSelected, currentParsed)) {
				currentSelected = advanceLevel(currentSelected, parentTree);
				currentParsed = advanceLevel(currentParsed, parentTree);
			}

			/**
			 * while current level are all sequential string, and but pair-wise unequally
			 * matched, then find the overlapped tree nodes which already selected
			 */
			Collection<EncodingTree> overlaps = findOverlaps(currentSelected, currentParsed);

			/**
			 * trim the weak nodes
			 */
			Pair<Collection<Integer>, Collection<Integer>> toTrim = trim(parentTree, overlaps);
			node2Delete.addAll(toTrim.getLeft());
			edge2Decrement.addAll(toTrim.getRight());
		}

		return new ImmutablePair<>(node2Delete, edge2Decrement);
	}

	/**
	 * Given candidate node/edge to test whether they should be trimmed off in the
	 * local context
	 * 
	 * @param parentTree local parent tree
	 * @param overlapped overlapped child nodes
	 * @return a pair of 1) nodes set to delete and 2) edges set to set with
	 *         decremented weight
	 */
	protected abstract Pair<Collection<Integer>, Collection<Integer>> trim(Map<EncodingTree, EncodingTree> parentTree,
			Collection<EncodingTree> overlapped);

	/**
	 * Advance the parsed tree by one level, update the parent tree map
	 */
	private List<EncodingTree> advanceLevel(final List<EncodingTree> current,
			final Map<EncodingTree, EncodingTree> parentTree) {
		final List<EncodingTree> result = new ArrayList<>();

		for (final EncodingTree e : current) {
			for (final EncodingTree t : e.children()) {
				parentTree.put(t, e);
				result.add(t);
			}
		}

		return result;
	}

	private boolean isDescEqual(final List<EncodingTree> first, final List<EncodingTree> sec) {
		if (first.size() != sec.size()) {
			return false;
		}

		for (int i = 0; i < first.size(); i++) {
			String firstDesc = StringUtils.toPlainText(first.get(i).getEncoding());
			String secDesc = StringUtils.toPlainText(sec.get(i).getEncoding());
			if (!firstDesc.equals(secDesc)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * To find out the overlapped node of current option by returning the first
	 * element of value range
	 * 
	 * @param selected Selected
	 * @param toTest   Tested
	 * @return list of overlapped nodes
	 */
	private Collection<EncodingTree> findOverlaps(final List<EncodingTree> selected, final List<EncodingTree> toTest) {
		// Walks the tested level left to right. selectedCursor and selectedPos track the selected
		// node whose span is currently being compared.
		int selectedCursor = 0;
		int selectedPos = 0;
		int unselectedPos = 0;
		List<EncodingTree> result = new ArrayList<>();
		boolean endOfSelected = false;

		for (int i = 0; i < toTest.size(); i++) {
			final EncodingTree unselected = toTest.get(i);
			EncodingTree selectedEncoding = selected.get(selectedCursor);

			SubstitutionString unselectedDesc = SubstutionStrings.parseTextRaw(unselectedPos,
					StringUtils.toPlainText(unselected.getEncoding()));
			SubstitutionString selectedDesc = SubstutionStrings.parseTextRaw(selectedPos,
					StringUtils.toPlainText(selectedEncoding.getEncoding()));

			unselectedPos += unselectedDesc.length();
			// Once the tested span no longer overlaps the current selected span, the next selected
			// node is taken.
			if (!unselectedDesc.overlapsWith(selectedDesc)) {
				selectedPos += selectedDesc.length();
				selectedCursor++;
				selectedEncoding = selected.get(selectedCursor);
				selectedDesc = SubstutionStrings.parseTextRaw(selectedPos,
						StringUtils.toPlainText(selectedEncoding.getEncoding()));
			}

			// A node at the same start with the same length is the same segmentation, not an
			// overlap.
			if (isExactMatch(unselectedDesc, selectedDesc)) {
				continue;
			}

			// A tested node that covers the current selected node is recorded once, before the
			// covered nodes are consumed.
			if (unselectedDesc.contains(selectedDesc)) {
				/**
				 * if overlapped, then register this node to result
				 */
				result.add(unselected);
			}

			// Skips every selected node the tested span covers. Reaching the end of the selected
			// level ends the whole scan.
			while (unselectedDesc.contains(selectedDesc)) {
				selectedPos += selectedDesc.length();
				selectedCursor++;
				if (selectedCursor == selected.size()) {
					endOfSelected = true;
					break;
				}
				selectedEncoding = selected.get(selectedCursor);
				selectedDesc = SubstutionStrings.parseTextRaw(selectedPos,
						StringUtils.toPlainText(selectedEncoding.getEncoding()));
			}

			if (endOfSelected) {
				break;
			}

		}

		return result;
	}

	private boolean isExactMatch(SubstitutionString first, SubstitutionString second) {
		if (first.getGlobalStartingIndex() == second.getGlobalStartingIndex() && first.length() == second.length())
			return true;
		return false;
	}
}
