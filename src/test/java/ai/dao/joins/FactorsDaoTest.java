/*
 * Tests the factor DAOs on ai_util_factors, ai_util_links and ai_util_structs. A repeated pattern
 * keeps its id and adds its weight, and a repeated link sums into one row. Node and struct DAOs
 * write separate tables. A caching DAO serves reads from its cache until one of its own writes
 * refreshes it. Each test uses its own dimension (23, 24, 25) and clears it first.
 */
package ai.dao.joins;

import ai.bean.joins.FactorBean;
import ai.bean.joins.LinkBean;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FactorsDaoTest {

	@Test
	public void nodeFactorsAndLinksAreSavedAndListed() throws Exception {
		BracketDaoTest.clear("ai_util_factors", 23);
		BracketDaoTest.clear("ai_util_links", 23);
		NodeFactorsDao dao = new NodeFactorsDao();
		int id = dao.saveObject("(1)((2)(3))", 2.0, 23);
		assertTrue(id > 0);
		// Saving the same pattern again returns its existing id and adds the weight: 2.0 + 0.5 =
		// 2.5, as read back below.
		assertEquals(id, dao.saveObject("(1)((2)(3))", 0.5, 23));
		dao.saveObject("((1)(2))(3)", 1.0, 23);
		// A pattern with square brackets gives 0 and is not listed, so the dimension ends with 2
		// factors.
		assertEquals(0, dao.saveObject("(1)[2]", 1.0, 23));
		assertTrue(dao.saveLink(1, 2, 3, 1.5, 23) > 0);
		// The same link saved twice stays one row whose child factor sums to 1.5 + 1.5 = 3.0.
		dao.saveLink(1, 2, 3, 1.5, 23);
		dao.closeConnection();

		List<FactorBean> beans = dao.getFactorBeans(23);
		assertEquals(2, beans.size());
		assertEquals("(1)((2)(3))", beans.get(0).getPattern());
		assertEquals(2.5, beans.get(0).getFactor(), 1e-9);
		// Sequences follow save order: the first pattern is 1, and findObject gives 2 for the
		// second.
		assertEquals(1, beans.get(0).getSequence());
		assertEquals(2, dao.findObject("((1)(2))(3)", 23));
		assertEquals(-1, dao.findObject("(3)(2)(1)", 23));
		List<LinkBean> links = dao.getLinks(23);
		assertEquals(1, links.size());
		assertEquals(3.0, links.get(0).getFactorChild(), 1e-9);
		assertEquals(2, links.get(0).getSequenceChild());
	}

	@Test
	public void setFactorsWritesIntoTheDaosOwnTable() throws Exception {
		BracketDaoTest.clear("ai_util_structs", 24);
		BracketDaoTest.clear("ai_util_factors", 24);
		assertEquals(1, new StructFactorsDao().setFactors(24, "(1)(2)", 0.25, 7));
		// Writing the same pattern, factor and sequence again stores nothing.
		assertEquals(0, new StructFactorsDao().setFactors(24, "(1)(2)", 0.25, 7));
		assertEquals(0.25, new StructFactorsDao().getFactors(24).get("(1)(2)"), 1e-9);
		assertTrue(new NodeFactorsDao().getFactors(24).isEmpty());
	}

	@Test
	public void cachingDaoServesFromCacheUntilItWrites() throws Exception {
		BracketDaoTest.clear("ai_util_factors", 25);
		NodeFactorsDao base = new NodeFactorsDao();
		FactorsDao dao = new NodeCachingFactorsDao(base);
		dao.setFactors(25, "(1)(2)", 1.0, 1);
		assertEquals(1, dao.getFactors(25).size());
		// Written straight through the base DAO, so the caching DAO's next read still shows only
		// its cached single factor.
		base.setFactors(25, "(2)(1)", 1.0, 2);
		assertEquals(1, dao.getFactorBeans(25).size());
		dao.setFactors(25, "((1)(2))", 1.0, 3);
		// A fresh caching DAO reads all three rows, and the first one also sees three once its own
		// write has refreshed its cache.
		Map<String, Double> factors = new StructCachingFactorsDao(base).getFactors(25);
		assertEquals(3, factors.size());
		assertEquals(3, dao.getFactors(25).size());
	}
}
