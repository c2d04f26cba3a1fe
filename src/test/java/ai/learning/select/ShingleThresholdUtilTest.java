/*
 * Checks that a word made of Latin letters and a Chinese character is split into atoms found in
 * both the Chinese and English dictionaries, each atom given as the int that putWord returned for
 * it.
 */
package ai.learning.select;

import static org.junit.Assert.assertEquals;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.store.DictRepository;
import ai.index.AiTextDictionary;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ShingleThresholdUtilTest {

	@Test
	public void findsTheAtomsOfAWordInTheLanguageDictionaries() throws Exception {
		AiTextDictionary zh = new DictRepository().dict("Chinese");
		AiTextDictionary en = new DictRepository().dict("English");
		// Both entries are deleted first, so putWord adds them again and the ints it returns are
		// the ones the lookup must find.
		try (IConn conn = new Conn()) {
			zh.deleteWord("鿋", conn);
			en.deleteWord("glorp", conn);
		}
		int ch = zh.putWord("鿋");
		int word = en.putWord("glorp");
		// The expected set holds one int for the character from the Chinese dictionary and one for
		// the whole word glorp from the English one.
		assertEquals(new HashSet<>(Arrays.asList(ch, word)), ShingleThresholdUtil.getAtomsFromWord("glorp鿋"));
	}
}
