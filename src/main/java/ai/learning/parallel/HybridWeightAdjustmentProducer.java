/*
 * Buffers ids submitted from any thread. produce drains them and walks hybrid vertices to gather
 * edge ids. Each hybrid taken from the work list contributes the edges between it and the nodes of
 * its bit group. The neighbors decoded from its UniHash short encoding are then appended to the
 * work list. Missing and non-hybrid vertices contribute nothing. The collected edge ids are
 * returned for consumers.
 */
package ai.learning.parallel;

import ai.dao.store.EdgeRepository;
import ai.dao.store.NodeRepository;
import ai.index.unindex.impl.UniHash;
import ai.index.unindex.impl.UniHashEntry;
import ai.mapping.bitmap.impl.BitGroup;
import ai.mr.pipeline.Producer;
import ai.vertex.BaseVertex;
import ai.vertex.hybrid.BaseHybrid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class HybridWeightAdjustmentProducer implements Producer<Integer> {

	private NodeRepository nodeRepo;

	private EdgeRepository edgeRepo;

	private UniHash uniHash;

	private BlockingQueue<Integer> queue;

	public HybridWeightAdjustmentProducer(NodeRepository nodeRepo,
			EdgeRepository edgeRepo, UniHash uniHash) {
		this.nodeRepo = nodeRepo;
		this.uniHash = uniHash;
		this.edgeRepo = edgeRepo;
		queue = new LinkedBlockingQueue<Integer>();
	}

	/**
	 * The queue is unbounded, so add does not block.
	 */
	public void submit(Integer uid) {
		queue.add(uid);
	}

	@Override
	public void init() {
		// Discards ids submitted before the pipeline starts.
		queue.clear();
	}

	@Override
	public Collection<Integer> produce() throws Exception {
		List<Integer> uids = new ArrayList<Integer>();
		try {
			while (true) {
				// Draining ends once the queue stays empty for 100 ms. An interrupt also ends it,
				// and ids already taken are kept.
				Integer uid = queue.poll(100, TimeUnit.MILLISECONDS);
				if (uid == null) {
					break;
				}

				uids.add(uid);
			}
		} catch (InterruptedException e) {
			// doesn't matter
		}

		List<Integer> hybridQueue = new ArrayList<Integer>();
		List<Integer> result = new ArrayList<Integer>();
		hybridQueue.addAll(uids);

		// Items are taken from the front and no visited set is kept. An id that appears several
		// times is expanded each time, and its edges are added each time.
		while (!hybridQueue.isEmpty()) {
			int next = hybridQueue.remove(0);
			BaseVertex vertex = nodeRepo.getVertex(next);
			if (vertex == null) {
				continue;
			}
			if (vertex instanceof BaseHybrid) {
				// need to process the children as well
				BaseHybrid hybrid = (BaseHybrid) vertex;

				Set<Integer> childNodes = new HashSet<Integer>(
						new BitGroup().getNodesByGid(hybrid.getGid()));

				for (Integer c : childNodes) {
					Collection<Integer> eid = edgeRepo.findEdgeBetween(next, c);

					// Skips a child when no edge is found, whether the result is null or empty.
					if (eid == null || eid.size() <= 0) {
						continue;
					}
					result.addAll(eid);
				}

				UniHashEntry entry = uniHash.findByUid(next);
				Set<Integer> childs = uniHash.shortJoins2Neighbors(entry
						.getShortEncoding());
				hybridQueue.addAll(childs);
			}

		}

		return result;
	}

	@Override
	public void cleanup() {
		
	}

}
