/*
 * Checks word parsing, the substitution of a word pair by a uid, the set of dimensions over
 * several strings, and the lines printed by the main method of SubstutionStrings, captured through
 * MainOutput.
 */
package ai.learning.text;

import static org.junit.Assert.assertEquals;

import ai.keywords.SubstitutionUtil;
import ai.utils.MainOutput;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class SubstutionStringsTest {

	@Test
	public void substitutesWordsAndCountsDimensions() throws Exception {
		SubstitutionString words = SubstutionStrings.parseTextRaw("the quick dog");
		assertEquals(3, words.length());
		// quick dog matches the last two of the three words and becomes uid 7, the only uid left
		// in the result.
		SubstitutionString subbed = SubstutionStrings.substituteWords(words, Collections.singletonMap("quick dog", 7));
		assertEquals(Arrays.asList(7), SubstitutionUtil.substitutedStringtoUidList(subbed));
		SubstitutionString word = SubstutionStrings.parseTextWithSubstitution("dog", Collections.singletonMap("dog", 3));
		// Each of the three strings adds one dimension to the set; words, with its asserted length
		// 3, gives 3.
		assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), SubstutionStrings.getDimensions(Arrays.asList(words, subbed, word)));
		// main prints four lines: a substituted string, its full text, and the same two with
		// spaces between symbols.
		assertEquals(Arrays.asList("(5)(2)fox(4)overthelazy(3)", "thequickbrownfoxjumpedoverthelazydog",
				"t h e (1) (2) f o x (4) o v e r t h e l a z y (3)", "t h e q u i c k b r o w n f o x j u m p e d o v e r t h e l a z y d o g"),
				MainOutput.lines(SubstutionStrings.class));
	}
}
