package ai.dao.store;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.vertex.BaseVertex;
import ai.vertex.hybrid.BaseHybrid;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The node repository: vertices by uid, plain or hybrid
 */
public class NodeRepository {

	/**
	 * @return the vertex of the uid, or null if the uid is unknown
	 */
	public BaseVertex getVertex(int uid) throws SQLException {
		try (IConn conn = new Conn(AiGlobalDB.defaultDB);
				PreparedStatement ps = conn.prepareStatement("select description, hybrid, gid from ai_store_vertex where uid=?")) {
			ps.setInt(1, uid);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				if (rs.getBoolean("hybrid")) {
					return new BaseHybrid(rs.getString("description"), rs.getInt("gid"));
				}
				return new BaseVertex(rs.getString("description"));
			}
		}
	}
}
