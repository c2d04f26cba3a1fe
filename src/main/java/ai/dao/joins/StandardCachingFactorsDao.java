package ai.dao.joins;

import ai.bean.joins.FactorBean;
import ai.bean.joins.LinkBean;
import ai.dao.IConn;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardCachingFactorsDao implements FactorsDao {
	private FactorsDao baseDao;
	
	protected Map<Integer, List<FactorBean>> beanCache = null;
	protected Map<Integer, List<LinkBean>> linkCache = null;
	protected Map<Integer, Map<String, Double>> factorCache = null;
	
	
	public StandardCachingFactorsDao (FactorsDao baseDao){
		this.baseDao = baseDao;
	}
	
	public List<FactorBean> getFactorBeans(int dimension)throws SQLException{
		if (!beanCache.containsKey(dimension)) {
			synchronized (StandardCachingFactorsDao.class) {
				List<FactorBean> result = baseDao.getFactorBeans(dimension);
				beanCache.put(dimension, result);
			}
		}
		return beanCache.get(dimension);
	}
	public List<FactorBean> getFactorBeans(int dimension, IConn conn)throws SQLException{
		if (!beanCache.containsKey(dimension)) {
			synchronized (StandardCachingFactorsDao.class) {
				List<FactorBean> result = baseDao.getFactorBeans(dimension, conn);
				beanCache.put(dimension, result);
			}
		}
		return beanCache.get(dimension);
	}
	
	public Map<String, Double> getFactors(int dimension)throws SQLException{
		if (!factorCache.containsKey(dimension)) {
			synchronized (StandardCachingFactorsDao.class) {
				List<FactorBean> beans = getFactorBeans(dimension);
				Map<String, Double> result = new HashMap<String, Double>();
				for(FactorBean b : beans){
					result.put(b.getPattern(), b.getFactor());
				}
				factorCache.put(dimension, result);
			}
		}
		return factorCache.get(dimension);
	}

	public List<LinkBean> getLinks(int dimension)throws SQLException{
		if (!linkCache.containsKey(dimension)) {
			synchronized (StandardCachingFactorsDao.class) {
				List<LinkBean> result = baseDao.getLinks(dimension);
				linkCache.put(dimension, result);
			}
		}
		return linkCache.get(dimension);
	}
	public int saveObject(String pattern, double factor, int dimension)throws SQLException{
		int result = baseDao.saveObject(pattern, factor, dimension);
		beanCache.remove(dimension);
		factorCache.remove(dimension);
		return result;
	}
	
	public int findObject(String pattern, int dimension)throws SQLException{
		return baseDao.findObject(pattern, dimension);
	}
	
	public int setFactors(int dimension, String pattern, double factor, int seq)throws SQLException{
		int result = baseDao.setFactors(dimension, pattern, factor, seq);
		beanCache.remove(dimension);
		factorCache.remove(dimension);
		return result;
	}
	
	public int saveLink(int parent, int child, int direction, double factor, int dimension)throws SQLException{
		int result = baseDao.saveLink(parent, child, direction, factor, dimension);
		linkCache.remove(dimension);
		return result;
	}
	
	public int resetSeq(){
		return baseDao.resetSeq();
	}

}
