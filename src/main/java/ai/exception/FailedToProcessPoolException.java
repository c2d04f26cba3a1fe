/*
 * Wraps the cause of a failed pooled task and keeps the phrase or the article that failed. Each
 * constructor sets only one of the two, so the other getter returns null.
 */
package ai.exception;

import ai.dao.asynchron.PooledArticle;
import ai.dao.asynchron.PooledPhrase;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

public class FailedToProcessPoolException extends ExecutionException implements Serializable {

	private static final long serialVersionUID = 8631849925714762311L;

	private PooledPhrase failedPhrase;
	private PooledArticle failedArticle;

	public FailedToProcessPoolException(Throwable cause, PooledPhrase phrase) {
		super(cause);
		failedPhrase = phrase;
	}

	public FailedToProcessPoolException(Throwable cause, PooledArticle article) {
		super(cause);
		failedArticle = article;
	}

	public PooledPhrase getFailedPhrase() {
		return failedPhrase;
	}

	public PooledArticle getFailedArticle() {
		return failedArticle;
	}

}
