/*
 * Stores and reads bracket strings for each dimension in one table named at construction, with
 * every method opening and closing a connection of its own. The setBrackets overloads insert only
 * strings not yet present for the dimension and return how many rows were added. insertBracket and
 * insertBrackets insert without that check, and the list form commits in batches of NUM_LOOP_MAX
 * rows plus a final commit. findByBracket looks up a string's map_id across all dimensions.
 */
package ai.dao.joins;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.learning.AiGlobalLrn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BracketDao {
	/**
	 * Set from AiGlobalLrn._DEBUG_LEVEL as in the static block below; only _DEBUG_5 is read here,
	 * where it decides whether getBrackets prints a stack trace.
	 */
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	static boolean _DEBUG_5 = false;

	static {
		if (AiGlobalLrn._DEBUG_LEVEL >= 5) {
			_DEBUG_5 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 4) {
			_DEBUG_4 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 3) {
			_DEBUG_3 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 2) {
			_DEBUG_2 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 1) {
			_DEBUG_1 = true;
		}
	}

	/**
	 * Rows inserted between commits in insertBrackets.
	 */
	private static final int NUM_LOOP_MAX = 1024;
	private static final String connName = AiGlobalDB.defaultDB;

	private String tablename;

	public BracketDao(String tablename) {
		this.tablename = tablename;
	}

	/**
	 * Returns the strings in map_id order; a failure is always rethrown, but its stack trace is
	 * printed only at debug level 5.
	 */
	public List<String> getBrackets(int dimension) throws SQLException {
		List<String> result = new ArrayList<String>();
		IConn conn = new Conn(connName);

		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select brackets from " + tablename + " where dimension=? order by map_id asc";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, dimension);
			rs = ps.executeQuery();
			while (rs.next()) {
				result.add(rs.getString("brackets"));
			}
		} catch (Exception e) {
			if (_DEBUG_5) {
				e.printStackTrace();
			}
			throw new SQLException(e);
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}

		return result;
	}

	/**
	 * Returns 1 if the bracket was added, or 0 if the dimension already held it.
	 */
	public int setBrackets(int dimension, String bracket) throws SQLException {
		int result = 0;
		IConn conn = new Conn(connName);

		String sql = "insert into " + tablename + "(dimension, brackets)" + " select ?,? from dual where not exists" + " (select map_id from "
				+ tablename + " where dimension=? and brackets=?)";

		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, dimension);
			ps.setString(2, bracket);
			ps.setInt(3, dimension);
			ps.setString(4, bracket);
			result = ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return result;
	}

	/**
	 * Reuses one statement for every string. Because each insert sees the earlier ones on the same
	 * connection, ["a","a","b"] for an empty dimension returns 2; an empty iterable returns 0.
	 */
	public int setBrackets(int dimension, Iterable<String> brackets) throws SQLException {
		int result = 0;
		IConn conn = new Conn(connName);
		String sql = "insert into " + tablename + "(dimension, brackets)" + " select ?,? from dual where not exists" + " (select map_id from "
				+ tablename + " where dimension=? and brackets=?)";

		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			for (String bracket : brackets) {
				ps.setInt(1, dimension);
				ps.setString(2, bracket);
				ps.setInt(3, dimension);
				ps.setString(4, bracket);
				result += ps.executeUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return result;
	}

	/**
	 * Inserts unconditionally, so duplicates are allowed, and commits explicitly before closing.
	 */
	public void insertBracket(int dimension, String bracket) throws SQLException {
		IConn conn = new Conn(connName);
		PreparedStatement ps = null;

		String sql = "insert into " + tablename + "(dimension, brackets)" + " VALUES(?, ?)";
		try {
			ps = conn.prepareStatement(sql);

			ps.setInt(1, dimension);
			ps.setString(2, bracket);
			ps.executeUpdate();

			conn.commit();

		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * With 2500 rows, commits follow rows 1024 and 2048, and the final commit stores the remaining
	 * 452; batches committed before a failure stay stored.
	 */
	public int insertBrackets(int dimension, Iterable<String> brackets) throws SQLException {
		int result = 0;
		IConn conn = new Conn(connName);
		PreparedStatement ps = null;
		int count = 0;
		String sql = "insert into " + tablename + "(dimension, brackets)" + " VALUES(?, ?)";
		try {
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);

			for (String bracket : brackets) {
				ps.setInt(1, dimension);
				ps.setString(2, bracket);
				result += ps.executeUpdate();

				count++;
				// commit in batches of NUM_LOOP_MAX rows
				if (count >= NUM_LOOP_MAX) {
					conn.commit();
					count = 0;
				}
			}
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return result;
	}

	/**
	 * Matches the string in any dimension and returns the map_id of the first row read, or -1 when
	 * none matches; try-with-resources closes the connection.
	 */
	public Integer findByBracket(String bracket) throws SQLException {
		String sql = String.format("SELECT * FROM %s WHERE brackets = ?", tablename);
		try (IConn conn = new Conn();) {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, bracket);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getInt("map_id");
			}
			return -1;
		}
	}

}
