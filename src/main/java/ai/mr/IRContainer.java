package ai.mr;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * A container whose mapper results go to one reducer
 */
public interface IRContainer extends IContainer {

	public void registerReducer(IReducer reducer);

	/**
	 * Registers the reducer by its class, to be created by Init()
	 * @param className the canonical name of a reducer with a public no-arg constructor
	 * @param count the number of reducers; running in one process, a single reducer takes all results
	 * @param parameters the reducer parameters; the reducers here take none
	 */
	public void registReducer(String className, int count, Map<String, Object> parameters);

	/**
	 * Creates the reducer registered by class name
	 * @return this container, ready for running()
	 */
	public IRContainer Init() throws ReflectiveOperationException;

	/**
	 * Runs the mappers, hands the list of their results to the reducer once
	 * @return the reducer's result
	 */
	public <T> List<T> running() throws InterruptedException, ExecutionException;
}
