package ai.dao.asynchron;

import ai.dao.Conn;
import ai.dao.IConn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A frequency table whose keys also carry their ids (kid)
 */
public class IndexedFrequencyTable<T extends Double> extends FrequencyTable<T> {

	public IndexedFrequencyTable(String table) {
		super(table);
	}

	// the stored keys that contain the encoding, with their frequencies
	@SuppressWarnings("unchecked")
	public Map<String, T> lookUp(String encoding) {
		Map<String, T> result = new HashMap<String, T>();
		try (IConn conn = new Conn(connName);
				PreparedStatement ps = conn.prepareStatement("select key_name, frequency from " + table + " where instr(key_name, ?)>0")) {
			ps.setString(1, encoding);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.put(rs.getString(1), (T) Double.valueOf(rs.getDouble(2)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	// key -> kid, -1 for a key not stored
	public Map<String, Long> getKid(Set<String> keys, IConn conn) throws SQLException {
		Map<String, Long> result = new HashMap<String, Long>();
		try (PreparedStatement ps = conn.prepareStatement("select kid from " + table + " where key_name=?")) {
			for (String key : keys) {
				ps.setString(1, key);
				try (ResultSet rs = ps.executeQuery()) {
					result.put(key, rs.next() ? rs.getLong(1) : -1L);
				}
			}
		}
		return result;
	}

	// adds the amounts to the stored frequencies at once, returns the kids of the keys
	public Map<String, Long> incrementTableWithIdx(Map<String, T> increments, IConn conn) throws SQLException {
		increment(increments, conn);
		return getKid(increments.keySet(), conn);
	}
}
