package ai.learning.select;

import ai.aspect.BaseAspect;
import ai.dao.store.EdgeRepository;
import ai.edge.BaseEdge;
import ai.keywords.SubstitutionUtil;
import ai.learn.struct.EncodingTree;
import ai.utils.StringUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Rather than always deleting overlapped nodes, this weakens the edges to their parent and deletes
 * only where an edge has lost one direction.
 */
public class TightNodeTrimSelector extends NodeTrimSelector {

	private EdgeRepository edgeRepo;

	public TightNodeTrimSelector(EncodingTree selectedOption, EdgeRepository edgeRepo) {
		super(selectedOption);
		this.edgeRepo = edgeRepo;
	}

	@Override
	protected Pair<Collection<Integer>,Collection<Integer>> trim(Map<EncodingTree, EncodingTree> parentTree,
			Collection<EncodingTree> overlapped) {
		// Sets, because the same node or edge can be reached through several overlapped trees or
		// edges and must be listed once.
		Collection<Integer> node2Delete = new HashSet<>();
		Collection<Integer> edge2Delete = new HashSet<>();
		
		for(EncodingTree i: overlapped){
			try {
				// Every overlapped tree needs an entry in parentTree; a missing parent fails on
				// getEncoding.
				EncodingTree parent = parentTree.get(i);
				String overlappedText = StringUtils.toPlainText(i.getEncoding());
				String parentText = StringUtils.toPlainText(parent.getEncoding());
				
				Integer overlappedUid = SubstitutionUtil.lookupByPlainText(overlappedText).get(overlappedText);
				// An overlapped node without a UID is left alone; nothing is deleted and no edge
				// is changed for it.
				if(overlappedUid==null)
					continue;
				Integer parentUid = SubstitutionUtil.lookupByPlainText(parentText).get(parentText);
				
				if(parentUid==null){
					/**
					 * If the parent uid does not exist in the context,
					 * then the overlapped node is deleted.
					 */
					node2Delete.add(overlappedUid);
					continue;
				}
				
				
				/**
				 * Otherwise, decrement the edges connecting the parent to the overlapped node
				 * and inspect each affected edge.
				 */
				Collection<Integer> eids = edgeRepo.incrementEdgeBetween(parentUid, overlappedUid, -1, -1);
				for(int eid: eids){
					BaseEdge affected = edgeRepo.findEdgeByEid(eid);
					// Only aspect edges are checked for removal; other edges keep their
					// decremented weights.
					if(affected instanceof BaseAspect){
						BaseAspect aspect = (BaseAspect)affected;
						/**
						 * The edge can only be removed, if one of the forward and backward edge has weight 0.
						 * Otherwise, we just cannot simply say which one among the paring and overlapped possible structures,
						 * is the right one ...
						 */
						if(aspect.getParentWeight() != 0 && aspect.getChildWeight() != 0)
							continue;
						
						edge2Delete.add(eid);
						node2Delete.add(overlappedUid);
					}
				}
			} catch (IOException e) {
				// One I/O failure aborts the whole trim, and the deletions gathered so far are
				// discarded.
				throw new IllegalStateException(e);
			}

		}
		
		return new ImmutablePair<>(node2Delete, edge2Delete);
	}

}
