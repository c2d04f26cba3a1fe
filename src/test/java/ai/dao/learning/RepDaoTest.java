/*
 * Tests RepDao, which counts representative objects in the static maps repMapIndex and
 * repMapCount, and RepDaoThread, which writes those counts to ai_temp_objects. The table and both
 * maps are cleared before each test, and the maps are cleared inside a lock on RepDao.class. The
 * count helper reads an object's stored count, or -1 if it has no row.
 */
package ai.dao.learning;

import static org.junit.Assert.assertEquals;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.keywords.KeywordsBean;
import ai.learning.LearningBean;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RepDaoTest {

	private final RepDao dao = new RepDao();

	private static int count(String object) throws SQLException {
		try (IConn c = new Conn(AiGlobalDB.defaultDB); PreparedStatement ps = c.prepareStatement("select count from ai_temp_objects where rep_object=?")) {
			ps.setString(1, object);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : -1;
			}
		}
	}

	@Before
	public void clear() throws SQLException {
		try (IConn c = new Conn(AiGlobalDB.defaultDB); PreparedStatement ps = c.prepareStatement("delete from ai_temp_objects")) {
			ps.executeUpdate();
		}
		synchronized (RepDao.class) { // not while a daemon copies the maps
			RepDao.repMapIndex.clear();
			RepDao.repMapCount.clear();
		}
	}

	@Test
	public void daemonWritesTheCountedObjects() throws Exception {
		RepDaoThread.TIME_SLICE_GRANULARITY = 20L;
		List<LearningBean> beans = List.of(new KeywordsBean("a"), new KeywordsBean("b"));
		List<Long> ids = dao.saveRepObjects(beans);
		dao.saveRepObjects(beans);
		// Repeated saves of the same beans return the same ids, and after three saves each bean
		// counts 3.
		assertEquals(ids, dao.saveRepObjects(beans));
		assertEquals(3, (int) RepDao.repMapCount.get(beans.get(1)));

		// Polls every 20 ms for up to 10 seconds until b's count of 3 has reached the table.
		long end = System.currentTimeMillis() + 10000;
		while (count("b") != 3 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(3, count("a"));
		assertEquals(3, count("b"));
	}

	@Test
	public void save2DBFindsAnObjectByNameAndSetsItsCount() throws SQLException {
		List<LearningBean> c = List.of(new KeywordsBean("c"));
		assertEquals(List.of(9001L), dao.save2DB(List.of(9001L), c, List.of(4)));
		// The second save finds c by name, so it returns the first id 9001 instead of 9002, and it
		// replaces the count 4 with 2 instead of adding.
		assertEquals(List.of(9001L), dao.save2DB(List.of(9002L), c, List.of(2)));
		assertEquals(2, count("c"));
	}
}
