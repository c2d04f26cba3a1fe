package ai.mr.container;

import ai.mr.IRContainer;
import ai.mr.IReducer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Runs the mappers in parallel, then hands all their results to one reducer
 */
public class PRCalcContainer extends QueryContainer implements IRContainer {

	private IReducer reducer = null;
	private String reducerClass = null;

	@Override
	public void registerReducer(IReducer reducer) {
		this.reducer = reducer;
	}

	@Override
	public void registReducer(String className, int count, Map<String, Object> parameters) {
		this.reducerClass = className;
	}

	@Override
	public IRContainer Init() throws ReflectiveOperationException {
		if (reducerClass != null) {
			reducer = (IReducer) Class.forName(reducerClass).getConstructor().newInstance();
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> running() throws InterruptedException, ExecutionException {
		// a mutable list: reducers may remove the results they have merged
		List<Object> results = new ArrayList<Object>(map());
		reducer.myReducing(results);
		return (List<T>) reducer.getResult();
	}
}
