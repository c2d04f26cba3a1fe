/*
 * Reads the z-index table in both directions: dids to their nodes with weights, and a node to its
 * dids. Each call opens its own Conn and turns any SQLException into an IllegalStateException.
 */
package ai.index;

import ai.dao.Conn;
import ai.dao.IConn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The z-index (table ai_index_zindex): dictionary ids <-> node ids, with weights
 */
public class DictZindex {

	// did -> {nid -> weight}; dids without nodes are left out
	public Map<Integer, Map<Integer, Double>> getNidByDid(Collection<Integer> dids) {
		Map<Integer, Map<Integer, Double>> result = new HashMap<>();
		// Returning early avoids an "in ()" clause, which is invalid SQL.
		if (dids.isEmpty())
			return result;
		// One placeholder per did, so three dids give "in (?,?,?)"; a repeated did is bound twice
		// and still matches the same rows.
		String sql = "select did, nid, weight from ai_index_zindex where did in (" + String.join(",", Collections.nCopies(dids.size(), "?")) + ")";
		try (IConn conn = new Conn(); PreparedStatement ps = conn.prepareStatement(sql)) {
			int i = 1;
			for (int did : dids)
				ps.setInt(i++, did);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Rows are grouped by did, and a repeated did and nid pair keeps the weight of
					// the last row read.
					Map<Integer, Double> nids = result.get(rs.getInt(1));
					if (nids == null) {
						nids = new HashMap<Integer, Double>();
						result.put(rs.getInt(1), nids);
					}
					nids.put(rs.getInt(2), rs.getDouble(3));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	public Collection<Integer> getDidByNid(int nid) {
		List<Integer> result = new ArrayList<>();
		try (IConn conn = new Conn(); PreparedStatement ps = conn.prepareStatement("select did from ai_index_zindex where nid=?")) {
			ps.setInt(1, nid);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					result.add(rs.getInt(1));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
