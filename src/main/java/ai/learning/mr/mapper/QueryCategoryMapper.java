/*
 * Mapper that reads no parameters, writes no result and always returns null.
 */
package ai.learning.mr.mapper;

import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.List;

public class QueryCategoryMapper extends BaseMapper implements IMapper {

	@Override
	public List<?> myMapping() {
		return null;
	}

}
