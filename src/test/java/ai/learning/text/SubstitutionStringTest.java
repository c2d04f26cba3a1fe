/*
 * Checks parsing text into a SubstitutionString, where dictionary entries become uid symbols, and
 * the views, shingles and text changes built on it.
 */
package ai.learning.text;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubstitutionStringTest {

	@Test
	public void symbolsAreSubstitutedLongestFirst() {
		Map<String, Integer> dict = new HashMap<>();
		dict.put("北京", 1);
		dict.put("北京天安门", 5);
		dict.put("爱", 3);
		// In 我爱北京天安门 the longer entry 北京天安门 (uid 5) wins over 北京 (uid 1), leaving the three
		// symbols 我, (3), (5), while the full text keeps its seven characters.
		SubstitutionString s = SubstutionStrings.parseTextWithSubstitution(0, "我爱北京天安门", dict);
		assertEquals("我(3)(5)", s.toUIDString());
		assertEquals("我爱北京天安门", s.toFullString());
		assertEquals(3, s.length());
		assertEquals(7, s.fullLength());
		// Symbol 2 is the substituted 北京天安门, so the shingle from 2 to 3 is a dictionary word; the
		// shingle from 1 starts at global index 1.
		assertTrue(s.subShingle(2, 3).isDictionaryWord());
		assertEquals(1, s.subShingle(1, 3).getGlobalStartingIndex());
	}

	@Test
	public void wordsAreSubstitutedAndTheirTextsCanBeChanged() {
		Map<String, Integer> dict = new HashMap<>();
		dict.put("brown fox", 2);
		// Without the leading 0 argument the text splits into space-separated words, and brown fox
		// becomes the single symbol (2).
		SubstitutionString s = SubstutionStrings.parseTextWithSubstitution("the brown fox jumped", dict);
		assertEquals("the (2) jumped", s.toUIDString());
		assertEquals(List.of("the", "brown fox", "jumped"), s.fullSymbols());

		// changeOfSubstitution swaps the text behind uid 2 for red cat while the words around it
		// stay.
		Map<Integer, SubstitutionString> changes = Map.of(2, SubstutionStrings.parseTextRaw("red cat"));
		assertEquals("the red cat jumped", s.changeOfSubstitution(changes).toFullString());
	}
}
