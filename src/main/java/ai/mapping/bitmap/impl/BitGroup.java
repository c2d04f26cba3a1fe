package ai.mapping.bitmap.impl;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The bit groups of hybrid nodes: a group id and the uids of its members
 */
public class BitGroup {

	public Collection<Integer> getNodesByGid(int gid) throws SQLException {
		Collection<Integer> result = new ArrayList<Integer>();
		try (IConn conn = new Conn(AiGlobalDB.defaultDB);
				PreparedStatement ps = conn.prepareStatement("select uid from ai_store_group where gid=?")) {
			ps.setInt(1, gid);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(rs.getInt(1));
				}
			}
		}
		return result;
	}
}
