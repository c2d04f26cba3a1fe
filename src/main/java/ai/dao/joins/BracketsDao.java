/*
 * Reads and writes rows of the ai_util_brackets table, each pairing an integer dimension with a
 * bracket string. Every method opens its own connection from connName and closes what it opened in
 * finally, so no state is kept between calls. The setBrackets overloads insert a pair only if it
 * is absent, while insertBracket and insertBrackets insert without checking and commit explicitly.
 * Failures are rethrown as an SQLException that wraps the cause.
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

/**
 * 用于操作连接子串表数据的类
 *
 */
public class BracketsDao {
	
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
	static {
		if(AiGlobalLrn._DEBUG_LEVEL >= 5) {
			_DEBUG_5 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 4) {
			_DEBUG_4 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 3) {
			_DEBUG_3 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 2) {
			_DEBUG_2 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 1) {
			_DEBUG_1 = true;
		}
	}
	
	/**
	 * connName 数据库DAO连接使用的参数.<br>
	 */
	protected static final String connName = AiGlobalDB.defaultDB;
	
	/**
	 * NUM_LOOP_MAX 每次提交的插入条数(单位:次)<br>
	 */
	protected static final int NUM_LOOP_MAX = 1024;
	
	/**
	 * BRACKETS_Table_Name 连接子串数据的表名.<br>
	 */
	protected static final String BRACKETS_Table_Name = "ai_util_brackets";
	
	/**
	 * 按维度查找连接子串
	 * <br>@param   dimension 维度
	 * <br>@throws  SQLException 数据库操作异常
	 * <br>@return  List of String
	 */
	public List<String> getBrackets(int dimension) throws SQLException {
		List<String> result = new ArrayList<String>();
		IConn conn = new Conn(connName);
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The table name is written literally here, while the insert methods build it from
		// BRACKETS_Table_Name, so both must change together. A dimension with no rows yields an
		// empty list, not null.
		String sql = "select brackets from ai_util_brackets where dimension=? order by map_id asc";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, dimension);
			rs = ps.executeQuery();
			while(rs.next()) {
				result.add(rs.getString("brackets"));
			}
			return result;
		} catch (Exception e) {
			// The stack trace prints only at debug level 5 or above, but the exception is wrapped
			// either way.
			if (_DEBUG_5) {
				e.printStackTrace();
			}
			throw new SQLException(e);
		} finally {
			// Resources close in reverse order of opening, and each is null-checked because the
			// failure may come before it was assigned.
			if(rs != null) rs.close();
			if(ps != null) ps.close();
			if(conn != null) conn.close();
		}
	}
	
	/**
	 * 保存连接子串(已存在则不保存)
	 * <br>@param   dimension 维度
	 * <br>@param   bracket 连接子串
	 * <br>@throws  SQLException 数据库操作异常
	 * <br>@return  插入的行数
	 */
	public int setBrackets(int dimension, String bracket) throws SQLException {
		int result = 0;
		IConn conn = new Conn(connName);
		PreparedStatement ps = null;
		// The values come from dual only when no row with the same dimension and bracket exists,
		// so each execution adds 0 or 1 rows. Parameters 3 and 4 repeat 1 and 2 for that check.
		String sql = "insert into ai_util_brackets(dimension, brackets) select ?,? from dual where not exists (select map_id from ai_util_brackets where dimension=? and brackets=?)";//避免重复
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, dimension);
			ps.setString(2, bracket);
			ps.setInt(3, dimension);
			ps.setString(4, bracket);
			// This gives 1 for a new pair and 0 when, say, dimension 2 with "ab" is already
			// stored.
			result = ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if(ps != null) ps.close();
			if(conn != null) conn.close();
		}
		return result;
	}
	
	/**
	 * 保存多个连接子串(已存在则不保存)
	 * @param brackets  连接子串
	 * @return 插入的行数
	 */
	public int setBrackets(int dimension, Iterable<String> brackets) throws SQLException {
		int result = 0;
		IConn conn = new Conn(connName);
		PreparedStatement ps = null;
		String sql = "insert into ai_util_brackets(dimension, brackets) select ?,? from dual where not exists (select map_id from ai_util_brackets where dimension=? and brackets=?)";//避免重复
		try {
			ps = conn.prepareStatement(sql);
			// One statement is rebound for each bracket. The result sums the 0 or 1 from each
			// call, so passing "a" and "b" when only "a" exists returns 1.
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
			if(ps != null) ps.close();
			if(conn != null) conn.close();
		}
		return result;
	}
	
	public void insertBracket(int dimension, String bracket) throws SQLException {
		IConn conn = new Conn(connName);
		PreparedStatement ps = null;
		// Unlike setBrackets, there is no existence check; the commit makes the row durable before
		// the connection closes.
		String sql = "insert into " + BracketsDao.BRACKETS_Table_Name + "(dimension, brackets) VALUES(?, ?)";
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
			if(ps != null) ps.close();
			if(conn != null) conn.close();
		}
	}
	
	public int insertBrackets(int dimension, Iterable<String> brackets) throws SQLException {
		int result = 0;
		IConn conn = new Conn(connName);
		PreparedStatement ps = null;
		int count = 0;
		String sql = "insert into " + BracketsDao.BRACKETS_Table_Name + "(dimension, brackets) VALUES(?, ?)";
		try {
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			for (String bracket : brackets) {
				ps.setInt(1, dimension);
				ps.setString(2, bracket);
				result += ps.executeUpdate();
				count ++;
				// This commits every NUM_LOOP_MAX rows. With 2500 brackets, commits follow rows
				// 1024 and 2048, and the final commit covers the last 452. If a later row fails,
				// the chunks already committed stay in the table.
				if(count >= BracketsDao.NUM_LOOP_MAX){
					conn.commit();
					count = 0;
				}
			}
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if(ps != null) ps.close();
			if(conn != null) conn.close();
		}
		return result;
	}
}
