package ai.mr.pipeline;

import java.util.Collection;

/**
 * The producing side of a DataPoolThreadPool; one instance is shared by all
 * of its producer threads
 */
public interface Producer<T> {

	// Called once, before anything is submitted or consumed
	public void init();

	// The next items; null or empty when there is nothing now
	public Collection<T> produce() throws Exception;

	// Called once, after the last item is consumed
	public void cleanup();
}
