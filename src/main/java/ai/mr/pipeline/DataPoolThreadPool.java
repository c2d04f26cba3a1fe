package ai.mr.pipeline;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs one producer and one consumer on their own threads: the producer
 * threads put what produce() yields into a queue, the consumer threads take it
 * from there. The weights (AiGlobalLrn 36.) are the thread counts, the
 * producer-ahead number (AiGlobalLrn 37.) bounds the queue.
 */
public class DataPoolThreadPool<T> {
	private Producer<T> producer;
	private Consumer<T> consumer;
	private ProducerConsumerErrorHandler handler;
	private int producerWeight;
	private int consumerWeight;
	private BlockingQueue<T> queue;
	private ExecutorService executor;
	private CountDownLatch producing;
	private volatile boolean stopping;

	public DataPoolThreadPool(Producer<T> producer, Consumer<T> consumer, ProducerConsumerErrorHandler handler, int producerWeight,
			int consumerWeight, int ahead) {
		this.producer = producer;
		this.consumer = consumer;
		this.handler = handler;
		this.producerWeight = producerWeight;
		this.consumerWeight = consumerWeight;
		this.queue = new LinkedBlockingQueue<T>(ahead);
	}

	/**
	 * Initializes the producer and the consumer, then starts the threads
	 */
	public void start() {
		this.producer.init();
		this.consumer.init();
		this.stopping = false;
		this.producing = new CountDownLatch(this.producerWeight);
		this.executor = Executors.newFixedThreadPool(this.producerWeight + this.consumerWeight);
		for (int i = 0; i < this.producerWeight; i++) {
			this.executor.execute(new Runnable() {
				public void run() {
					produce();
				}
			});
		}
		for (int i = 0; i < this.consumerWeight; i++) {
			this.executor.execute(new Runnable() {
				public void run() {
					consume();
				}
			});
		}
	}

	/**
	 * Waits until the producer yields nothing more and every item is consumed,
	 * then cleans up the producer and the consumer
	 */
	public void shutdown() throws InterruptedException {
		this.stopping = true;
		this.executor.shutdown();
		this.executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		this.producer.cleanup();
		this.consumer.cleanup();
	}

	private void produce() {
		try {
			while (true) {
				// an empty yield ends the thread only if it was asked for after shutdown
				boolean last = this.stopping;
				Collection<T> items = null;
				try {
					items = this.producer.produce();
				} catch (Exception e) {
					this.handler.handle(e);
					if (last) {
						return;
					}
					continue;
				}
				if (items == null || items.isEmpty()) {
					if (last) {
						return;
					}
					continue;
				}
				for (T item : items) {
					this.queue.put(item);
				}
			}
		} catch (InterruptedException e) {
			this.handler.handle(e);
		} finally {
			this.producing.countDown();
		}
	}

	private void consume() {
		try {
			while (true) {
				T item = this.queue.poll(100, TimeUnit.MILLISECONDS);
				if (item == null) {
					// nothing is put after the last producer thread ended
					if (this.producing.getCount() == 0 && this.queue.isEmpty()) {
						return;
					}
					continue;
				}
				try {
					this.consumer.consume(item);
				} catch (Exception e) {
					this.handler.handle(e);
				}
			}
		} catch (InterruptedException e) {
			this.handler.handle(e);
		}
	}
}
