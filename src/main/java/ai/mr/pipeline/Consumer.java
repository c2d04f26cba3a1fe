package ai.mr.pipeline;

/**
 * The consuming side of a DataPoolThreadPool; one instance is shared by all
 * of its consumer threads
 */
public interface Consumer<T> {

	// Called once, before the first consume
	public void init();

	public void consume(T data) throws Exception;

	// Called once, after the last consume
	public void cleanup();
}
