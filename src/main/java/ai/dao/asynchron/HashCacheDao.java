package ai.dao.asynchron;

import ai.core.AiGlobalDB;

/**
 * 哈希缓存DAO的基类：子类把对象先累计在内存的哈希表中，
 * 再由各自的守护线程（HashCacheDaoThread）写入数据库
 */
public class HashCacheDao {

	/* 数据库连接名 */
	protected String connName = AiGlobalDB.defaultDB;

	/* 子类在此释放自己缓存的连接 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * 放弃守护线程，返回被放弃的线程；子类各自隐藏此方法，基类没有守护线程
	 * @return
	 */
	public static HashCacheDaoThread giveupDaemon_2() {
		return null;
	}

}
