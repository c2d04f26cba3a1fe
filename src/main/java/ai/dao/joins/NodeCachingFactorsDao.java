/*
 * Makes every NodeCachingFactorsDao share one set of static ConcurrentHashMap caches, so an entry
 * loaded through one instance serves all others until a write evicts it. The maps are created
 * lazily under the class lock, so concurrent constructors create them only once.
 */
package ai.dao.joins;

import ai.bean.joins.FactorBean;
import ai.bean.joins.LinkBean;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NodeCachingFactorsDao extends StandardCachingFactorsDao {
	private static Map<Integer, List<FactorBean>> sbeanCache = null;
	private static Map<Integer, List<LinkBean>> slinkCache = null;
	private static Map<Integer, Map<String, Double>> sfactorCache = null;
	
	public NodeCachingFactorsDao(FactorsDao baseDao){
		super(baseDao);
		synchronized (NodeCachingFactorsDao.class) {
			if (sbeanCache == null) {
				sbeanCache = new ConcurrentHashMap<Integer, List<FactorBean>>();
			}
			if (slinkCache == null) {
				slinkCache = new ConcurrentHashMap<Integer, List<LinkBean>>();
			}
			if (sfactorCache == null) {
				sfactorCache = new ConcurrentHashMap<Integer, Map<String, Double>>();
			}
		}
		beanCache = sbeanCache;
		linkCache = slinkCache;
		factorCache = sfactorCache;
	}
	
}
