/*
 * Exercises a frequency table on the temporary database whose increments stay in a memory buffer
 * until synchronizeTable writes them. The indexed variant also hands out key ids and finds stored
 * keys that contain a given part. The shared table() helper empties ai_freq_table_test, so each
 * test starts from zero counts.
 */
package ai.dao.asynchron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class FrequencyTableTest {

	private static IndexedFrequencyTable<Double> table() throws Exception {
		IndexedFrequencyTable<Double> table = new IndexedFrequencyTable<>("ai_freq_table_test");
		try (IConn conn = new Conn(AiGlobalDB.temporaryDB)) {
			conn.prepareStatement("delete from ai_freq_table_test").executeUpdate();
		}
		return table;
	}

	@Test
	public void incrementsAreBufferedUntilSynchronized() throws Exception {
		FrequencyTable<Double> table = table();
		table.incrementTable(Collections.singletonMap("(a)(b)", 2.0));
		// Both increments hit the same key and merge in the buffer, so delayedSize is 1, not 2.
		table.incrementTable(Collections.singletonMap("(a)(b)", 3.0));
		assertEquals(1, table.delayedSize());
		// unknown (or not yet written) keys read as 0, and are left out of batch reads
		assertEquals(0.0, table.getFrequency("(a)(b)"), 0);
		assertEquals(Collections.emptyMap(), table.getFrequency(Arrays.asList("(a)(b)")));
		table.synchronizeTable();
		assertEquals(0, table.delayedSize());
		table.incrementTable(Collections.singletonMap("(a)(b)", 1.0));
		table.synchronizeTable();
		// 2 + 3 from the first sync plus 1 from the second gives 6.
		assertEquals(6.0, table.getFrequency("(a)(b)"), 0);
		// (b) was never written, so the batch read leaves it out instead of returning 0 for it.
		assertEquals(Collections.singletonMap("(a)(b)", 6.0), table.getFrequency(Arrays.asList("(a)(b)", "(b)")));
	}

	@Test
	public void indexedTableGivesKidsAndContainingKeys() throws Exception {
		IndexedFrequencyTable<Double> table = table();
		Map<String, Double> inc = new HashMap<>();
		inc.put("((12)(3))(4)", 1.0);
		inc.put("(12)(3)", 2.0);
		try (IConn conn = new Conn(AiGlobalDB.temporaryDB)) {
			// With auto-commit off, the indexed writes and the id look-up share one transaction
			// that is committed only after both.
			conn.setAutoCommit(false);
			Map<String, Long> kids = table.incrementTableWithIdx(inc, conn);
			Map<String, Long> again = table.getKid(new HashSet<>(Arrays.asList("(12)(3)", "(5)")), conn);
			conn.commit();
			assertEquals(kids.get("(12)(3)"), again.get("(12)(3)"));
			assertTrue(kids.get("((12)(3))(4)") > 0);
			// -1 marks a key that has no id.
			assertEquals(-1L, (long) again.get("(5)"));
		}
		// (12)(3) matches both keys, because it occurs inside ((12)(3))(4) as well; (4) below
		// matches only the composite key.
		assertEquals(inc, table.lookUp("(12)(3)"));
		assertEquals(Collections.singleton("((12)(3))(4)"), table.lookUp("(4)").keySet());
	}
}
