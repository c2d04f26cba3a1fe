/*
 * Builds the factor graph for one dimension from the DAO and stores it in a shared concurrent map
 * keyed by dimension.
 */
package ai.learning.mr.mapper;

import ai.bean.joins.FactorGraph;
import ai.dao.joins.FactorsDao;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

/**
 * Each Mapper loads only one base graph, for the given dimension.
 * */
public class LoadBaseGraphMapper extends BaseMapper implements IMapper{

	@SuppressWarnings("unchecked")
	@Override
	public List<?> myMapping() {
		final ConcurrentMap<Integer, FactorGraph> result = (ConcurrentMap<Integer, FactorGraph>)this.getParameters().get("RESULT");
		int dimension = (Integer)this.getParameters().get("dimension");
		final FactorsDao dao = (FactorsDao)this.getParameters().get("factorDao");
		// The containsKey check skips the build when a graph is already present. If two mappers
		// for the same dimension both pass it, putIfAbsent keeps whichever graph was stored first.
		if(!result.containsKey(dimension)){
			FactorGraph graph = FactorGraph.constructTree(dao, dimension);
			result.putIfAbsent(dimension, graph);
		}
		return null;
	}

}
