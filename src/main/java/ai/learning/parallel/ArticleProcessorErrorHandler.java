/*
 * Handles errors from a pipeline that works on pooled articles. It prints the exception and any
 * cause, and puts a failed article back into its pool.
 */
package ai.learning.parallel;

import ai.dao.Pool;
import ai.dao.asynchron.PooledArticle;
import ai.exception.FailedToProcessPoolException;
import ai.mr.pipeline.ProducerConsumerErrorHandler;

public class ArticleProcessorErrorHandler implements
        ProducerConsumerErrorHandler
{
    private Pool<PooledArticle> articlePool;

    public ArticleProcessorErrorHandler(Pool<PooledArticle> pool)
    {
        articlePool = pool;
    }

    @Override
    public void handle(Exception e)
    {
        System.out.println("Exception:");
        e.printStackTrace();

        System.out.println("Cause:");
        if (e.getCause() != null)
        {
            e.getCause().printStackTrace();
        }

        // Only this exception type carries an article. Any other exception is logged and nothing
        // more is done.
        if (e instanceof FailedToProcessPoolException)
        {
            articlePool.returnItem(((FailedToProcessPoolException) e)
                    .getFailedArticle());
        }
    }
}
