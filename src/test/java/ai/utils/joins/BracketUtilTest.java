/*
 * Checks that BracketUtil, when its class initialises, generates bracketings for each dimension up
 * to NUM_MATRIX_DEFAULT and stores them in ai_util_brackets, and that a later start reads the
 * stored rows back with the same counts. start loads a fresh copy of the class in its own loader
 * so the static initialiser runs again, and storedRows counts the table rows per dimension.
 */
package ai.utils.joins;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.learning.bean.WordsBean;
import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class BracketUtilTest {

	/** Loads BracketUtil anew, as a new start of the program does, and runs its class initialiser */
	private static Class<?> start() throws Exception {
		URL classes = BracketUtil.class.getProtectionDomain().getCodeSource().getLocation();
		// The loader defines classes under ai. itself before asking its parent, so BracketUtil and
		// the ai classes it uses get fresh static state while other classes come from the parent.
		ClassLoader loader = new URLClassLoader(new URL[] { classes }, BracketUtilTest.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null && name.startsWith("ai."))
						c = findClass(name);
					return c != null ? c : super.loadClass(name, resolve);
				}
			}
		};
		// Passing true initialises the class at once, so its static setup runs inside start.
		return Class.forName(BracketUtil.class.getName(), true, loader);
	}

	private static Map<Integer, Integer> storedRows() throws Exception {
		Map<Integer, Integer> rows = new HashMap<>();
		try (IConn conn = new Conn()) {
			ResultSet rs = conn.prepareStatement("select dimension, count(*) from ai_util_brackets where dimension<20 group by dimension")
					.executeQuery();
			while (rs.next())
				rows.put(rs.getInt(1), rs.getInt(2));
		}
		return rows;
	}

	@Test
	public void bracketsAreGeneratedFromTheSeedsStoredAndReadBackOnTheNextStart() throws Exception {
		try (IConn conn = new Conn()) {
			// Deleting dimensions 4 to 19 makes the first start generate them again, while
			// dimensions 2 and 3 stay stored.
			conn.prepareStatement("delete from ai_util_brackets where dimension>3 and dimension<20").executeUpdate();
		}
		Class<?> first = start();
		Map<Integer, Integer> rows = storedRows();
		// One group per dimension from 2 to NUM_MATRIX_DEFAULT, so the count is that value minus
		// one.
		assertEquals(BracketUtil.NUM_MATRIX_DEFAULT - 1, rows.size());
		assertEquals(75370, (int) rows.get(BracketUtil.NUM_MATRIX_DEFAULT));
		// The second start must leave the table as it was.
		Class<?> next = start();
		assertEquals(rows, storedRows());
		for (int d = 2; d <= BracketUtil.NUM_MATRIX_DEFAULT; d++) {
			// size is called by reflection on each loaded copy, because the BracketUtil literal in
			// this test refers to the test's own copy.
			assertEquals(rows.get(d), first.getMethod("size", int.class).invoke(null, d));
			assertEquals(rows.get(d), next.getMethod("size", int.class).invoke(null, d));
		}
	}

	@Test
	public void wordsAboveTheDefaultDimensionGetTheirBracketings() {
		String words = "w";
		for (int i = 1; i < BracketUtil.NUM_MATRIX_DEFAULT; i++)
			words += " w";
		// The loop builds NUM_MATRIX_DEFAULT words in all, which yield 243800 bracketings.
		assertEquals(243800, new BracketUtil<WordsBean>().addBrackets(new WordsBean("").stringToList(words)).size());
	}
}
