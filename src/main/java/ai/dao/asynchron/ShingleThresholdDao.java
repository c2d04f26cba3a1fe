package ai.dao.asynchron;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * The dynamic shingle thresholds on the temporaryDB. Per atom (a character or an
 * English word): sum_total, the frequencies of the shingles containing it; and,
 * over its words (ai_shingle_word_atom), word_count, word_sum = sum of their
 * frequencies f, square_sum = sum of f^2. A word keeps the frequency f that the
 * sums hold for it: a new word (count 1) enters with its old frequency
 * (setDiffs), and each increment d adds d to word_sum (adjustSums) and
 * (f + d)^2 - f^2 = 2fd + d^2 to square_sum (adjustDiffs).
 * The statistics of an atom:
 * mean = word_sum / word_count, stdev = sqrt(square_sum / word_count - mean^2)
 * (population), both 0 for an atom without words.
 */
public class ShingleThresholdDao {

	protected String connName = AiGlobalDB.temporaryDB;

	// atom did -> statistics, for the atoms stored
	public Map<Integer, ShingleThreshold> getThresholds(Collection<Integer> atoms) {
		Map<Integer, ShingleThreshold> result = new HashMap<Integer, ShingleThreshold>();
		try (IConn conn = new Conn(connName); PreparedStatement ps = conn.prepareStatement(
				"select sum_total, word_sum, square_sum, word_count from ai_shingle_atom where did=?")) {
			for (Integer atom : atoms) {
				ps.setInt(1, atom);
				try (ResultSet rs = ps.executeQuery()) {
					// Atoms without a row are left out of the result.
					if (rs.next()) {
						int n = rs.getInt(4);
						// Example: word frequencies 1 and 3 give word_sum 4, square_sum 10, n 2,
						// so mean 2 and stdev sqrt(10 / 2 - 4) = 1.
						double mean = n > 0 ? rs.getDouble(2) / n : 0;
						// Math.max keeps a slightly negative difference from rounding away from
						// sqrt, which would give NaN.
						double stdev = n > 0 ? Math.sqrt(Math.max(0, rs.getDouble(3) / n - mean * mean)) : 0;
						result.put(atom, new ShingleThreshold(rs.getDouble(1), mean, stdev));
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	/**
	 * Creates an atom's row on its first adjustment; the batch runs on the caller's connection,
	 * and the caller commits.
	 */
	public void adjustSums(Collection<ShingleThresholdSumAdjustment> adjustments, IConn conn) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("insert into ai_shingle_atom (did, sum_total, word_sum) values (?, ?, ?)"
				+ " on duplicate key update sum_total=sum_total+values(sum_total), word_sum=word_sum+values(word_sum)")) {
			for (ShingleThresholdSumAdjustment adj : adjustments) {
				ps.setInt(1, adj.getDid());
				ps.setDouble(2, adj.getTotalSumAdjustment());
				ps.setDouble(3, adj.getWordSumAdjustment());
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}

	/**
	 * Creates or locks the rows of the words (with their atoms), increments their
	 * counts and returns (did, count) for each; count 1 marks a new word
	 */
	public Collection<Pair<Integer, Integer>> lockAndIncrementCount(Map<Integer, Collection<Integer>> didAtoms, IConn conn)
			throws SQLException {
		Collection<Pair<Integer, Integer>> result = new ArrayList<Pair<Integer, Integer>>();
		try (PreparedStatement inc = conn.prepareStatement("insert into ai_shingle_word (did, count) values (?, 1)"
				+ " on duplicate key update count=count+1");
				PreparedStatement sel = conn.prepareStatement("select count from ai_shingle_word where did=?");
				PreparedStatement link = conn.prepareStatement("insert ignore into ai_shingle_word_atom (word_did, atom_did) values (?, ?)")) {
			// Words go in ascending did, so concurrent callers lock their rows in the same order.
			for (Map.Entry<Integer, Collection<Integer>> e : new TreeMap<Integer, Collection<Integer>>(didAtoms).entrySet()) {
				inc.setInt(1, e.getKey());
				inc.executeUpdate();
				// Read back on the same connection, so the count includes this increment; 1 means
				// the insert created the row.
				sel.setInt(1, e.getKey());
				try (ResultSet rs = sel.executeQuery()) {
					rs.next();
					result.add(new ImmutablePair<Integer, Integer>(e.getKey(), rs.getInt(1)));
				}
				// insert ignore keeps a link that already exists as one row, so repeated words do
				// not link twice.
				for (Integer atom : e.getValue()) {
					link.setInt(1, e.getKey());
					link.setInt(2, atom);
					link.executeUpdate();
				}
			}
		}
		return result;
	}

	// a new word enters the statistics of its atoms with its old frequency
	public void setDiffs(Collection<ShingleThresholdDiff> diffs, IConn conn) throws SQLException {
		try (PreparedStatement word = conn.prepareStatement("update ai_shingle_word set frequency=? where did=?");
				PreparedStatement atoms = conn.prepareStatement("insert into ai_shingle_atom (did, word_count, word_sum, square_sum)"
						+ " select atom_did, 1, ?, ? from ai_shingle_word_atom where word_did=? on duplicate key update"
						+ " word_count=word_count+1, word_sum=word_sum+values(word_sum), square_sum=square_sum+values(square_sum)")) {
			for (ShingleThresholdDiff diff : diffs) {
				// A word already counted is already in its atoms' sums.
				if (diff.getCount() != 1) {
					continue;
				}
				// Example: old frequency 3 adds 1 to word_count, 3 to word_sum and 9 to square_sum
				// of each linked atom.
				double old = diff.getOldFrequency();
				word.setDouble(1, old);
				word.setInt(2, diff.getDid());
				word.executeUpdate();
				atoms.setDouble(1, old);
				atoms.setDouble(2, old * old);
				atoms.setInt(3, diff.getDid());
				atoms.executeUpdate();
			}
		}
	}

	// word did -> increment d of its frequency f: square_sum of its atoms grows by 2fd + d^2
	public void adjustDiffs(Map<Integer, Double> didAmount, Map<Integer, Collection<Integer>> didAtoms, IConn conn)
			throws SQLException {
		// The row lock keeps f from changing between this read and the update.
		try (PreparedStatement sel = conn.prepareStatement("select frequency from ai_shingle_word where did=? for update");
				PreparedStatement word = conn.prepareStatement("update ai_shingle_word set frequency=frequency+? where did=?");
				PreparedStatement atom = conn.prepareStatement("insert into ai_shingle_atom (did, square_sum) values (?, ?)"
						+ " on duplicate key update square_sum=square_sum+values(square_sum)")) {
			// Ascending did, so concurrent callers lock word rows in the same order.
			for (Map.Entry<Integer, Double> e : new TreeMap<Integer, Double>(didAmount).entrySet()) {
				// f stays 0 for a word without a row.
				double f = 0, d = e.getValue();
				sel.setInt(1, e.getKey());
				try (ResultSet rs = sel.executeQuery()) {
					if (rs.next()) {
						f = rs.getDouble(1);
					}
				}
				word.setDouble(1, d);
				word.setInt(2, e.getKey());
				word.executeUpdate();
				// didAtoms must hold every did of didAmount; a missing one throws
				// NullPointerException.
				for (Integer a : didAtoms.get(e.getKey())) {
					atom.setInt(1, a);
					// Example: f 3, d 2 gives 12 + 4 = 16, which is 5^2 - 3^2.
					atom.setDouble(2, 2 * f * d + d * d);
					atom.executeUpdate();
				}
			}
		}
	}
}
