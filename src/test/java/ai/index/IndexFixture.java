/*
 * Writes the shared index rows that several tests read: nodes, dictionary entries, node weights
 * per dictionary id, hash encodings, and one structure with its positioned nodes. Replace
 * statements let repeated loads overwrite the same ids instead of failing on duplicates.
 */
package ai.index;

import ai.dao.Conn;
import ai.dao.IConn;

/**
 * The index rows of the G5 tests: uids 91xx, dids 92xx, structure 9301; written idempotently
 */
public class IndexFixture {

	public static void load() throws Exception {
		// Did 9209 names structure 9301, whose positions 1 to 3 map to nodes 9101, 9102 and 9104.
		String[] rows = {
				"replace into ai_index_node values (9101,'zorb'),(9102,'quil'),(9103,'zorb quil'),(9104,'hello world中文')",
				"replace into ai_index_dict(did,text,sub_id) values (9201,'zorb',0),(9202,'quil',0),(9203,'zorb quil',0),"
						+ "(9204,'hello world中文',0),(9209,'zorbquilhw',0)",
				"replace into ai_index_zindex values (9201,9101,0.5),(9202,9102,1),(9203,9103,2),(9204,9104,1)",
				"replace into ai_index_hash values (9103,'(9101)(9102)','(9101)(9102)'),(9105,'(9104)(9102)','(9104)(9102)')",
				"replace into ai_index_struct values (9301,9209,'(1)((2)(3))')",
				"replace into ai_index_struct_node values (9301,1,9101),(9301,2,9102),(9301,3,9104)" };
		try (IConn conn = new Conn()) {
			for (String sql : rows)
				conn.prepareStatement(sql).executeUpdate();
		}
	}
}
