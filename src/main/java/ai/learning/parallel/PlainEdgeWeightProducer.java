/*
 * Collects integer ids submitted by callers in a blocking queue and hands them out in batches.
 * Each produce call keeps taking ids until the queue stays empty for 100 ms, so a batch may be
 * empty.
 */
package ai.learning.parallel;

import ai.mr.pipeline.Producer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PlainEdgeWeightProducer implements Producer<Integer> {
	private BlockingQueue<Integer> queue;
	public PlainEdgeWeightProducer() {
		this.queue = new LinkedBlockingQueue<Integer>();
	}

	public void submit(int uid) {
		this.queue.add(uid);
	}

	@Override
	public void init() {
		this.queue.clear();
	}

	@Override
	public Collection<Integer> produce() throws Exception {
		List<Integer> result = new ArrayList<Integer>();
		try {
			while (true) {
				// Waits up to 100 ms for each id; one timeout ends the batch.
				Integer next = this.queue.poll(100, TimeUnit.MILLISECONDS);
				if (next == null) {
					return result;
				} else {
					result.add(next);
				}
			}
		} catch (InterruptedException e) {

		}
		return result;
	}

	@Override
	public void cleanup() {

	}
}
