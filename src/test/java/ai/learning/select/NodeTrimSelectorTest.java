/*
 * Builds a small set of nodes and edges in a uid block for each test. It then checks what
 * TightNodeTrimSelector and LooseNodeTrimSelector return for an option parse against a selected
 * tree, printed as "([uids],[eids])", and which weights are left on the edges. SELECTED groups the
 * five symbols as 甲乙, 丙, 丁戊, and OPTION as 甲乙丙, 丁, 戊. store reuses one number as the did and the
 * uid of each text.
 */
package ai.learning.select;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.store.EdgeRepository;
import ai.learn.struct.EncodingTreeUtil;
import ai.utils.MainOutput;
import org.junit.Test;

import java.sql.ResultSet;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class NodeTrimSelectorTest {

	private static final String SELECTED = "(甲乙)(丙)(丁戊)", OPTION = "(甲乙丙)(丁)(戊)";

	private final EdgeRepository repo = new EdgeRepository();

	/**
	 * Clears the edges of the uids from..from+99, indexes the nodes (uid from+i
	 * named texts[i]) and adds the edges {parent, child, weight} between them
	 * 
	 * @return the eid of the first edge
	 */
	static int store(int from, String[] texts, int[]... edges) throws Exception {
		try (IConn conn = new Conn()) {
			conn.prepareStatement("delete from ai_store_edge where parent_uid between " + from + " and " + (from + 99)).executeUpdate();
			for (int i = 0; i < texts.length; i++) {
				// The fragment "uid,'text'" serves as the first two values of both the dict row
				// and the node row.
				String uid = (from + i) + ",'" + texts[i] + "'";
				conn.prepareStatement("replace into ai_index_dict(did, text, sub_id) values(" + uid + ",0)").executeUpdate();
				conn.prepareStatement("replace into ai_index_node(uid, name) values(" + uid + ")").executeUpdate();
				conn.prepareStatement("replace into ai_index_zindex(did, nid, weight) values(" + (from + i) + "," + (from + i) + ",1)").executeUpdate();
			}
			for (int[] e : edges)
				conn.prepareStatement("insert into ai_store_edge(store, parent_uid, child_uid, direction, parent_weight, child_weight) values('s',"
						+ (from + e[0]) + "," + (from + e[1]) + ",0," + e[2] + "," + e[2] + ")").executeUpdate();
			try (ResultSet rs = conn.prepareStatement("select min(eid) from ai_store_edge where parent_uid between " + from + " and " + (from + 99)).executeQuery()) {
				rs.next();
				// On a block with no edges the min is SQL NULL, which getInt reads as 0.
				return rs.getInt(1);
			}
		}
	}

	static String weights(int eid) throws Exception {
		try (IConn conn = new Conn(); ResultSet rs = conn.prepareStatement("select parent_weight, child_weight from ai_store_edge where eid=" + eid).executeQuery()) {
			rs.next();
			return rs.getDouble(1) + "/" + rs.getDouble(2);
		}
	}

	@Test
	public void tightTrimsTheOverlappingNodeAndItsSpentEdge() throws Exception {
		// the option's 甲乙丙 (9401) overlaps the selected 甲乙 and 丙; its parent is 9400. Its other edge does not save it
		int eid = store(9400, new String[] { "甲乙丙丁戊", "甲乙丙" }, new int[] { 0, 1, 1 }, new int[] { 1, 2, 1 });
		NodeTrimSelector selector = new TightNodeTrimSelector(EncodingTreeUtil.parseNodeTree(SELECTED), repo);
		assertEquals("([9401],[" + eid + "])", selector.filter(Arrays.asList(OPTION)).toString());
		// Trimming spends the edge: both weights fall from 1 to 0.
		assertEquals("0.0/0.0", weights(eid));
	}

	@Test
	public void tightKeepsAnEdgeWithBothWeightsLeft() throws Exception {
		int eid = store(9500, new String[] { "甲乙丙丁戊", "甲乙丙" }, new int[] { 0, 1, 2 });
		NodeTrimSelector selector = new TightNodeTrimSelector(EncodingTreeUtil.parseNodeTree(SELECTED), repo);
		assertEquals("([],[])", selector.filter(Arrays.asList(OPTION)).toString());
		// Starting at 2, the edge loses one from each weight and keeps 1.0/1.0, so neither it nor
		// the node is trimmed.
		assertEquals("1.0/1.0", weights(eid));
	}

	@Test
	public void looseKeepsANodeThatHasOtherEdges() throws Exception {
		int eid = store(9600, new String[] { "甲乙丙丁戊", "甲乙丙" }, new int[] { 0, 1, 1 }, new int[] { 1, 2, 1 });
		NodeTrimSelector selector = new LooseNodeTrimSelector(EncodingTreeUtil.parseNodeTree(SELECTED), repo);
		assertEquals("([],[" + eid + "])", selector.filter(Arrays.asList(OPTION)).toString());
		// without a stored parent the node goes once it has no other edge
		store(9600, new String[] { "甲乙丙丁戊x", "甲乙丙" });
		assertEquals("([9601],[])", selector.filter(Arrays.asList(OPTION)).toString());
	}

	@Test
	public void looseMainTrimsNothingAsTheDemoWordsLineUp() throws Exception {
		// digits read as English words: 123, 4 and 5 each span one word, as 12, 3 and 45 do
		assertEquals(Arrays.asList("([],[])"), MainOutput.lines(LooseNodeTrimSelector.class));
	}

	@Test(timeout = 10000)
	public void anOptionReadingAsTheSelectedTreeAtEveryLevelTrimsNothing() throws Exception {
		String tree = "((甲)(乙))(丙)";
		// The timeout fails the test if filtering an option equal to the selected tree does not
		// end within ten seconds.
		assertEquals("([],[])", new TightNodeTrimSelector(EncodingTreeUtil.parseNodeTree(tree), new EdgeRepository()).filter(Arrays.asList(tree)).toString());
	}
}
