/*
 * Runs a DataPoolThreadPool that moves Integers from a PlainEdgeWeightProducer into a collecting
 * consumer, and checks that shutdown drains every item submitted after start, sends consumer
 * exceptions to the error handler and calls cleanup once.
 */
package ai.mr.pipeline;

import ai.learning.parallel.PlainEdgeWeightProducer;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DataPoolThreadPoolTest {

	// its buffer exists only after init(); it refuses negative items
	static class Collecting implements Consumer<Integer> {
		/**
		 * Created in init, so it is null until the pool initialises the consumer; wrapped in a
		 * synchronized list so concurrent consume calls do not corrupt it.
		 */
		List<Integer> items;
		int cleanups, consumedAtCleanup;

		public void init() {
			this.items = Collections.synchronizedList(new ArrayList<Integer>());
		}

		public void consume(Integer data) throws Exception {
			if (data < 0)
				throw new IllegalArgumentException("negative " + data);
			this.items.add(data);
		}

		public void cleanup() {
			this.cleanups++;
			// Records the count at cleanup time so the test can show that every item was consumed
			// before cleanup ran.
			this.consumedAtCleanup = this.items.size();
		}
	}

	@Test
	public void shutdownWaitsForEverySubmittedItemAndCleansUpOnce() throws Exception {
		PlainEdgeWeightProducer producer = new PlainEdgeWeightProducer();
		Collecting consumer = new Collecting();
		final List<Exception> errors = Collections.synchronizedList(new ArrayList<Exception>());
		// Each exception thrown by consume is added to errors, itself synchronized since the
		// handler may be called from pool threads.
		DataPoolThreadPool<Integer> runner = new DataPoolThreadPool<Integer>(producer, consumer, new ProducerConsumerErrorHandler() {
			public void handle(Exception e) {
				errors.add(e);
			}
		}, 2, 3, 4);
		producer.submit(99); // init() drops what came before the start
		runner.start();
		for (int i = 0; i < 50; i++)
			producer.submit(i % 10 == 9 ? -i : i);
		runner.shutdown();
		// Equal counts at cleanup and at the end show that shutdown waited for all items before
		// calling cleanup.
		assertEquals(45, consumer.consumedAtCleanup);
		assertEquals(45, consumer.items.size());
		assertFalse(consumer.items.contains(99));
		assertEquals(5, errors.size());
		assertEquals(1, consumer.cleanups);
	}
}
