/*
 * Turns the overlaps the base class finds between a candidate segmentation and the selected one
 * into edge-repository deletions. For each overlapped node it looks up its uid and its parent's
 * uid by plain text, updates the edges between them, and collects edges whose parent or child
 * weight reaches zero. The node itself is collected when it relates to no more than one edge.
 */
package ai.learning.select;

import ai.aspect.BaseAspect;
import ai.dao.store.EdgeRepository;
import ai.edge.BaseEdge;
import ai.keywords.SubstitutionUtil;
import ai.learn.struct.EncodingTree;
import ai.learn.struct.EncodingTreeUtil;
import ai.utils.StringUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Compare the given options with existing selections. A pair of node/edge which
 * got overlapped portion will be added into trimming set
 */
public class LooseNodeTrimSelector extends NodeTrimSelector {

	private EdgeRepository edgeRepo;

	public LooseNodeTrimSelector(final EncodingTree selectedOption, EdgeRepository edgeRepo) {
		super(selectedOption);
		this.edgeRepo = edgeRepo;
	}

	@Override
	protected Pair<Collection<Integer>, Collection<Integer>> trim(Map<EncodingTree, EncodingTree> parentTree,
			Collection<EncodingTree> overlapped) {

		Collection<Integer> node2Delete = new HashSet<>();
		Collection<Integer> edge2Delete = new HashSet<>();

		for (EncodingTree i : overlapped) {
			try {
				EncodingTree parent = parentTree.get(i);
				String overlappedText = StringUtils.toPlainText(i.getEncoding());
				String parentText = StringUtils.toPlainText(parent.getEncoding());

				// A node whose plain text has no uid is skipped, since nothing in the repository
				// refers to it.
				Integer overlappedUid = SubstitutionUtil.lookupByPlainText(overlappedText).get(overlappedText);
				if (overlappedUid == null)
					continue;

				Integer parentUid = SubstitutionUtil.lookupByPlainText(parentText).get(parentText);

				// Without a parent uid no edge can be updated, so the node is deleted only if it
				// relates to at most one edge.
				if (parentUid == null) {
					if (!hasOtherEdge(overlappedUid)) {
						node2Delete.add(overlappedUid);
					}

					continue;
				}

				// The edges between parent and child are updated with -1 for each weight; only
				// those whose parent or child weight is then zero are collected below.
				Collection<Integer> eids = edgeRepo.incrementEdgeBetween(parentUid, overlappedUid, -1, -1);
				for (final int eid : eids) {
					final BaseEdge affected = edgeRepo.findEdgeByEid(eid);
					if (affected instanceof BaseAspect) {
						BaseAspect aspect = (BaseAspect) affected;
						if (aspect.getParentWeight() == 0 || aspect.getChildWeight() == 0) {
							edge2Delete.add(eid);
							// check if the child has only base edge
							if (!hasOtherEdge(overlappedUid)) {
								node2Delete.add(overlappedUid);
							}
						}
					}
				}

			} catch (IOException e) {
				// The IOException is rethrown unchecked because trim's signature declares no
				// checked exception.
				throw new IllegalStateException(e);
			}
		}

		return new ImmutablePair<>(node2Delete, edge2Delete);
	}

	/**
	 * Returns true only when more than one edge relates to the uid.
	 */
	private boolean hasOtherEdge(int uid) {
		if (this.edgeRepo.edgesRelating(uid).size() > 1) {
			return true;
		}
		return false;
	}

	public static void main(String[] argv) {
		// Two different groupings of the same five symbols, so the filter has overlapping nodes to
		// trim.
		String selected = "(12)(3)(45)";
		String option = "(123)(4)(5)";

		NodeTrimSelector selector = new LooseNodeTrimSelector(EncodingTreeUtil.parseNodeTree(selected),
				new EdgeRepository());

		System.out.println(selector.filter(Arrays.asList(option)));
	}
}
