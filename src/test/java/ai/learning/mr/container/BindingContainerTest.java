package ai.learning.mr.container;

import ai.bean.joins.FactorBean;
import ai.dao.joins.NodeFactorsDao;
import ai.learning.mr.mapper.LoadFactorBeanMapper;
import ai.mr.IContainer;
import ai.mr.IMapper;
import ai.mr.container.QueryContainer;
import ai.mr.mapper.BaseMapper;
import ai.utils.joins.NodeFactorUtil;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;

public class BindingContainerTest {

	/** Loads the factor beans of dimensions 4 and 5 in a BindingContainer, as FilterPossibleStructMapper binds inside a QueryContainer */
	public static class NestedLoadMapper extends BaseMapper {
		@Override
		public List<?> myMapping() {
			try (IContainer container = new BindingContainer()) {
				for (int d = 4; d <= 5; d++) {
					IMapper mapper = new LoadFactorBeanMapper();
					Map<String, Object> param = new HashMap<>();
					param.put("factorDao", new NodeFactorsDao());
					param.put("dimension", d);
					param.put("RESULT", getParameters().get("RESULT"));
					mapper.setParameters(param);
					container.registerMapper(mapper);
				}
				container.run();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return null;
		}
	}

	@Test(timeout = 120000)
	public void bindingContainersRunInsideMoreMappersThanThreads() throws Exception {
		int beans4 = NodeFactorUtil.getFactorBeans(4).size();
		int beans5 = NodeFactorUtil.getFactorBeans(5).size();
		List<Map<Integer, List<FactorBean>>> results = new ArrayList<>();
		try (QueryContainer container = new QueryContainer()) {
			for (int i = 0; i < 3 * Runtime.getRuntime().availableProcessors(); i++) {
				Map<Integer, List<FactorBean>> result = new ConcurrentHashMap<>();
				results.add(result);
				IMapper mapper = new NestedLoadMapper();
				Map<String, Object> param = new HashMap<>();
				param.put("RESULT", result);
				mapper.setParameters(param);
				container.registerMapper(mapper);
			}
			container.run();
		}
		for (Map<Integer, List<FactorBean>> result : results) {
			assertEquals(beans4, result.get(4).size());
			assertEquals(beans5, result.get(5).size());
		}
	}
}
