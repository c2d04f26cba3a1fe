package ai.learning.text;

import static org.junit.Assert.assertEquals;

import ai.index.IndexFixture;
import ai.keywords.SubstitutionUtil;
import ai.learning.dao.UIDPlaintextDict;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class SubstutionStringsTest {

	@Test
	public void substitutesWordsAndCountsDimensions() {
		SubstitutionString words = SubstutionStrings.parseTextRaw("the quick dog");
		assertEquals(3, words.length());
		SubstitutionString subbed = SubstutionStrings.substituteWords(words, Collections.singletonMap("quick dog", 7));
		assertEquals(Arrays.asList(7), SubstitutionUtil.substitutedStringtoUidList(subbed));
		SubstitutionString word = SubstutionStrings.parseTextWithSubstitution("dog", Collections.singletonMap("dog", 3));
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
