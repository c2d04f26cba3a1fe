/*
 * Checks that a KeywordsGraph writes its key map to the file it was built with and loads it back.
 * It also checks that two graphs on different files never see each other's entries. Temporary
 * files keep these tests off the default keyword map file.
 */
package ai.dao.keywords;

import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KeywordsGraphTest {

	@Test
	public void storesTheKeywordMapAndLoadsItBack() throws Exception {
		File file = File.createTempFile("keywords", ".map");
		Map<String, Double> map = new LinkedHashMap<>();
		map.put("(quick)(fox)", 3.7);
		map.put("(dog)", 12.0);
		KeywordsGraph kg = new KeywordsGraph(file.getPath());
		// Writing and loading each report success with true.
		assertTrue(kg.setKeyMap(map));

		Map<String, Double> loaded = new HashMap<>();
		assertTrue(kg.loadMap(loaded, file.getPath()));
		Map<String, Double> expected = new HashMap<>();
		expected.put("(quick)(fox)", 3.0);	// only the integer part is written
		expected.put("(dog)", 12.0);
		assertEquals(expected, loaded);
		file.delete();
	}

	@Test
	public void eachGraphKeepsToItsOwnFile() throws Exception {
		File a = File.createTempFile("keywords", ".map");
		File b = File.createTempFile("keywords", ".map");
		KeywordsGraph ga = new KeywordsGraph(a.getPath());
		KeywordsGraph gb = new KeywordsGraph(b.getPath());
		ga.setKeyMap(new HashMap<>(Map.of("(dog)", 2.0)));
		// gb's file is a fresh empty temp file, so writing ga's map leaves gb's map empty.
		assertTrue(gb.getKeyMap().isEmpty());
		// A new graph on a's path loads the 2.0 that ga wrote, so the map lives in the file, not
		// in the instance.
		assertEquals(Map.of("(dog)", 2.0), new KeywordsGraph(a.getPath()).getKeyMap());
		a.delete();
		b.delete();
	}
}
