/*
 * Adds frequency increments to the stored counts of node sets. Each uid list becomes a string key,
 * and all rows are written in one batched upsert on the caller's connection, which also owns any
 * transaction.
 */
package ai.dao.asynchron;

import ai.dao.IConn;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * The frequencies of node sets (table ai_struct_node_freq on the temporaryDB),
 * keyed by the sorted uid list, space-separated
 */
public class StructNodeFreqTable {

	public void incrementTable(Map<List<Integer>, Double> increments, IConn conn) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("insert into ai_struct_node_freq (nodes, frequency) values (?, ?)"
				+ " on duplicate key update frequency=frequency+values(frequency)")) {
			for (Map.Entry<List<Integer>, Double> e : increments.entrySet()) {
				StringBuilder nodes = new StringBuilder();
				for (Integer uid : e.getKey()) {
					// For [3, 7, 12] the key is "3 7 12". The list order is kept as given, so the
					// same uids in another order give another key.
					nodes.append(uid).append(' ');
				}
				// trim drops the trailing space, and an empty list gives an empty key.
				ps.setString(1, nodes.toString().trim());
				ps.setDouble(2, e.getValue());
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}
}
