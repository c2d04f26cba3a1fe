/*
 * Tests LearningDao on ai_learning_node and ai_learning_aspect, both emptied before each test. It
 * covers object saves in synchronous, asynchronous and link modes, link saves, batch saves, and
 * reading the frequencies that reach a threshold. The query helper reads the first column of the
 * first row, or -1 when there is no row.
 */
package ai.dao.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class LearningDaoTest {

	private final LearningDao dao = new LearningDao();

	private static double query(String sql) throws SQLException {
		try (IConn c = new Conn(AiGlobalDB.defaultDB); PreparedStatement ps = c.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getDouble(1) : -1;
		}
	}

	@Before
	public void clearTables() throws SQLException {
		try (IConn c = new Conn(AiGlobalDB.defaultDB)) {
			for (String t : new String[] { "ai_learning_node", "ai_learning_aspect" })
				try (PreparedStatement ps = c.prepareStatement("delete from " + t)) {
					ps.executeUpdate();
				}
		}
	}

	@Test
	public void savesObjectsInEachModeAndExtractsFrequencies() throws SQLException {
		long id = dao.saveObject("big cat", 2.0, LearningDao.PURE_OBJECT_SYN_SAVE);
		assertTrue(id > 0);
		// Saving big cat again in link mode returns the same id and adds its weight: 2 + 3 = 5.
		assertEquals(id, dao.saveObject("big cat", 3.0, LearningDao.LINK_OBJECT_SYN_SAVE));
		assertTrue(dao.saveObject("red dog", 1.5, LearningDao.PURE_OBJECT_ASYN_SAVE) > 0);
		// Two asynchronous saves of 1.5 total 3.0; at threshold 3.0 the call below keeps big cat
		// at 5 and red dog at exactly 3, but not old rat at 1.
		dao.saveObject("red dog", 1.5, LearningDao.PURE_OBJECT_ASYN_SAVE);
		dao.saveObject("old rat", 1.0, LearningDao.PURE_OBJECT_SYN_SAVE);
		assertEquals(Map.of("big cat", 5.0, "red dog", 3.0), dao.extractFrequencies(3.0, 2));
	}

	@Test
	public void savesLinksAndObjectBatches() throws SQLException {
		long parent = dao.saveObject("big cat", 1.0, LearningDao.LINK_OBJECT_SYN_SAVE);
		long child = dao.saveObject("cat", 1.0, LearningDao.LINK_OBJECT_SYN_SAVE);
		assertTrue(dao.saveLink(parent, child, 1, 0.5) > 0);
		// The same link saved twice leaves one row whose child weight is 0.5 + 0.5 = 1.0.
		dao.saveLink(parent, child, 1, 0.5);
		assertEquals(1.0, query("select child_weight from ai_learning_aspect where parent_nid=" + parent + " and child_nid=" + child), 0);

		// a new DAO opens its own connection for batches and look-ups
		List<Integer> ids = new LearningDao().saveObjects(List.of("small cat", "big cat"));
		// Ids come back in input order; big cat keeps its existing id and its count rises from 1
		// to 2.
		assertEquals(List.of((int) new LearningDao().findObject("small cat"), (int) parent), ids);
		assertEquals(2.0, query("select count from ai_learning_node where name='big cat'"), 0);
	}

	@Test
	public void failingRowOfABatchIsAddedOnce() throws SQLException {
		// the second "x y" breaks the unique name and falls back to an update
		dao.saveToDB(List.of("x y", "z w", "x y"), List.of(1.0, 1.0, 5.0));
		// x y totals 1 + 5 = 6, while z w at 1.0 falls below the threshold of 2.0.
		assertEquals(Map.of("x y", 6.0), dao.extractFrequencies(2.0, 2));
	}
}
