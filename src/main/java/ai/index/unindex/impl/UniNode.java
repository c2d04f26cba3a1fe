/*
 * Looks up the name of one node in ai_index_node by uid, opening its own connection and wrapping
 * SQLException in IllegalStateException.
 */
package ai.index.unindex.impl;

import ai.dao.Conn;
import ai.dao.IConn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Node names (table ai_index_node); a name is the node's plain text
 */
public class UniNode {

	public String getNameByUid(int uid) {
		try (IConn conn = new Conn(); PreparedStatement ps = conn.prepareStatement("select name from ai_index_node where uid=?")) {
			ps.setInt(1, uid);
			try (ResultSet rs = ps.executeQuery()) {
				// null when no row has the uid.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
