package ai.learning.parallel;

import ai.dao.Pool;
import ai.dao.asynchron.PooledArticle;
import ai.dao.asynchron.PooledPhrase;
import ai.exception.FailedToProcessPoolException;
import ai.mr.pipeline.Producer;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * A producer fed by a pool: it takes the pool's items a batch at a time and
 * yields what delayedProduce makes of each; when the pool is empty, it waits
 * for the delay and yields nothing.
 */
public abstract class DelayedPoolProducer<T, P> implements Producer<T> {
	private long delay;
	private TimeUnit unit;
	private int batchSize;
	private Pool<P> pool;
	private Queue<P> taken = new ConcurrentLinkedQueue<P>();

	public DelayedPoolProducer(long delay, TimeUnit unit, int batchSize, Pool<P> pool) {
		this.delay = delay;
		this.unit = unit;
		this.batchSize = batchSize;
		this.pool = pool;
	}

	protected Pool<P> getPool() {
		return this.pool;
	}

	// null or empty if the item yields nothing
	protected abstract Collection<T> delayedProduce(P item) throws Exception;

	@Override
	public Collection<T> produce() throws Exception {
		P item;
		while ((item = this.next()) != null) {
			Collection<T> result;
			try {
				result = this.delayedProduce(item);
			} catch (Exception e) {
				// the error handler can return the item to the pool
				throw item instanceof PooledArticle ? new FailedToProcessPoolException(e, (PooledArticle) item)
						: new FailedToProcessPoolException(e, (PooledPhrase) item);
			}
			if (result != null && !result.isEmpty()) {
				return result;
			}
		}
		return null;
	}

	private P next() throws Exception {
		P item = this.taken.poll();
		if (item == null) {
			Collection<P> items = this.pool.take(this.batchSize);
			if (items.isEmpty()) {
				this.unit.sleep(this.delay);
				return null;
			}
			this.taken.addAll(items);
			item = this.taken.poll();
		}
		return item;
	}
}
