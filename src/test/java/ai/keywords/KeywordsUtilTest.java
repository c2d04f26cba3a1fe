/*
 * Tests KeywordsUtil's static keyword maps, one per dimension, with their ranking, file output and
 * threshold. It also tests instance calls that extract keywords from the learning store, find them
 * in token lists and replace them. The tests share the static maps and the file at
 * MapGraph.MAP_FILE_KEYWD, so most clear memory first. The expected strings also fix the order:
 * finalized and sorted maps list the largest weight first.
 */
package ai.keywords;

import static org.junit.Assert.assertEquals;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.keywords.KeywordsDao;
import ai.dao.keywords.KeywordsGraph;
import ai.dao.learning.LearningDao;
import ai.learning.LearningBean;
import ai.utils.eigens.MapGraph;
import ai.utils.joins.BracketUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class KeywordsUtilTest {

	/**
	 * Empties each dimension's map and drops the sorted map that lookupKeywords fills.
	 */
	private static void clearMemory() {
		for (Map<String, Double> m : KeywordsUtil.myKeywords)
			m.clear();
		KeywordsUtil.mySortedKeywords = null;
	}

	@Test
	public void ranksKeywordsInMemoryAndWritesTheKeywordFile() throws Exception {
		clearMemory();
		KeywordsUtil.saveKeyToMap("a b c", 1.0, 3);
		KeywordsUtil.saveKeyToMap("a b c", 1.0, 3);
		Map<String, Double> more = new HashMap<>();
		more.put("a b c", 1.0);
		more.put("d e f", 4.0);
		// After the merge, a b c stands at 1 + 1 + 1 = 3 and d e f at 4; finalizing doubles these
		// to 6 and 8.
		assertEquals(1, KeywordsUtil.mergeKeywords(3, more));
		// dimension 3 doubles the weights, largest first
		assertEquals("{d e f=8.0, a b c=6.0}", KeywordsUtil.finalizeKeywords().toString());
		KeywordsUtil.saveKeywords();
		// Each line is text:weight, with only the integer part of the weight.
		assertEquals(List.of("d e f:8", "a b c:6"), Files.readAllLines(Paths.get(MapGraph.MAP_FILE_KEYWD)));
		assertEquals(2 * BracketUtil.myFactors[3], KeywordsUtil.getThreshHold(2), 0);
	}

	@Test
	public void instanceCallsExtractLookUpAndReplaceStoredKeywords() throws Exception {
		try (IConn c = new Conn(AiGlobalDB.defaultDB)) {
			for (String t : new String[] { "ai_keywords_learning", "ai_learning_node" })
				try (PreparedStatement ps = c.prepareStatement("delete from " + t)) {
					ps.executeUpdate();
				}
		}
		LearningDao ldao = new LearningDao();
		// Big Cat's weight of 1e6 is enough to be extracted and red dog's 0 is not, so one keyword
		// results.
		ldao.saveObject("Big Cat", 1e6, LearningDao.PURE_OBJECT_SYN_SAVE);
		ldao.saveObject("red dog", 0.0, LearningDao.PURE_OBJECT_SYN_SAVE);
		KeywordsUtil<KeywordsBean> util = new KeywordsUtil<>();
		assertEquals(1, util.extractKeywords(2).size());
		assertEquals(1, util.getCount());

		// stored as "big cat", found under its own text
		List<LearningBean<KeywordsBean>> list = new KeywordsBean("").stringToList("a Big Cat sat");
		// The match keeps the tokens' own capitals.
		assertEquals("[[Big, Cat]]", util.lookupKeywords(list).toString());
		int kid = new KeywordsDao().getKeywordUid("big cat");
		// Tokens 1 and 2 are replaced by the stored keyword id in braces, and the original list is
		// left unchanged.
		assertEquals("[a, {" + kid + "}, sat]", util.replaceKeywords(list, list.subList(1, 3)).toString());
		assertEquals("[a, Big, Cat, sat]", list.toString());
	}

	@Test
	public void sortedKeywordsFromTheStoredMapAreLargestFirst() {
		clearMemory();
		Map<String, Double> old = new LinkedHashMap<>();
		old.put("d e f", 2.0);
		old.put("a b c", 1.0);
		new KeywordsGraph(MapGraph.MAP_FILE_KEYWD).setKeyMap(old);
		// The file holds d e f at 2 and a b c at 1; the 5 added in memory is doubled to 10 for
		// dimension 3, so a b c reaches 11 and ranks ahead.
		KeywordsUtil.saveKeyToMap("a b c", 5.0, 3);
		List<LearningBean<KeywordsBean>> list = new KeywordsBean("").stringToList("a b c x d e f");
		Map<String, Object> found = new KeywordsUtil<KeywordsBean>().lookupKeywords(list, 3);
		assertEquals("{a b c=11.0, d e f=2.0}", KeywordsUtil.mySortedKeywords.toString());
		// Matched keywords become K0 and K1 in the text, and the unmatched x stays as it is.
		assertEquals("K0 x K1", found.get("STR"));
	}

	@Test
	public void keywordsAreReplacedAsPlainText() {
		clearMemory();
		// A keyword with an unbalanced parenthesis is still matched as literal text.
		new KeywordsGraph(MapGraph.MAP_FILE_KEYWD).setKeyMap(Map.of("a (b c", 1.0));
		List<LearningBean<KeywordsBean>> list = new KeywordsBean("").stringToList("x a (b c");
		assertEquals("x K0", new KeywordsUtil<KeywordsBean>().lookupKeywords(list, 3).get("STR"));
	}

	@Test
	public void equalWeightsKeepTheirScaledWeight() {
		clearMemory();
		KeywordsUtil.saveKeyToMap("a b c", 1.0, 3);
		KeywordsUtil.saveKeyToMap("d e f", 1.0, 3);
		KeywordsUtil.saveKeyToMap("g h i", 2.0, 3);
		// Equal inputs stay equal after scaling: 1 becomes 2 and 2 becomes 4.
		assertEquals(Map.of("a b c", 2.0, "d e f", 2.0, "g h i", 4.0), new HashMap<>(KeywordsUtil.finalizeKeywords()));
	}
}
