package ai.mr.container;

import ai.mr.IContainer;
import ai.mr.IMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs its mappers on a thread pool of its own, so that a container started
 * inside a mapper of another one never waits for the threads of its caller
 */
public class QueryContainer implements IContainer {

	private static final int NUM_THREADS = Runtime.getRuntime().availableProcessors();

	protected final List<IMapper> mappers = new ArrayList<IMapper>();
	private ExecutorService pool = null;

	@Override
	public void registerMapper(IMapper mapper) {
		mappers.add(mapper);
	}

	@Override
	public void run() throws InterruptedException, ExecutionException {
		map();
	}

	/**
	 * Runs all mappers in parallel
	 * @return the list each mapper returned, in the order of registration
	 */
	protected List<List<?>> map() throws InterruptedException, ExecutionException {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(NUM_THREADS);
		}
		List<Future<List<?>>> futures = new ArrayList<Future<List<?>>>();
		for (final IMapper mapper : mappers) {
			futures.add(pool.submit(new Callable<List<?>>() {
				public List<?> call() {
					return mapper.myMapping();
				}
			}));
		}
		List<List<?>> result = new ArrayList<List<?>>();
		for (Future<List<?>> f : futures) {
			result.add(f.get());
		}
		return result;
	}

	@Override
	public void close() {
		if (pool != null) {
			pool.shutdown();
		}
	}
}
