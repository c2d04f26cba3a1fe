package ai.learning.parallel;

import ai.dao.store.EdgeRepository;
import ai.dao.store.NodeRepository;
import ai.edge.impl.EdgeData;
import ai.edge.impl.EdgeDirection;
import ai.mr.pipeline.Producer;
import ai.vertex.BaseVertex;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * A producer used to create candidate edges between node pairs
 * 
 *
 */
public class AddOrIncrementCandidateProducer implements Producer<Integer> {
	/**
	 * Unbounded queue, so submit never blocks and never rejects a pair.
	 */
	private BlockingQueue<Pair<Integer, Integer>> queue = new LinkedBlockingQueue<Pair<Integer, Integer>>();

	private NodeRepository nodeRepo;

	private EdgeRepository edgeRepo;

	public AddOrIncrementCandidateProducer(NodeRepository nodeRepo,
			EdgeRepository edgeRepo) {
		this.nodeRepo = nodeRepo;
		this.edgeRepo = edgeRepo;
	}

	/**
	 * Submit a candidate-pair
	 * 
	 * @param first
	 * @param second
	 */
	public void submit(int first, int second) {
		queue.add(new ImmutablePair<Integer, Integer>(first, second));
	}

	@Override
	public void init() {
		// Drops pairs left over from an earlier run before producing starts.
		queue.clear();
	}

	@Override
	public Collection<Integer> produce() throws Exception {
		try {
			// an added edge goes on with the next pair: nothing is yielded only when the poll times out
			while (true) {
				// Null here means the queue stayed empty for 100 ms, which ends this produce call
				// with null.
				Pair<Integer, Integer> next = queue.poll(100, TimeUnit.MILLISECONDS);
				if (next == null) {
					return null;
				}
				BaseVertex nodeFirst = nodeRepo.getVertex(next.getKey());
				BaseVertex nodeSec = nodeRepo.getVertex(next.getValue());
				
				// the node with the shorter description becomes the parent
				int parentUID = -1, childUID = -1;
				// On equal lengths the first node of the pair becomes the parent.
				if ( nodeFirst.getDesc().length() > nodeSec.getDesc().length()){
					parentUID = next.getValue();
					childUID = next.getKey();
				}else{
					parentUID = next.getKey();
					childUID = next.getValue();
				}

				// the producer threads share this producer: find-or-add under one lock
				synchronized (this) {
					Collection<Integer> eid = edgeRepo.findEdgeBetween(parentUID,
							childUID);

					// A null and an empty lookup both mean no edge exists yet.
					if ((eid == null) || (eid.size() <= 0)) {
						// add a candidate edge
						EdgeData ed = new EdgeData(-1, parentUID, 
								childUID,
								EdgeDirection.PARENT_TO_CHILD);
						

						// A new candidate starts at weight 1 on both sides; a repeated pair comes
						// back as existing ids instead.
						ed.set("parent_weight", 1);
						ed.set("child_weight", 1);

						edgeRepo.addEdge("candidates", ed);

						continue;
					}

					// Edge already exists, hand its ids on for weight increment
					return eid;
				}
			}
		} catch (InterruptedException e) {
			// An interrupt ends the call like a timeout, yielding null.
			return null;
		}
	}

	@Override
	public void cleanup() {

	}

}
