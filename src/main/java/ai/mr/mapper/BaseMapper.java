package ai.mr.mapper;

import ai.mr.IMapper;

import java.util.List;
import java.util.Map;

/**
 * The mappers keep their parameters here and read them in myMapping()
 */
public abstract class BaseMapper implements IMapper {

	private Map<String, Object> parameters;

	@Override
	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	@Override
	public abstract List<?> myMapping();
}
