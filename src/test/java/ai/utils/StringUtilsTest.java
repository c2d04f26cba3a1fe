package ai.utils;

import org.junit.Test;

import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class StringUtilsTest {

	// StructDictUtil.asText: the smallest sub-pattern holding the leaves, then only those leaves
	@Test
	public void substringAndKeepwithCutAPatternToTheGivenLeaves() {
		String pattern = "((1)(2))((3)((4)(5)))";
		assertEquals("((3)((4)(5)))", StringUtils.substring(pattern, Set.of(3, 5)));
		assertEquals("((4)(5))", StringUtils.substring(pattern, Set.of(4, 5)));
		assertEquals(pattern, StringUtils.substring(pattern, Set.of(2, 3)));
		assertEquals("", StringUtils.substring(pattern, Set.of(9)));
		assertEquals(3, StringUtils.countMatches("((4)(5))", "("));
		assertEquals("((3)(5))", StringUtils.keepwith("((3)((4)(5)))", Set.of(3, 5)));
		assertEquals("(2)(3)", StringUtils.keepwith(pattern, Set.of(2, 3)));
	}

	@Test
	public void plainTextOfEncodings() {
		assertEquals("123", StringUtils.toPlainText("(123)"));
		assertEquals("我爱你", StringUtils.toPlainText("(我)((爱)(你))"));
		assertEquals("i love你", StringUtils.toPlainText("(i)((love)(你))"));
	}

	@Test
	public void searchAndShortPhraseTexts() {
		assertEquals("Hello world", StringUtils.toPureText("<b>Hello</b>, world!", 3));
		assertEquals(List.of("a b", "c"), StringUtils.toSearchText(List.of(" a,  b ", "...", "c")));
		assertEquals(List.of("我爱你", "你爱我"), StringUtils.toShortPhrase("我爱你，你爱我。"));
	}
}
