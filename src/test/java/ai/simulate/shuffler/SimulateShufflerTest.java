/*
 * Checks that SimulateShuffler gives the same bracketings that BracketUtil builds for a four-word
 * list, whether the words come as beans or as a string.
 */
package ai.simulate.shuffler;

import ai.learning.LearningBean;
import ai.learning.bean.WordsBean;
import ai.utils.joins.BracketUtil;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SimulateShufflerTest {

	@Test
	public void wordsAndWordListsGetTheStoredBracketings() {
		List<LearningBean<WordsBean>> words = new WordsBean("").stringToList("a b c d");
		List<String> expected = new BracketUtil<WordsBean>().addBrackets(words);
		// The five bracketings of a b c d are compared as sets, so their order is not checked
		// here.
		assertEquals(new HashSet<>(Arrays.asList("(a)(b)(c)(d)", "(a)(b)((c)(d))", "(a)((b)(c)(d))",
				"(a)((b)((c)(d)))", "((a)(b))((c)(d))")), new HashSet<>(expected));
		// These two compare lists, so both overloads must return the bracketings in BracketUtil's
		// order.
		assertEquals(expected, new SimulateShuffler<WordsBean>().myShuffling(words, 0));
		assertEquals(expected, new SimulateShuffler<WordsBean>().myShuffling("a b c d", 0));
	}
}
