/*
 * Loads every factor bean of one dimension from the DAO and puts the list into the RESULT map
 * under that dimension.
 */
package ai.learning.mr.mapper;

import ai.bean.joins.FactorBean;
import ai.dao.joins.FactorsDao;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class LoadFactorBeanMapper extends BaseMapper implements IMapper {

	@SuppressWarnings("unchecked")
	@Override
	public List<?> myMapping() {
		FactorsDao dao = (FactorsDao)this.getParameters().get("factorDao");
		final Map<Integer, List<FactorBean>> result = (Map<Integer, List<FactorBean>>)this.getParameters().get("RESULT");
		int dimension = (Integer)this.getParameters().get("dimension");
		try {
			List<FactorBean> list = dao.getFactorBeans(dimension);
			result.put(dimension, list);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		
		return null;
	}

}
