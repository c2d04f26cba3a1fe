/*
 * Closes a possibly null connection and prints a close failure instead of throwing it.
 */
package ai.index;

import ai.dao.IConn;

public class BaseIndex {

	public static void closeConnection(IConn conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
