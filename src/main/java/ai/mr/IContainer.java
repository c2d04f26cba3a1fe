package ai.mr;

import java.util.concurrent.ExecutionException;

/**
 * Runs the registered mappers; close() releases its threads
 */
public interface IContainer extends AutoCloseable {

	public void registerMapper(IMapper mapper);

	/**
	 * Runs all registered mappers in parallel and returns when all are done
	 */
	public void run() throws InterruptedException, ExecutionException;
}
