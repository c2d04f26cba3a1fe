package ai.index.unindex.impl;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.learn.struct.EncodingTreeUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * The node hashes (table ai_index_hash)
 */
public class UniHash {

	// null if the node has no hash
	public UniHashEntry findByUid(int uid) {
		try (IConn conn = new Conn();
				PreparedStatement ps = conn.prepareStatement("select long_encoding, short_encoding from ai_index_hash where uid=?")) {
			ps.setInt(1, uid);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new UniHashEntry(rs.getString(1), rs.getString(2)) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	// the uids a short encoding joins
	public Set<Integer> shortJoins2Neighbors(String shortEncoding) {
		return new HashSet<>(EncodingTreeUtil.encoding2NodeList(shortEncoding));
	}
}
