/*
 * Tests KeywordsDao on ai_keywords_learning, which is cleared before every test, and the
 * KeywordsDaoThread daemon that copies the in-memory keyword maps of KeywordsUtil into that table.
 * Instance saves return the row id and add weight to an existing keyword. A batch row that breaks
 * the unique key falls back to an update. The daemon writes only what grew since its previous
 * flush. Daemon tests reset the static maps, counters and time slice first, because these are
 * shared across threads and tests.
 */
package ai.dao.keywords;

import static org.junit.Assert.assertEquals;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.learning.LearningDao;
import ai.keywords.KeywordsUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class KeywordsDaoTest {

	private final KeywordsDao kdao = new KeywordsDao();

	@Before
	public void clearTable() throws SQLException {
		try (IConn c = new Conn(AiGlobalDB.defaultDB); PreparedStatement ps = c.prepareStatement("delete from ai_keywords_learning")) {
			ps.executeUpdate();
		}
	}

	@Test
	public void storesSearchesAndBatchSavesKeywords() throws SQLException {
		int kid = kdao.saveKeywords("big cat", 2.0, KeywordsUtil.hashKeywords("big cat"));
		// A second save of the same text returns the same id and adds its weight: 2.0 + 3.0 = 5.0.
		assertEquals(kid, kdao.saveKeywords("big cat", 3.0, KeywordsUtil.hashKeywords("big cat")));
		assertEquals(5.0, kdao.searchKeyword("big cat"), 0);
		assertEquals(kid, kdao.getKeywordUid("big cat"));

		// One id comes back per input, in order; big cat already exists, so it keeps its id and
		// grows to 5 + 1 = 6.
		List<Long> ids = kdao.saveToDB(2, List.of("big cat", "red dog"), List.of(1.0, 4.0));
		assertEquals(List.of((long) kid, (long) kdao.getKeywordUid("red dog")), ids);
		assertEquals(4.0, kdao.searchKeyword("red dog"), 0);
		// Counts distinct keywords, not their weight.
		assertEquals(2, kdao.getKeywordsTotalCount());
		assertEquals(Map.of("big cat", 6.0, "red dog", 4.0), kdao.getKeywords(2));
	}

	@Test
	public void failingRowOfABatchIsAddedOnce() throws SQLException {
		// the second "a b" breaks the unique key_name and falls back to an update
		kdao.saveToDB(2, List.of("a b", "c d", "a b"), List.of(1.0, 1.0, 5.0));
		assertEquals(6.0, kdao.searchKeyword("a b"), 0);
	}

	@Test
	public void staticSavesAreFoundByTheirText() throws Exception {
		// Saved with capitals, found below by its lower-case text.
		KeywordsDao.saveKeywords("Big Cat", 2.0, 2);
		KeywordsDao.saveKeywords(Map.of("red dog", 4.0));
		assertEquals(2.0, kdao.searchKeyword("big cat"), 0);
		assertEquals(4.0, kdao.searchKeyword("red dog"), 0);
	}

	/**
	 * Clears every static buffer and counter the daemon reads, for each of the NUM_MATRIX_MAX
	 * slots, and sets the time slice to 1.
	 */
	private static void clearDaemon() {
		for (int i = 0; i < KeywordsDaoThread.NUM_MATRIX_MAX; i++) {
			KeywordsUtil.myKeywords[i].clear();
			KeywordsDaoThread.lastCount[i] = 0;
			KeywordsDaoThread.savedWeights[i].clear();
		}
		KeywordsDaoThread.TIME_SLICE_GRANULARITY = 1L;
	}

	@Test
	public void mapSavesOfTheLearningDaoReachTheStoreAfterEachDaemon() throws Exception {
		clearDaemon();
		LearningDao ldao = new LearningDao();
		for (String words : new String[] { "x y", "z w" }) {
			// Removing the words first makes the two saves of 1.5 add up to exactly 3.0 in
			// shuffledMap.
			LearningDao.shuffledMap.remove(words);
			ldao.saveObject(words, 1.5, LearningDao.PURE_OBJECT_MAP_SAVE);
			ldao.saveObject(words, 1.5, LearningDao.PURE_OBJECT_MAP_SAVE);
			assertEquals(3.0, LearningDao.shuffledMap.get(words), 0);
			// The weight the map save left in dimension 2's memory is what the store must reach;
			// the loop polls up to 100 times, 50 ms apart.
			double weight = KeywordsUtil.myKeywords[2].get(words);
			for (int i = 0; i < 100 && kdao.searchKeyword(words) < weight; i++)
				Thread.sleep(50);
			assertEquals(weight, kdao.searchKeyword(words), 0);
			// the daemon gives up after its idle rounds, and the next words start another
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof KeywordsDaoThread)
					t.join();
		}
	}

	@Test
	public void daemonSavesOnlyWhatGrewSinceItsLastFlush() throws Exception {
		clearDaemon();
		KeywordsUtil.saveKeyToMap("big cat", 5.0, 2);
		flush();
		assertEquals(5.0, kdao.searchKeyword("big cat"), 0);

		// The first flush stored 5.0; this flush adds only the new 1.0 for big cat, giving 6.0,
		// and the 2.0 for the new red dog.
		KeywordsUtil.saveKeyToMap("big cat", 1.0, 2);
		KeywordsUtil.saveKeyToMap("red dog", 2.0, 2);
		flush();
		assertEquals(6.0, kdao.searchKeyword("big cat"), 0);
		assertEquals(2.0, kdao.searchKeyword("red dog"), 0);
	}

	/**
	 * Runs one daemon round and joins it, so the table is written before the assertions read it.
	 */
	private static void flush() throws InterruptedException {
		KeywordsDaoThread t = new KeywordsDaoThread();
		t.start();
		t.join();
	}
}
