/*
 * Maps a word to the set of dictionary ids of its parts. The word is split into language blocks;
 * pure English blocks are split on single spaces and looked up in the English dictionary, and
 * every other block is looked up one character at a time in the Chinese dictionary.
 */
package ai.learning.select;

import ai.dao.store.DictRepository;
import ai.index.AiTextDictionary;
import ai.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShingleThresholdUtil {

	private ShingleThresholdUtil() {
	}

	public static Collection<Integer> getAtomsFromWord(final String word) {
		final List<String> splitByLang = StringUtils.splitByLang(word);
		Set<Integer> result = new HashSet<>();
		for (String i : splitByLang) {

			if (StringUtils.isPureEnglish(i)) {
				// pure English block, looked up word by word
				result.addAll(getEnglishWordFromComplex(i));
			}

			else {
				result.addAll(getChineseCharactersFromWord(i));
			}
		}

		return result;
	}

	/**
	 * When several keys share a value, the key seen last in the map's iteration order wins.
	 */
	public static <K, V> Map<V, K> invertMap(final Map<K, V> map) {
		Map<V, K> result = new HashMap<>();
		for (Map.Entry<K, V> e : map.entrySet()) {
			result.put(e.getValue(), e.getKey());
		}

		return result;
	}

	private static Collection<Integer> getChineseCharactersFromWord(final String word) {
		// A new DictRepository is built on every call.
		final AiTextDictionary dict = new DictRepository().dict("Chinese");
		List<String> wordSymbols = new ArrayList<>();
		for (int i = 0; i < word.length(); i++) {
			// Splitting is by UTF-16 unit, so a character outside the Basic Multilingual Plane
			// becomes two separate lookups.
			wordSymbols.add(word.substring(i, i + 1));
		}

		final Map<String, Integer> characters = dict.batchDictIDLookup(wordSymbols);
		// Ids are gathered into a set, so repeated characters add one id.
		return new HashSet<>(characters.values());
	}

	private static Collection<Integer> getEnglishWordFromComplex(final String word) {
		final AiTextDictionary dict = new DictRepository().dict("English");
		final Map<String, Integer> characters = dict.batchDictIDLookup(Arrays.asList(word.split(" ")));
		return new HashSet<>(characters.values());
	}
}
