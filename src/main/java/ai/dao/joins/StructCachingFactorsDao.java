/*
 * Works like the node variant, but its shared static caches are synchronized WeakHashMaps. An
 * entry can therefore vanish once its Integer key is no longer strongly referenced, and the next
 * lookup reloads it from the wrapped DAO. The maps are created lazily under the class lock.
 */
package ai.dao.joins;

import ai.bean.joins.FactorBean;
import ai.bean.joins.LinkBean;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class StructCachingFactorsDao extends StandardCachingFactorsDao {
	private static Map<Integer, List<FactorBean>> sbeanCache = null;
	private static Map<Integer, List<LinkBean>> slinkCache = null;
	private static Map<Integer, Map<String, Double>> sfactorCache = null;
	
	public StructCachingFactorsDao(FactorsDao baseDao){
		super(baseDao);
		synchronized (StructCachingFactorsDao.class) {
			if (sbeanCache == null) {
				sbeanCache = Collections.synchronizedMap(new WeakHashMap<Integer, List<FactorBean>>());
			}
			if (slinkCache == null) {
				slinkCache = Collections.synchronizedMap(new WeakHashMap<Integer, List<LinkBean>>());
			}
			if (sfactorCache == null) {
				sfactorCache = Collections.synchronizedMap(new WeakHashMap<Integer, Map<String, Double>>());
			}
		}
		beanCache = sbeanCache;
		linkCache = slinkCache;
		factorCache = sfactorCache;
	}
	
}
