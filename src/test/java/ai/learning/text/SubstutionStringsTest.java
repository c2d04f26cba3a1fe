package ai.learning.text;

import static org.junit.Assert.assertEquals;

import ai.index.IndexFixture;
import ai.keywords.SubstitutionUtil;
import ai.learning.dao.UIDPlaintextDict;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class SubstutionStringsTest {

	@Test
	public void substitutesTheLongestShinglesFirst() {
		Map<String, Integer> dict = new HashMap<>();
		dict.put("中", 2);
		dict.put("中文", 1);
		dict.put("们", 3);
		dict.put("dog", 3);
		SubstitutionString symbols = SubstutionStrings.parseTextWithSubstitution("中文字们", dict);
		assertEquals(Arrays.asList(1, 3), SubstitutionUtil.substitutedStringtoUidList(symbols));
		assertEquals(Arrays.asList(3, "中文字们"), Arrays.asList(symbols.length(), symbols.toFullString()));

		SubstitutionString words = SubstutionStrings.parseTextRaw("the quick dog");
		assertEquals(3, words.length());
		SubstitutionString subbed = SubstutionStrings.substituteWords(words, Collections.singletonMap("quick dog", 7));
		assertEquals(Arrays.asList(7), SubstitutionUtil.substitutedStringtoUidList(subbed));
		SubstitutionString word = SubstutionStrings.parseTextWithSubstitution("dog", dict);
		assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), SubstutionStrings.getDimensions(Arrays.asList(words, subbed, word)));
		SubstutionStrings.main(new String[0]);
	}

	@Test
	public void substitutesWithANodeDictionary() throws Exception {
		IndexFixture.load();
		SubstitutionString s = SubstutionStrings.parseTextWithSubstitution("xx zorb quil", new UIDPlaintextDict());
		assertEquals(Arrays.asList(9103), SubstitutionUtil.substitutedStringtoUidList(s));
		assertEquals("xx zorb quil", s.toFullString());
	}
}
