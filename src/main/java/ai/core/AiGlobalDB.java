package ai.core;

public interface AiGlobalDB {

	// The connection names, resolved by ai.dao.Conn through db.properties
	// 1) The main store (ai_util_*, ai_learning_*)
	public final static String defaultDB = "defaultDB";

	// 2) The working store (thresholds, structure frequencies)
	public final static String temporaryDB = "temporaryDB";

	// The number of retries of a failed pool transaction
	public final static int POOL_RETRY_TIME = 3;

	// The seconds between retries
	public final static int POOL_RETRY_INTERVAL = 1;
}
