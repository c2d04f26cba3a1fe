/*
 * Opens and closes JDBC resources for the default database, turning each SQLException into a
 * DBException.
 */
package ai.utils.core;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBUtil {

	/**
	 * @return a connection to the main database
	 */
	public static Connection getConnection() throws DBException {
		try {
			return Conn.connect(AiGlobalDB.defaultDB);
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * Closes in the order result set, statement, connection; null arguments are skipped, so
	 * callers pass only what they opened.
	 */
	public static void close(ResultSet rs, PreparedStatement ps, Connection conn) throws DBException {
		try {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}
}
