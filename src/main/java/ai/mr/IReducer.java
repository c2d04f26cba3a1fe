package ai.mr;

import java.util.List;

/**
 * Combines the results of all mappers of a container
 */
public interface IReducer {

	/**
	 * @param list one element per mapper: the list that mapper returned
	 */
	public void myReducing(List<?> list);

	public List<?> getResult();
}
