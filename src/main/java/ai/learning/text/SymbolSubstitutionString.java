package ai.learning.text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A substitution string with one symbol per character, joined by "".
 * 
 * A substituted position holds the symbol "(uid)"; the positions map it to the uid,
 * and the words map the uid to the text it replaced.
 */
public class SymbolSubstitutionString extends BaseKShingle {

	private static final long serialVersionUID = 4110934711602151338L;

	private final List<String> symbols;
	private final Map<Integer, SubstitutionString> words;	// uid -> substituted text
	private final Map<Integer, Integer> positions;			// position -> uid

	public SymbolSubstitutionString(int startingIndex, String phrase,
			Map<Integer, SubstitutionString> words, Map<Integer, Integer> positions) {
		this(startingIndex, toSymbols(phrase), words, positions);
	}

	private static List<String> toSymbols(String phrase) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < phrase.length(); i++) {
			result.add(String.valueOf(phrase.charAt(i)));
		}
		return result;
	}

	protected SymbolSubstitutionString(int startingIndex, List<String> symbols,
			Map<Integer, SubstitutionString> words, Map<Integer, Integer> positions) {
		super(startingIndex);
		this.symbols = new ArrayList<>(symbols);
		this.words = new HashMap<>(words);
		this.positions = new HashMap<>(positions);
	}

	/** a string of the same kind */
	protected SymbolSubstitutionString create(int startingIndex, List<String> symbols,
			Map<Integer, SubstitutionString> words, Map<Integer, Integer> positions) {
		return new SymbolSubstitutionString(startingIndex, symbols, words, positions);
	}

	protected String delimiter() {
		return "";
	}

	@Override
	public int length() {
		return symbols.size();
	}

	@Override
	public int fullLength() {
		int result = symbols.size() - positions.size();
		for (int uid : positions.values())
			result += words.get(uid).fullLength();
		return result;
	}

	@Override
	public String symbolAt(int index) {
		return symbols.get(index);
	}

	@Override
	public String fullSymbolAt(int index) {
		Integer uid = positions.get(index);
		return uid == null ? symbols.get(index) : words.get(uid).toFullString();
	}

	@Override
	public SubstitutionString subShingle(int start, int end) {
		Map<Integer, Integer> subPositions = new HashMap<>();
		Map<Integer, SubstitutionString> subWords = new HashMap<>();
		for (Map.Entry<Integer, Integer> e : positions.entrySet()) {
			if (e.getKey() >= start && e.getKey() < end) {
				subPositions.put(e.getKey() - start, e.getValue());
				subWords.put(e.getValue(), words.get(e.getValue()));
			}
		}
		return create(getGlobalStartingIndex() + start, symbols.subList(start, end), subWords, subPositions);
	}

	/**
	 * Replaces the symbols [start, end) by one symbol carrying the replacement id;
	 * substitutions inside the range go into the new word.
	 */
	@Override
	public SubstitutionString substitute(int start, int end, int replacement) {
		List<String> newSymbols = new ArrayList<>(symbols.subList(0, start));
		newSymbols.add("(" + replacement + ")");
		newSymbols.addAll(symbols.subList(end, symbols.size()));

		Map<Integer, Integer> newPositions = new HashMap<>();
		Map<Integer, SubstitutionString> newWords = new HashMap<>();
		for (Map.Entry<Integer, Integer> e : positions.entrySet()) {
			int p = e.getKey();
			if (p < start || p >= end) {
				newPositions.put(p < start ? p : p - (end - start) + 1, e.getValue());
				newWords.put(e.getValue(), words.get(e.getValue()));
			}
		}
		newPositions.put(start, replacement);
		newWords.put(replacement, subShingle(start, end));
		return create(getGlobalStartingIndex(), newSymbols, newWords, newPositions);
	}

	@Override
	public String toFullString() {
		return String.join(delimiter(), fullSymbols());
	}

	@Override
	public String toUIDString() {
		return String.join(delimiter(), symbols);
	}

	@Override
	public Map<Integer, SubstitutionString> getSubstitutionWords() {
		return words;
	}

	@Override
	public Map<Integer, Integer> getSubsitutionPositions() {
		return positions;
	}

	/**
	 * The same string with the texts of the given uids replaced.
	 */
	@Override
	public SubstitutionString changeOfSubstitution(Map<Integer, SubstitutionString> changes) {
		Map<Integer, SubstitutionString> newWords = new HashMap<>(words);
		for (Map.Entry<Integer, SubstitutionString> change : changes.entrySet()) {
			if (newWords.containsKey(change.getKey()))
				newWords.put(change.getKey(), change.getValue());
		}
		return create(getGlobalStartingIndex(), symbols, newWords, positions);
	}

	/**
	 * BaseKShingle compares the start and the length only; strings of other texts differ.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && toFullString().equals(((SubstitutionString) obj).toFullString());
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + toFullString().hashCode();
	}

	@Override
	public String toString() {
		return toUIDString();
	}
}
