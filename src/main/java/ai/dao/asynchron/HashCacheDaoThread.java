package ai.dao.asynchron;

/**
 * 哈希缓存DAO的守护线程：把内存中累计的对象定时写入数据库，
 * 空闲一段时间后自行结束
 */
public class HashCacheDaoThread extends Thread {

}
