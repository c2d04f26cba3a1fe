/*
 * Wraps another FactorsDao and memoises its per-dimension reads of factor beans, pattern-to-factor
 * maps and links. Writes pass through, then the affected dimension is evicted. The three cache
 * maps start as null, and a subclass constructor must assign them before any call, as the Node and
 * Struct variants do. Loads run under one lock on StandardCachingFactorsDao.class, shared by all
 * instances and subclasses.
 */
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
		// A hit returns without locking. A miss loads from baseDao inside the lock and stores the
		// result, overwriting any entry another thread stored meanwhile.
		List<FactorBean> result = beanCache.get(dimension);
		if (result == null) {
			synchronized (StandardCachingFactorsDao.class) {
				result = baseDao.getFactorBeans(dimension);
				beanCache.put(dimension, result);
			}
		}
		return result;
	}
	public List<FactorBean> getFactorBeans(int dimension, IConn conn)throws SQLException{
		List<FactorBean> result = beanCache.get(dimension);
		if (result == null) {
			synchronized (StandardCachingFactorsDao.class) {
				result = baseDao.getFactorBeans(dimension, conn);
				beanCache.put(dimension, result);
			}
		}
		return result;
	}
	
	public Map<String, Double> getFactors(int dimension)throws SQLException{
		Map<String, Double> result = factorCache.get(dimension);
		if (result == null) {
			synchronized (StandardCachingFactorsDao.class) {
				// The map is built from the bean cache, so one miss can fill both caches. A later
				// bean overwrites an earlier one with the same pattern: ("ab", 0.5) then ("ab",
				// 0.7) leaves 0.7.
				List<FactorBean> beans = getFactorBeans(dimension);
				result = new HashMap<String, Double>();
				for(FactorBean b : beans){
					result.put(b.getPattern(), b.getFactor());
				}
				factorCache.put(dimension, result);
			}
		}
		return result;
	}

	public List<LinkBean> getLinks(int dimension)throws SQLException{
		List<LinkBean> result = linkCache.get(dimension);
		if (result == null) {
			synchronized (StandardCachingFactorsDao.class) {
				result = baseDao.getLinks(dimension);
				linkCache.put(dimension, result);
			}
		}
		return result;
	}
	public int saveObject(String pattern, double factor, int dimension)throws SQLException{
		int result = baseDao.saveObject(pattern, factor, dimension);
		// Both the bean and factor caches are dropped because the factor map is derived from the
		// beans, and the next read reloads from baseDao.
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
		// Only the link cache holds links, so bean and factor entries stay cached.
		linkCache.remove(dimension);
		return result;
	}
	
	public int resetSeq(){
		return baseDao.resetSeq();
	}

}
