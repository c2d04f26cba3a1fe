package ai.learning.mr.container;

import ai.mr.IMapper;
import ai.mr.container.QueryContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the mappers that bind factors to a node list. It is started inside a
 * mapper of another container, which runs in parallel already, so it runs its
 * mappers on the calling thread: nested pools would multiply the threads and
 * the connections they open.
 */
public class BindingContainer extends QueryContainer {

	@Override
	protected List<List<?>> map() {
		List<List<?>> result = new ArrayList<List<?>>();
		for (IMapper mapper : mappers) {
			result.add(mapper.myMapping());
		}
		return result;
	}
}
