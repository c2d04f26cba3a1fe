/*
 * Parses bracket encodings into node and struct trees and checks what comes out: subtree
 * encodings, traversal order, leaf lists, XML input, compaction against the dictionary fixture,
 * and bracket ids stored in the database. Node trees keep their children in the order given, while
 * a struct tree comes back in its own order, as "((A))(B)((C)((D)))" becomes "(B)((A))((C)((D)))".
 * The tests that compact or look up dictionary entries load IndexFixture first. parsesStructTrees
 * writes its bracket row before it asks getBracketId for it.
 */
package ai.learn.struct;

import static org.junit.Assert.assertEquals;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.index.IndexFixture;
import ai.index.unindex.impl.StructureDictEntry;
import ai.utils.MainOutput;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EncodingTreeTest {

	@Test
	public void parsesNodeTrees() throws Exception {
		EncodingTree tree = EncodingTreeUtil.parseNodeTree("(12)((3)(4))");
		assertEquals("(12)((3)(4))", tree.getEncoding());
		assertEquals(Arrays.asList("(12)", "(3)(4)"), Arrays.asList(tree.children().get(0).getEncoding(), tree.children().get(1).getEncoding()));
		// dfsTraverse yields each child before its parent: the leaves (12), (3) and (4), then
		// (3)(4), and the whole tree last.
		assertEquals(Arrays.asList("(12)", "(3)", "(4)", "(3)(4)", "(12)((3)(4))"), encodings(tree.dfsTraverse()));
		// The numbers are expected as 3, 4, 12 rather than in reading order 12, 3, 4.
		assertEquals(Arrays.asList(3, 4, 12), EncodingTreeUtil.encoding2NodeList("(12)((3)(4))"));
		String xml = "<node><value>0</value><children><node><value>3</value><children></children></node>"
				+ "<node><value>4</value><children></children></node></children></node>";
		// The root of the XML holds the value 0, and the resulting encoding shows only its two
		// children, (3)(4).
		assertEquals("(3)(4)", EncodingTreeUtil.parseAsNodeEncodingTrees(Arrays.asList(xml)).iterator().next().getEncoding());
		assertEquals(Arrays.asList("(A)((B)((C))((D)))", "(B)((A))((C)((D)))", "(,)((,)((,)((,))((,))))((,)((,)))((,)((,))((,)((,))))"),
				MainOutput.lines(EncodingTreeUtil.class));
	}

	@Test
	public void compactsLeavesThatAreNotAllInTheDictionary() throws Exception {
		IndexFixture.load();
		// After the fixture is loaded, (zorb)(quil) keeps both leaves, while (zorb)(vvq) merges
		// into the single ElementaryEncodingTree (zorbvvq).
		assertEquals("(zorb)(quil)", EncodingTreeUtil.parseNodeTree("(zorb)(quil)").compact().getEncoding());
		EncodingTree compacted = EncodingTreeUtil.parseNodeTree("(zorb)(vvq)").compact();
		assertEquals(Arrays.asList("(zorbvvq)", true), Arrays.asList(compacted.getEncoding(), compacted instanceof ElementaryEncodingTree));
	}

	@Test
	public void parsesStructTrees() throws Exception {
		StructEncodingTree tree = EncodingTreeUtil.parseStructTree("((A))(B)((C)((D)))");
		assertEquals("(B)((A))((C)((D)))", tree.getEncoding());
		assertEquals("(,)((,))((,)((,)))", tree.getBracketEncoding());
		// Six permuted encodings are expected here; the expected main output below lists them,
		// with inner levels reordered too.
		assertEquals(6, EncodingTreeUtil.parseStructTree("(a)((c))((b)((d)))").getPermutedEncodings().size());
		String xml = "<struct><value>a</value><children><struct><value>b</value><children></children></struct></children></struct>";
		assertEquals("(a)((b))", EncodingTreeUtil.parseAsStructEncodingTrees(Collections.singletonMap("k", xml)).iterator().next().getValue().getEncoding());
		assertEquals(Arrays.asList("(a)((b)((d)))((c))",
				"[(((d))(b))(a)((c)), ((b)((d)))((c))(a), (a)(((d))(b))((c)), ((b)((d)))(a)((c)), (a)((b)((d)))((c)), (((d))(b))((c))(a)]",
				"(,)((,))((,)((,)))"), MainOutput.lines(StructEncodingTree.class));

		int id;
		try (IConn conn = new Conn()) {
			// "insert ignore" keeps a row that already exists, so the map_id read next belongs to
			// whichever row holds these brackets, new or old.
			conn.prepareStatement("insert ignore into ai_util_struct_brackets(dimension, brackets) values (2,'(,)((,))')").executeUpdate();
			ResultSet rs = conn.prepareStatement("select map_id from ai_util_struct_brackets where brackets='(,)((,))'").executeQuery();
			rs.next();
			id = rs.getInt(1);
		}
		assertEquals(id, EncodingTreeUtil.getBracketId(EncodingTreeUtil.parseStructTree("(x)((y))")));
		// This deeper bracket shape is expected to give -2 rather than a map_id.
		assertEquals(-2, EncodingTreeUtil.getBracketId(EncodingTreeUtil.parseStructTree("(x)((y)((z)((w)((v)((u))))))")));
	}

	@Test
	public void findsTheStructuresOfTheDictionary() throws Exception {
		IndexFixture.load();
		List<Integer> uids = Arrays.asList(9101, 9102);
		Collection<StructureDictEntry> found = StructDictUtil.dictable(uids);
		assertEquals("(1)((2)(3))", found.iterator().next().getSymbol());
		assertEquals(1, found.size());
		assertEquals("zorbquil", StructDictUtil.asText(uids, found));
		// With 9105 in place of 9102, asText is expected to give nothing.
		assertEquals("", StructDictUtil.asText(uids, StructDictUtil.dictable(Arrays.asList(9101, 9105))));
	}

	/**
	 * Maps each tree to its encoding and keeps the list order, so a traversal order can be
	 * compared as one list of strings.
	 */
	private static List<String> encodings(List<EncodingTree> trees) {
		String[] result = new String[trees.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = trees.get(i).getEncoding();
		return Arrays.asList(result);
	}
}
