package ai.dao.store;

import ai.aspect.BaseAspect;
import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.edge.BaseEdge;
import ai.edge.impl.EdgeData;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map.Entry;

/**
 * The edge repository: weighted edges parent to child, kept in named stores
 * (e.g. "candidates")
 */
public class EdgeRepository {
	protected static final String Edge_Table_Name = "ai_store_edge";

	/**
	 * @return the eids of the edges parent to child
	 */
	public Collection<Integer> findEdgeBetween(int parent, int child) throws SQLException {
		try (IConn conn = new Conn(AiGlobalDB.defaultDB)) {
			return findEdgeBetween(conn, parent, child);
		}
	}

	/**
	 * Store an edge; eid -1 lets the store generate one
	 * 
	 * @return the eid of the edge
	 */
	public int addEdge(String store, EdgeData ed) throws SQLException {
		StringBuilder cols = new StringBuilder("store, parent_uid, child_uid, direction");
		StringBuilder vals = new StringBuilder("?,?,?,?");
		if (ed.getEid() != -1) {
			cols.append(", eid");
			vals.append(",?");
		}
		for (String field : ed.getFields().keySet()) {
			cols.append(", ").append(field);
			vals.append(",?");
		}
		String sql = "insert into " + Edge_Table_Name + "(" + cols + ") values(" + vals + ")";
		try (IConn conn = new Conn(AiGlobalDB.defaultDB);
				PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			int i = 1;
			ps.setString(i++, store);
			ps.setInt(i++, ed.getParentUid());
			ps.setInt(i++, ed.getChildUid());
			ps.setInt(i++, ed.getDirection().ordinal());
			if (ed.getEid() != -1) {
				ps.setInt(i++, ed.getEid());
			}
			for (Entry<String, Object> field : ed.getFields().entrySet()) {
				ps.setObject(i++, field.getValue());
			}
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				return rs.next() ? rs.getInt(1) : ed.getEid();
			}
		}
	}

	public void incrementEdgeWeight(int eid, int dParent, int dChild) throws SQLException {
		try (IConn conn = new Conn(AiGlobalDB.defaultDB)) {
			increment(conn, "eid=?", dParent, dChild, eid);
		}
	}

	/**
	 * Add the deltas to both weights of the edges parent to child
	 * 
	 * @return the eids of those edges
	 */
	public Collection<Integer> incrementEdgeBetween(int parent, int child, int dParent, int dChild)
			throws IOException {
		try (IConn conn = new Conn(AiGlobalDB.defaultDB)) {
			increment(conn, "parent_uid=? and child_uid=?", dParent, dChild, parent, child);
			return findEdgeBetween(conn, parent, child);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	// adds the deltas to both weights of the edges meeting the condition
	private void increment(IConn conn, String condition, int dParent, int dChild, int... keys) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("update " + Edge_Table_Name
				+ " set parent_weight=parent_weight+?, child_weight=child_weight+? where " + condition)) {
			ps.setInt(1, dParent);
			ps.setInt(2, dChild);
			for (int i = 0; i < keys.length; i++) {
				ps.setInt(i + 3, keys[i]);
			}
			ps.executeUpdate();
		}
	}

	/**
	 * @return the edge, or null if there is none with the eid
	 */
	public BaseEdge findEdgeByEid(int eid) throws IOException {
		try (IConn conn = new Conn(AiGlobalDB.defaultDB);
				PreparedStatement ps = conn.prepareStatement(
						"select parent_weight, child_weight from " + Edge_Table_Name + " where eid=?")) {
			ps.setInt(1, eid);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new BaseAspect(eid, rs.getDouble(1), rs.getDouble(2)) : null;
			}
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/**
	 * @return the eids of all edges touching the node
	 */
	public Collection<Integer> edgesRelating(int uid) {
		try (IConn conn = new Conn(AiGlobalDB.defaultDB);
				PreparedStatement ps = conn.prepareStatement(
						"select eid from " + Edge_Table_Name + " where parent_uid=? or child_uid=?")) {
			ps.setInt(1, uid);
			ps.setInt(2, uid);
			return eids(ps);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private Collection<Integer> findEdgeBetween(IConn conn, int parent, int child) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"select eid from " + Edge_Table_Name + " where parent_uid=? and child_uid=?")) {
			ps.setInt(1, parent);
			ps.setInt(2, child);
			return eids(ps);
		}
	}

	private Collection<Integer> eids(PreparedStatement ps) throws SQLException {
		Collection<Integer> result = new ArrayList<Integer>();
		try (ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				result.add(rs.getInt(1));
			}
		}
		return result;
	}
}
