/*
 * Splits a phrase into blank-separated words and keeps all the substitution logic of
 * SymbolSubstitutionString. It overrides only the factory and the delimiter, so the strings
 * derived from it stay word-based.
 */
package ai.learning.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A substitution string with one symbol per blank-separated word, joined by " ".
 */
public class WordSubstitutionString extends SymbolSubstitutionString {

	private static final long serialVersionUID = -3208557187766839160L;

	public WordSubstitutionString(int startingIndex, String phrase,
			Map<Integer, SubstitutionString> words, Map<Integer, Integer> positions) {
		super(startingIndex, toWords(phrase), words, positions);
	}

	private static List<String> toWords(String phrase) {
		List<String> result = new ArrayList<String>();
		// Leading blanks yield an empty first token, which is dropped: "  a  b" gives [a, b].
		for (String word : phrase.split("\\s+")) {
			if (!word.isEmpty())
				result.add(word);
		}
		return result;
	}

	protected WordSubstitutionString(int startingIndex, List<String> symbols,
			Map<Integer, SubstitutionString> words, Map<Integer, Integer> positions) {
		super(startingIndex, symbols, words, positions);
	}

	@Override
	protected SymbolSubstitutionString create(int startingIndex, List<String> symbols,
			Map<Integer, SubstitutionString> words, Map<Integer, Integer> positions) {
		// subShingle, substitute and changeOfSubstitution build through create, so their results
		// remain WordSubstitutionString.
		return new WordSubstitutionString(startingIndex, symbols, words, positions);
	}

	@Override
	protected String delimiter() {
		// Joins with a single blank, so toUIDString turns the phrase "a   b" into "a b".
		return " ";
	}
}
