package ai.learning.text;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A substitution string with one symbol per blank-separated word, joined by " ".
 */
public class WordSubstitutionString extends SymbolSubstitutionString {

	private static final long serialVersionUID = -3208557187766839160L;

	public WordSubstitutionString(int startingIndex, String phrase,
			Map<Integer, SubstitutionString> words, Map<Integer, Integer> positions) {
		super(startingIndex, Arrays.stream(phrase.split("\\s+")).filter(w -> !w.isEmpty()).collect(Collectors.toList()),
				words, positions);
	}

	protected WordSubstitutionString(int startingIndex, List<String> symbols,
			Map<Integer, SubstitutionString> words, Map<Integer, Integer> positions) {
		super(startingIndex, symbols, words, positions);
	}

	@Override
	protected SymbolSubstitutionString create(int startingIndex, List<String> symbols,
			Map<Integer, SubstitutionString> words, Map<Integer, Integer> positions) {
		return new WordSubstitutionString(startingIndex, symbols, words, positions);
	}

	@Override
	protected String delimiter() {
		return " ";
	}
}
