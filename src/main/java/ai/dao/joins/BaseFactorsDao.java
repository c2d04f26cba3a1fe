/*
 * Reads and accumulates pattern factors and the links between patterns, kept in two tables whose
 * names are given to the constructor. Each read method runs a query for one dimension, ordered by
 * map_id, on a connection it opens and closes itself or on one passed in by the caller, and turns
 * the rows into beans or a map. saveObject and saveLink instead share one long-lived connection
 * with auto-commit off, obtained from resetConnection while holding the lock on this. That
 * connection is committed and replaced after NUM_LOOP_MAX reuses, and closeConnection commits
 * whatever remains. A save inserts a row only when no matching row exists, falls back to looking
 * up the existing id, and then adds the given factor to the stored value.
 */
package ai.dao.joins;

import ai.bean.joins.FactorBean;
import ai.bean.joins.LinkBean;
import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.learning.AiGlobalLrn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseFactorsDao implements FactorsDao {
	/**
	 * Set in the static block from AiGlobalLrn._DEBUG_LEVEL: level N turns on flags 1 through N,
	 * so level 3 sets _DEBUG_1 to _DEBUG_3; only _DEBUG_5 is read in this class.
	 */
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;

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
	 * Number of resetConnection reuses after which the shared write connection is committed and
	 * reopened.
	 */
	private static final int NUM_LOOP_MAX = 20480;
	private static final String connName = AiGlobalDB.defaultDB;
	private static final boolean _DB_SELF = false;

	/**
	 * Shared write connection with auto-commit off, created lazily by resetConnection and released
	 * by closeConnection; it must only be touched while holding the lock on this.
	 */
	private IConn myConn = null;
	/**
	 * Reuses of myConn since it was opened, compared against NUM_LOOP_MAX.
	 */
	private int count = 0;
	/**
	 * Sequence number given to the next pattern that insertObject actually inserts; it starts at 1
	 * and restarts there through resetSeq.
	 */
	private int seq = 1;
	private String utilTable;
	private String linkTable;

	/**
	 * @param utilTable
	 *            the word and their factors
	 * @param linkTable
	 *            link structure of words
	 */

	public BaseFactorsDao(String utilTable, String linkTable) {
		this.utilTable = utilTable;
		this.linkTable = linkTable;
	}

	/**
	 * Commits and closes the shared connection if the object is finalized, so saves made since the
	 * last batch commit are kept.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {

			closeConnection();

		} catch (Throwable t) {
			throw t;
		} finally {
			super.finalize();
		}
	}

	@Override
	public List<FactorBean> getFactorBeans(int dimension) throws SQLException {
		List<FactorBean> result = new ArrayList<FactorBean>();
		if (_DEBUG_5) {
			System.out.println("[DEBUG-5] 1.Coming into getFactorBeans with dimension: " + dimension);
		}

		IConn conn = new Conn(connName);

		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select pattern, factor, seq from " + utilTable + " where dimension=? order by map_id asc";
		
		try {
			ps = conn.prepareStatement(sql);

			ps.setInt(1, dimension);
			rs = ps.executeQuery();
			while (rs.next()) {
				FactorBean fb = new FactorBean(dimension, rs.getString("pattern"), rs.getDouble("factor"),
						rs.getInt("seq"));
				result.add(fb);
			}
		} catch (Exception e) {
			e.printStackTrace();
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
		if (_DEBUG_5) {
			System.out.println("[DEBUG-5] Leaving getFActorBeans with result count: " + result.size());
		}
		return result;
	}

	@Override
	public List<FactorBean> getFactorBeans(int dimension, IConn conn) throws SQLException {
		List<FactorBean> result = new ArrayList<FactorBean>();
		if (_DEBUG_5) {
			System.out.println("[DEBUG-5] 2.Coming into getFactorBeans with dimension: " + dimension);
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select pattern, factor, seq from " + utilTable + " where dimension=? order by map_id asc";
		
		try {
			ps = conn.prepareStatement(sql);

			ps.setInt(1, dimension);
			rs = ps.executeQuery();
			while (rs.next()) {
				FactorBean fb = new FactorBean(dimension, rs.getString("pattern"), rs.getDouble("factor"),
						rs.getInt("seq"));
				result.add(fb);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}

		return result;
	}

	@Override
	public Map<String, Double> getFactors(int dimension) throws SQLException {
		Map<String, Double> result = new HashMap<String, Double>();
		if (_DEBUG_5) {
			System.out.println("[DEBUG-5] 3.Coming into getFactorBeans with dimension: " + dimension);
		}

		IConn conn = new Conn(connName);

		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select pattern, factor from " + utilTable + " where dimension=? order by map_id asc";

		try {
			ps = conn.prepareStatement(sql);

			ps.setInt(1, dimension);
			rs = ps.executeQuery();
			while (rs.next()) {
				result.put(rs.getString("pattern"), rs.getDouble("factor"));

			}
		} catch (Exception e) {
			e.printStackTrace();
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

	@Override
	public List<LinkBean> getLinks(int dimension) throws SQLException {
		List<LinkBean> result = new ArrayList<LinkBean>();
		IConn conn = new Conn(connName);

		PreparedStatement ps = null;
		ResultSet rs = null;

		String sql = "select direction, parent_seq, parent_factor, child_seq, child_factor from " + linkTable
				+ " where dimension=? order by map_id asc";

		try {
			ps = conn.prepareStatement(sql);

			ps.setInt(1, dimension);
			rs = ps.executeQuery();
			while (rs.next()) {
				LinkBean lb = new LinkBean(dimension, rs.getInt("direction"), rs.getInt("parent_seq"),
						rs.getInt("child_seq"), rs.getDouble("parent_factor"), rs.getDouble("child_factor"));
				result.add(lb);
			}
		} catch (Exception e) {
			e.printStackTrace();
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

	@Override
	public int saveObject(String pattern, double factor, int dimension) throws SQLException {
		int result = -1;
		int tid = -1;
		IConn conn = null;

		if (pattern == null || pattern.equals("") || pattern.matches("^.*\\[\\d+\\].*")) {
			result = 0;
		} else {
			// The lock covers myConn, count and seq, which every save reads and changes.
			synchronized (this) {
				conn = resetConnection();
				tid = insertObject(conn, pattern, dimension);
				// The guarded insert adds no row, and so returns no key, when the pattern already
				// exists; the existing map_id is then looked up.
				if (tid <= 0) {
					tid = findObject(conn, pattern, dimension); // find again after
																// inserting failed
				}
				// The factor is added to the stored value, so saving 0.5 three times raises that
				// row's factor by 1.5 in total.
				if (tid > 0) {
					updateObject(conn, tid, factor);
				}
			}

			result = tid;
		}
		return result;
	}

	/**
	 * Inserts (dimension, seq, pattern) only if that pattern is absent in the dimension. seq
	 * advances only when a key comes back: with seq at 1, saving "a" stores seq 1 and moves seq to
	 * 2, while saving "a" again inserts nothing and leaves seq at 2.
	 */
	private int insertObject(IConn conn, String pattern, int dimension) throws SQLException {
		int result = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "insert into " + utilTable + "(dimension, seq, pattern)" + " select ?,?,? from dual where not exists"
				+ " (select map_id from " + utilTable + " where dimension=? and pattern=?)";
		try {
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			ps.setInt(1, dimension);
			ps.setInt(2, seq);
			ps.setString(3, pattern);
			ps.setInt(4, dimension);
			ps.setString(5, pattern);

			ps.executeUpdate();

			rs = ps.getGeneratedKeys();
			while (rs.next()) {
				result = rs.getInt(1); // for auto-increment key
				seq++;

			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
		return result;
	}

	@Override
	public int findObject(String pattern, int dimension) throws SQLException {
		int result = -1;
		IConn conn = null;

		if (pattern == null || pattern.equals("") || pattern.matches("^.*\\[\\d+\\].*")) {
			result = 0;
		} else {
			synchronized (this) {
				conn = resetConnection();

				result = findSequence(conn, pattern, dimension);
			}
		}
		return result;
	}

	/**
	 * If more than one row matches, the seq of the last row read is returned.
	 */
	private int findSequence(IConn conn, String pattern, int dimension) throws SQLException {
		int result = -1;

		PreparedStatement ps = null;
		ResultSet rs = null;

		String sql = "select seq from " + utilTable + " where pattern=? and dimension=?";
		try {
			ps = conn.prepareStatement(sql);

			ps.setString(1, pattern);
			ps.setInt(2, dimension);

			rs = ps.executeQuery();
			while (rs.next()) {
				result = rs.getInt("seq");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}

		return result;
	}

	/**
	 * Returns the map_id of the last matching row, or -1 when there is none.
	 */
	private int findObject(IConn conn, String pattern, int dimension) throws SQLException {
		int result = -1;

		PreparedStatement ps = null;
		ResultSet rs = null;

		String sql = "select map_id from " + utilTable + " where pattern=? and dimension=?";
		try {
			ps = conn.prepareStatement(sql);

			ps.setString(1, pattern);
			ps.setInt(2, dimension);

			rs = ps.executeQuery();
			while (rs.next()) {
				result = rs.getInt("map_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}

		return result;
	}

	/**
	 * Adds factor to the stored factor and returns the number of rows changed, 0 when mid matches
	 * nothing.
	 */
	private int updateObject(IConn conn, int mid, double factor) throws SQLException {
		int result = -1;
		PreparedStatement ps = null;
		String sql = "update " + utilTable + " set factor=factor+? where map_id=?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setDouble(1, factor);
			ps.setInt(2, mid);

			result = ps.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if (ps != null) {
				ps.close();
			}
		}

		return result;
	}

	@Override
	public int setFactors(int dimension, String pattern, double factor, int seq) throws SQLException {
		int result = 0;
		IConn conn = new Conn(connName);

		PreparedStatement ps = null;
		String sql = "insert into " + utilTable + "(dimension, pattern, factor, seq)"
				+ " select ?,?,?,? from dual where not exists" + " (select map_id from " + utilTable + " where dimension=? and pattern=?)";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, dimension);
			ps.setString(2, pattern);
			ps.setDouble(3, factor);
			ps.setInt(4, seq);
			ps.setInt(5, dimension);
			ps.setString(6, pattern);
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

	@Override
	public int saveLink(int parent, int child, int direction, double factor, int dimension) throws SQLException {
		int result = -1;
		int tid = -1;
		IConn conn = null;
		if (parent <= 0 || child <= 0) {
			result = 0;
		} else {
			synchronized (this) {
				conn = resetConnection();
				tid = insertLink(conn, parent, child, direction, dimension);
				if (tid <= 0) {
					// A link is identified by direction, parent, child and dimension together, so
					// an existing row with the same four values is reused.
					tid = findLink(conn, parent, child, direction, dimension); // find
																				// again
																				// after
																				// inserting
																				// failed
				}
				if (tid > 0) {
					updateLink(conn, tid, factor, dimension);
				}
			}

			result = tid;
		}
		return result;
	}

	/**
	 * Follows the same insert-if-absent pattern as insertObject but leaves seq alone.
	 */
	private int insertLink(IConn conn, int parent, int child, int direction, int dimension) throws SQLException {
		int result = -1;

		PreparedStatement ps = null;
		ResultSet rs = null;

		String sql = "insert into " + linkTable + "(direction, parent_seq, child_seq, dimension)" + " select ?,?,?,? from dual where not exists"
				+ " (select map_id from " + linkTable + " where direction=? and parent_seq=? and child_seq=? and dimension=?)";

		try {
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			ps.setInt(1, direction);
			ps.setInt(2, parent);
			ps.setInt(3, child);
			ps.setInt(4, dimension);
			ps.setInt(5, direction);
			ps.setInt(6, parent);
			ps.setInt(7, child);
			ps.setInt(8, dimension);

			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			while (rs.next()) {
				result = rs.getInt(1); // for auto-increment key
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}

		return result;
	}

	private int findLink(IConn conn, int parent, int child, int direction, int dimension) throws SQLException {
		int result = -1;

		PreparedStatement ps = null;
		ResultSet rs = null;

		String sql = "select map_id from " + linkTable + " where parent_seq=? and child_seq=? and direction=? and dimension=?";

		try {
			ps = conn.prepareStatement(sql);

			ps.setInt(1, parent);
			ps.setInt(2, child);
			ps.setInt(3, direction);
			ps.setInt(4, dimension);

			rs = ps.executeQuery();
			while (rs.next()) {
				result = rs.getInt("map_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
		return result;
	}

	/**
	 * Adds the same amount to both parent_factor and child_factor of the link row.
	 */
	private int updateLink(IConn conn, int mid, double factor, int dimension) throws SQLException {
		int result = -1;

		PreparedStatement ps = null;
		String sql = "update " + linkTable + " set parent_factor=parent_factor+?, child_factor=child_factor+?" + " where map_id=?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setDouble(1, factor);
			ps.setDouble(2, factor);
			ps.setInt(3, mid);

			result = ps.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if (ps != null) {
				ps.close();
			}
		}

		return result;
	}

	/**
	 * The first call opens the connection and sets count to 0, and every later call increments
	 * count. On the 20480th reuse it commits, closes and reopens, so uncommitted work is capped at
	 * one batch. The caller must hold the lock on this.
	 */
	private IConn resetConnection() throws SQLException {
		IConn result = null;
		try {
			if (myConn == null) {
				myConn = new Conn(connName);
				myConn.setAutoCommit(false);
				count = 0;
			} else {
				count++;
				// commit and reopen the connection every NUM_LOOP_MAX uses
				if (count >= NUM_LOOP_MAX) {

					myConn.commit();
					myConn.close();
					myConn = new Conn(connName);
					myConn.setAutoCommit(false);
					count = 0;
				}
			}
			result = myConn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		}
		return result;
	}

	/**
	 * Commits and closes the shared connection; errors are printed, not thrown, and count is reset
	 * either way. The next save opens a fresh connection.
	 */
	public void closeConnection() {
		try {
			if (myConn != null) {

				myConn.commit();
				myConn.close();
				myConn = null;
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		count = 0;
	}

	@Override
	public int resetSeq() {
		int result = seq;
		seq = 1;
		return result;
	}
}
