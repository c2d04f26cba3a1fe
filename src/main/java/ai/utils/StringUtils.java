package ai.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers: language runs, bracket encodings and patterns.
 * 
 * An encoding is a bracket string, e.g. (12)((3)(4)); a pattern is an encoding
 * whose leaves are the positions (1)...(n).
 */
public final class StringUtils {

	private static final Pattern LEAF = Pattern.compile("\\((\\d+)\\)");

	private StringUtils() {
	}

	/**
	 * CJK-like characters are parsed one symbol per character, all others word by word.
	 */
	private static boolean isCJK(int codePoint) {
		Character.UnicodeScript script = Character.UnicodeScript.of(codePoint);
		return script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
				|| script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL;
	}

	public static boolean isPureEnglish(String text) {
		for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
			if (isCJK(text.codePointAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Splits the text into runs of CJK and non-CJK characters, in order.
	 * Blanks and punctuation stay in the non-CJK runs.
	 */
	public static List<String> splitByLang(String text) {
		List<String> result = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
			if (i > start && isCJK(text.codePointAt(i)) != isCJK(text.codePointAt(start))) {
				result.add(text.substring(start, i));
				start = i;
			}
		}
		if (start < text.length())
			result.add(text.substring(start));
		return result;
	}

	/**
	 * The text of an encoding: its leaves in order, words of non-CJK leaves joined
	 * by a blank, CJK ones joined directly. "(123)" gives "123".
	 */
	public static String toPlainText(String encoding) {
		StringBuilder result = new StringBuilder();
		for (String leaf : encoding.split("[()]+")) {
			leaf = leaf.trim();
			if (leaf.isEmpty())
				continue;
			if (result.length() > 0 && isPureEnglish(leaf)
					&& isPureEnglish(result.substring(result.length() - 1)))
				result.append(' ');
			result.append(leaf);
		}
		return result.toString();
	}

	/**
	 * The parts to search for: punctuation becomes a blank, blanks are collapsed,
	 * and empty parts are dropped.
	 */
	public static List<String> toSearchText(List<String> parts) {
		List<String> result = new ArrayList<>();
		for (String part : parts) {
			String text = part.replaceAll("\\p{P}+", " ").replaceAll("\\s+", " ").trim();
			if (!text.isEmpty())
				result.add(text);
		}
		return result;
	}

	/**
	 * Mode bits: 1 removes markup tags, 2 removes punctuation and symbols
	 * (brackets included); blanks are collapsed in any mode.
	 */
	public static String toPureText(String text, int mode) {
		if ((mode & 1) != 0)
			text = text.replaceAll("<[^>]*>", " ");
		if ((mode & 2) != 0)
			text = text.replaceAll("[\\p{P}\\p{S}]+", " ");
		return text.replaceAll("\\s+", " ").trim();
	}

	/**
	 * Splits a sentence at its punctuation into short phrases.
	 */
	public static Collection<String> toShortPhrase(String sentence) {
		List<String> result = new ArrayList<>();
		for (String phrase : sentence.split("\\p{P}+")) {
			phrase = phrase.trim();
			if (!phrase.isEmpty())
				result.add(phrase);
		}
		return result;
	}

	/**
	 * A full-text search key: every leaf of the encoding becomes a required term,
	 * "(12)((3)(4))" gives "+12 +3 +4". With distinct, repeated terms appear once.
	 */
	public static String parenthese2Plus(String encoding, boolean distinct) {
		Collection<String> terms = distinct ? new LinkedHashSet<>() : new ArrayList<>();
		for (String term : encoding.split("[()\\s]+")) {
			if (!term.isEmpty())
				terms.add("+" + term);
		}
		return String.join(" ", terms);
	}

	public static int countMatches(String text, String sub) {
		return org.apache.commons.lang3.StringUtils.countMatches(text, sub);
	}

	/**
	 * The smallest bracket group of the pattern holding all leaves (p) of the positions;
	 * the whole pattern if no group does, "" if the pattern lacks one of them.
	 */
	public static String substring(String pattern, Set<Integer> positions) {
		if (!leaves(pattern).containsAll(positions))
			return "";
		String result = pattern;
		for (int i = 0; i < pattern.length(); i++) {
			if (pattern.charAt(i) != '(')
				continue;
			String group = pattern.substring(i, closing(pattern, i) + 1);
			if (group.length() < result.length() && leaves(group).containsAll(positions))
				result = group;
		}
		return result;
	}

	/**
	 * Keeps only the leaves (p) of the positions; groups left empty are dropped,
	 * and a group holding a single group is unwrapped.
	 */
	public static String keepwith(String pattern, Set<Integer> positions) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			if (pattern.charAt(i) != '(')
				continue;
			int end = closing(pattern, i);
			Matcher leaf = LEAF.matcher(pattern.substring(i, end + 1));
			if (leaf.matches()) {
				if (positions.contains(Integer.valueOf(leaf.group(1))))
					result.append(leaf.group());
			} else {
				String inner = keepwith(pattern.substring(i + 1, end), positions);
				if (!inner.isEmpty() && closing(inner, 0) == inner.length() - 1)
					result.append(inner);
				else if (!inner.isEmpty())
					result.append('(').append(inner).append(')');
			}
			i = end;
		}
		return result.toString();
	}

	private static Set<Integer> leaves(String pattern) {
		Set<Integer> result = new LinkedHashSet<>();
		Matcher m = LEAF.matcher(pattern);
		while (m.find())
			result.add(Integer.valueOf(m.group(1)));
		return result;
	}

	// index of the bracket closing the one at open, or the last index if unbalanced
	private static int closing(String text, int open) {
		int depth = 0;
		for (int i = open; i < text.length(); i++) {
			if (text.charAt(i) == '(')
				depth++;
			else if (text.charAt(i) == ')' && --depth == 0)
				return i;
		}
		return text.length() - 1;
	}
}
