package ai.index.unindex.impl;

import ai.dao.Conn;
import ai.dao.IConn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The names of the given nodes (table ai_index_node) searched by plain text
 */
public class UniDictText {

	// the given nodes whose name occurs in the text, as name -> uid
	public Map<String, Integer> lookupNodesByPlainText(Collection<Integer> uids, String text) {
		Map<String, Integer> result = new HashMap<>();
		for (Map.Entry<Integer, String> e : find(uids, text, false).entrySet())
			result.put(e.getValue(), e.getKey());
		return result;
	}

	// the given nodes whose name occurs in the text or contains it, as uid -> share of the longer text covered
	public Map<Integer, Double> hitNodesByPlainText(Collection<Integer> uids, String text) {
		Map<Integer, Double> result = new HashMap<>();
		for (Map.Entry<Integer, String> e : find(uids, text, true).entrySet()) {
			String name = e.getValue();
			result.put(e.getKey(), (double) Math.min(name.length(), text.length()) / Math.max(name.length(), text.length()));
		}
		return result;
	}

	private Map<Integer, String> find(Collection<Integer> uids, String text, boolean fuzzy) {
		Map<Integer, String> result = new HashMap<>();
		if (uids.isEmpty())
			return result;
		String sql = "select uid, name from ai_index_node where uid in (" + String.join(",", Collections.nCopies(uids.size(), "?"))
				+ ") and (instr(?, name) > 0" + (fuzzy ? " or instr(name, ?) > 0)" : ")");
		try (IConn conn = new Conn(); PreparedStatement ps = conn.prepareStatement(sql)) {
			int i = 1;
			for (int uid : uids)
				ps.setInt(i++, uid);
			ps.setString(i++, text);
			if (fuzzy)
				ps.setString(i, text);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					result.put(rs.getInt(1), rs.getString(2));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
