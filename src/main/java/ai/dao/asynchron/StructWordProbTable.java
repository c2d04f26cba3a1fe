package ai.dao.asynchron;

import ai.dao.IConn;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * How often a word (its space-separated did or uid list) occurs in the
 * structure kid (table ai_struct_word_prob on the temporaryDB)
 */
public class StructWordProbTable {

	// (ids, kid) -> count to add
	public void update(Map<Pair<String, Long>, Double> counts, IConn conn) throws SQLException {
		// A new (ids, kid) row starts at its count and later counts add to it; the batch runs on
		// the caller's connection.
		try (PreparedStatement ps = conn.prepareStatement("insert into ai_struct_word_prob (ids, kid, count) values (?, ?, ?)"
				+ " on duplicate key update count=count+values(count)")) {
			for (Map.Entry<Pair<String, Long>, Double> e : counts.entrySet()) {
				ps.setString(1, e.getKey().getLeft());
				ps.setLong(2, e.getKey().getRight());
				ps.setDouble(3, e.getValue());
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}
}
