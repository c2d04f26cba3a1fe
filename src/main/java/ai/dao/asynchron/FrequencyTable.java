package ai.dao.asynchron;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A stored key -> frequency table on the temporaryDB, one table per instance
 * (created like ai_freq_table if absent), with a write-behind buffer:
 * incrementTable collects increments in memory and synchronizeTable adds them
 * to the stored frequencies. Reads see the stored frequencies only.
 * Thread-safe. Frequencies are DOUBLE columns; Double is final, so T is Double.
 */
public class FrequencyTable<T extends Double> {

	protected String connName = AiGlobalDB.temporaryDB;
	protected String table;
	private Map<String, Double> buffer = new HashMap<String, Double>();

	public FrequencyTable(String table) {
		this.table = table;
		try (IConn conn = new Conn(connName);
				PreparedStatement ps = conn.prepareStatement("create table if not exists " + table + " like ai_freq_table")) {
			ps.execute();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	// the stored frequency; 0 for an unknown key
	@SuppressWarnings("unchecked")
	public T getFrequency(String key) {
		return getFrequency(Collections.singleton(key)).getOrDefault(key, (T) Double.valueOf(0));
	}

	// the stored frequencies of the keys found
	@SuppressWarnings("unchecked")
	public Map<String, T> getFrequency(Collection<String> keys) {
		Map<String, T> result = new HashMap<String, T>();
		try (IConn conn = new Conn(connName);
				PreparedStatement ps = conn.prepareStatement("select frequency from " + table + " where key_name=?")) {
			for (String key : keys) {
				ps.setString(1, key);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						result.put(key, (T) Double.valueOf(rs.getDouble(1)));
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	/**
	 * Full-text search in the boolean form "+a +b": true if a key with a
	 * positive frequency has every term among its own (split at brackets and spaces)
	 */
	public boolean checkFTS(String search) {
		List<String> terms = new ArrayList<String>();
		StringBuilder sql = new StringBuilder("select key_name from " + table + " where frequency>0");
		for (String term : search.replace("+", " ").trim().split("\\s+")) {
			terms.add(term);
			sql.append(" and instr(key_name, ?)>0");
		}
		try (IConn conn = new Conn(connName); PreparedStatement ps = conn.prepareStatement(sql.toString())) {
			for (int i = 0; i < terms.size(); i++) {
				ps.setString(i + 1, terms.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					if (Arrays.asList(rs.getString(1).split("[()\\s]+")).containsAll(terms)) {
						return true;
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return false;
	}

	public synchronized void incrementTable(Map<String, T> increments) {
		merge(increments);
	}

	public synchronized int delayedSize() {
		return buffer.size();
	}

	// writes the buffered increments; on failure they are kept for the next call
	public void synchronizeTable() {
		Map<String, Double> pending;
		synchronized (this) {
			pending = buffer;
			buffer = new HashMap<String, Double>();
		}
		try (IConn conn = new Conn(connName)) {
			conn.setAutoCommit(false);
			increment(pending, conn);
			conn.commit();
		} catch (SQLException e) {
			synchronized (this) {
				merge(pending);
			}
			throw new IllegalStateException(e);
		}
	}

	// adds the amounts to the stored frequencies, in key order against deadlocks
	protected void increment(Map<String, ? extends Double> increments, IConn conn) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("insert into " + table
				+ " (key_name, frequency) values (?, ?) on duplicate key update frequency=frequency+values(frequency)")) {
			for (Map.Entry<String, Double> e : new TreeMap<String, Double>(increments).entrySet()) {
				ps.setString(1, e.getKey());
				ps.setDouble(2, e.getValue());
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}

	private void merge(Map<String, ? extends Double> increments) {
		for (Map.Entry<String, ? extends Double> e : increments.entrySet()) {
			Double frequency = buffer.get(e.getKey());
			buffer.put(e.getKey(), frequency == null ? e.getValue() : frequency + e.getValue());
		}
	}
}
