/*
 * Prints each pipeline exception and its cause. When the exception carries a phrase that failed,
 * the handler puts that phrase back into the pool so it can be processed again.
 */
package ai.learning.parallel;

import ai.dao.Pool;
import ai.dao.asynchron.PooledPhrase;
import ai.exception.FailedToProcessPoolException;
import ai.mr.pipeline.ProducerConsumerErrorHandler;

public class PooledPhraseProcessorErrorHandler implements ProducerConsumerErrorHandler {

	private Pool<PooledPhrase> phrasePool;

	public PooledPhraseProcessorErrorHandler(Pool<PooledPhrase> pool) {
		this.phrasePool = pool;
	}

	@Override
	public void handle(Exception e) {
		System.out.println("Exception:");
		e.printStackTrace();
		System.out.println("Cause:");
		if (e.getCause() != null) {
			e.getCause().printStackTrace();
		}
		// Only this exception type carries a phrase; other failures are logged and nothing more is
		// done.
		if (e instanceof FailedToProcessPoolException) {
			this.phrasePool.returnItem(((FailedToProcessPoolException) e).getFailedPhrase());
		}
	}

}
