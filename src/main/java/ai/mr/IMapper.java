package ai.mr;

import java.util.List;
import java.util.Map;

/**
 * One unit of work of a container, done on the parameters it is given
 */
public interface IMapper {

	public void setParameters(Map<String, Object> parameters);

	/**
	 * @return the partial result for the reducer, or null if the mapper writes
	 *         into its shared "RESULT" parameter instead
	 */
	public List<?> myMapping();
}
