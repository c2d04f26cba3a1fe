/*
 * Looks up structures in three ways: a did to its structure id, an id to its entry (its symbol
 * plus its node uids in pos order), and a set of uids to every structure containing all of them.
 * Each public method opens a Conn and turns any SQLException into an IllegalStateException.
 * findByNodes reuses its connection for each matched id.
 */
package ai.index;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.index.unindex.impl.StructureDictEntry;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The structure dictionary (tables ai_index_struct and ai_index_struct_node)
 */
public class StructureDict {

	// the id of the structure the did names, -1 if none
	public int isInstance(int did) {
		try (IConn conn = new Conn(); PreparedStatement ps = conn.prepareStatement("select id from ai_index_struct where did=?")) {
			ps.setInt(1, did);
			try (ResultSet rs = ps.executeQuery()) {
				// If several rows share the did, only the first row returned is used.
				return rs.next() ? rs.getInt(1) : -1;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public StructureDictEntry find(int id) {
		try (IConn conn = new Conn()) {
			return find(id, conn);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	// the entries that contain all the given uids, by their node lists
	public Map<Collection<Integer>, Collection<StructureDictEntry>> findByNodes(Collection<Integer> uids) {
		Map<Collection<Integer>, Collection<StructureDictEntry>> result = new HashMap<>();
		// Removing duplicates first makes the having count equal the number of distinct uids asked
		// for.
		Set<Integer> distinct = new HashSet<>(uids);
		if (distinct.isEmpty())
			return result;
		String sql = "select id from ai_index_struct_node where uid in (" + String.join(",", Collections.nCopies(distinct.size(), "?"))
				+ ") group by id having count(distinct uid)=?";
		try (IConn conn = new Conn(); PreparedStatement ps = conn.prepareStatement(sql)) {
			int i = 1;
			for (int uid : distinct)
				ps.setInt(i++, uid);
			ps.setInt(i, distinct.size());
			// All ids are read and their result set closed before find runs further statements on
			// the same connection.
			List<Integer> ids = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					ids.add(rs.getInt(1));
			}
			for (int id : ids) {
				StructureDictEntry entry = find(id, conn);
				// Entries are grouped by node list, so the map key depends on both the order and
				// the contents of the list.
				Collection<StructureDictEntry> entries = result.get(entry.getNodes());
				if (entries == null) {
					entries = new HashSet<StructureDictEntry>();
					result.put(entry.getNodes(), entries);
				}
				entries.add(entry);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	/**
	 * Returns null when no struct row has the id.
	 */
	private StructureDictEntry find(int id, IConn conn) throws SQLException {
		String symbol = null;
		try (PreparedStatement ps = conn.prepareStatement("select symbol from ai_index_struct where id=?")) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next())
					return null;
				symbol = rs.getString(1);
			}
		}
		List<Integer> nodes = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement("select uid from ai_index_struct_node where id=? order by pos")) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					nodes.add(rs.getInt(1));
			}
		}
		return new StructureDictEntry(id, symbol, nodes);
	}
}
