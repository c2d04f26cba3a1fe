/*
 * Checks the two bracket DAOs against ai_util_brackets: storing patterns for a dimension, skipping
 * ones already stored, reading them back in insertion order and finding their ids. The clear
 * helper, reused by FactorsDaoTest, deletes one dimension's rows from a named table.
 */
package ai.dao.joins;

import ai.dao.Conn;
import ai.dao.IConn;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BracketDaoTest {

	static void clear(String table, int dimension) throws Exception {
		try (IConn conn = new Conn()) {
			conn.prepareStatement("delete from " + table + " where dimension=" + dimension).executeUpdate();
		}
	}

	@Test
	public void nodeBracketsAreStoredOnceListedInOrderAndFound() throws Exception {
		clear("ai_util_brackets", 21);
		NodeBracketDao dao = new NodeBracketDao();
		List<String> brackets = Arrays.asList("(,,)((,)(,))", "((,)(,))(,,)");
		// The result counts newly stored brackets, so re-storing the first one gives 0.
		assertEquals(2, dao.setBrackets(21, brackets));
		assertEquals(0, dao.setBrackets(21, "(,,)((,)(,))"));
		assertEquals(brackets, dao.getBrackets(21));
		int id = dao.findByBracket("((,)(,))(,,)");
		// The bracket stored later has the larger id.
		assertTrue(id > dao.findByBracket("(,,)((,)(,))"));
		// A bracket never stored yields -1.
		assertEquals(-1, (int) dao.findByBracket("(none)"));
	}

	@Test
	public void bracketsDaoReadsWhatItWrites() throws Exception {
		clear("ai_util_brackets", 22);
		BracketsDao dao = new BracketsDao();
		dao.insertBracket(22, "(,)((,,))");
		// The first bracket was inserted just above, so only the second of the two is counted.
		assertEquals(1, dao.setBrackets(22, Arrays.asList("(,)((,,))", "((,,))(,)")));
		assertEquals(Arrays.asList("(,)((,,))", "((,,))(,)"), dao.getBrackets(22));
	}
}
