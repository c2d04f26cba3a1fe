package ai.dao.asynchron;

import ai.core.AiGlobalDB;

/**
 * 哈希缓存DAO的基类：子类把对象先累计在内存的哈希表中，
 * 再由各自的守护线程（HashCacheDaoThread）写入数据库
 */
public class HashCacheDao {

	/* 数据库连接名 */
	protected String connName = AiGlobalDB.defaultDB;

}
