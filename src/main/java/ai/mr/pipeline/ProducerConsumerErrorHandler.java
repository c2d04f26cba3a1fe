package ai.mr.pipeline;

/**
 * Receives every exception thrown by a producer or a consumer of a
 * DataPoolThreadPool
 */
public interface ProducerConsumerErrorHandler {

	public void handle(Exception e);
}
