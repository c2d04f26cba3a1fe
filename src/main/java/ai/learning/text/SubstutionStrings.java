/*
 * Builds SubstitutionString instances from text: a phrase that StringUtils.isPureEnglish accepts
 * becomes a WordSubstitutionString, and any other phrase a SymbolSubstitutionString. The
 * substitution variants then replace dictionary matches with integer UIDs, longest first, using
 * either a plain map or an AiTextDictionary. Entry points without a starting index place the
 * string at global index 0. getDimensions reports the lengths that a set of such strings needs.
 */
package ai.learning.text;

import ai.index.AiTextDictionary;
import ai.utils.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SubstutionStrings {
	
	/**
	 * Private constructor: only static methods are offered.
	 */
	private SubstutionStrings(){}
	
	public static SubstitutionString parseText(String phrase){
		SubstitutionString result = null;
		
		if(!StringUtils.isPureEnglish(phrase)){
			result = parseSymbols(phrase);
		}else{
			result = parseWords(phrase);
		}
		
		return result;
	}
	
	public static SubstitutionString parseSymbols(String phrase){
		return parseSymbols(0, phrase);
	}
	
	public static SubstitutionString parseWords(String phrase){
		return parseWords(0, phrase);
	}

	public static SubstitutionString parseTextRaw(String phrase){
		SubstitutionString result = null;

		if(!StringUtils.isPureEnglish(phrase)){
			result = parseSymbolsRaw(phrase);
		}else{
			result = parseWordsRaw(phrase);
		}

		return result;
	}

	public static SubstitutionString parseSymbolsRaw(String phrase){
		return parseSymbolsRaw(0, phrase);
	}

	public static SubstitutionString parseWordsRaw(String phrase){
		return parseWordsRaw(0, phrase);
	}
	
	public static SubstitutionString parseWords(int startingIndex, String phrase){
		throw new UnsupportedOperationException("Not Implemented");
	}
	
	public static SubstitutionString parseSymbols(int startingIndex, String phrase){
		throw new UnsupportedOperationException("Not Implemented");
	}
	
	/**
	 * The starting index is the string's global position, which the overlap and containment checks
	 * compare against other strings.
	 */
	public static SubstitutionString parseTextRaw(int startingIndex, String phrase){
		SubstitutionString result = null;
		
		if(!StringUtils.isPureEnglish(phrase)){
			result = parseSymbolsRaw(startingIndex, phrase);
		}else{
			result = parseWordsRaw(startingIndex, phrase);
		}
		
		return result;
	}

	private static SubstitutionString parseSymbolsRaw(int startingIndex, String phrase){
		// Raw parsing passes two new empty maps and no dictionary, so nothing is substituted at
		// this stage.
		return new SymbolSubstitutionString(startingIndex, phrase, new HashMap<>(), new HashMap<>());
	}
	
	private static SubstitutionString parseWordsRaw(int startingIndex, String phrase){
		return new WordSubstitutionString(startingIndex, phrase, new HashMap<>(), new HashMap<>());
	}
	
	public static SubstitutionString parseTextWithSubstitution(int startingIndex, String phrase, Map<String,Integer> dictionary){
		SubstitutionString result = null;
		
		if(!StringUtils.isPureEnglish(phrase)){
			result = parseSymbolsWithSubstitution(startingIndex, phrase, dictionary);
		}else{
			result = parseWordsWithSubstitution(startingIndex, phrase, dictionary);
		}
		
		return result;
	}
	
	private static SubstitutionString parseSymbolsWithSubstitution(int startingIndex, String phrase, Map<String,Integer> dictionary){
		// Parse first, then substitute: the raw string fixes the positions that the greedy pass
		// works on.
		SubstitutionString result = parseSymbolsRaw(startingIndex, phrase);
		return substituteWords(result, dictionary);
	}
	
	private static SubstitutionString parseWordsWithSubstitution(int startingIndex, String phrase, Map<String,Integer> dictionary){
		SubstitutionString result = parseWordsRaw(startingIndex, phrase);
		return substituteWords(result, dictionary);
	}
	
	public static SubstitutionString parseTextWithSubstitution(int startingIndex, String phrase, AiTextDictionary dictionary){
		SubstitutionString result = null;
		
		if(!StringUtils.isPureEnglish(phrase)){
			result = parseSymbolsWithSubstitution(startingIndex, phrase, dictionary);
		}else{
			result = parseWordsWithSubstitution(startingIndex, phrase, dictionary);
		}
		
		return result;
	}
	
	private static SubstitutionString parseSymbolsWithSubstitution(int startingIndex, String phrase, AiTextDictionary dictionary){
		SubstitutionString result = parseSymbolsRaw(startingIndex, phrase);
		return substituteWords(result, dictionary);
	}
	
	private static SubstitutionString parseWordsWithSubstitution(int startingIndex, String phrase, AiTextDictionary dictionary){
		SubstitutionString result = parseWordsRaw(startingIndex, phrase);
		return substituteWords(result, dictionary);
	}
	
	public static SubstitutionString parseTextWithSubstitution(String phrase, Map<String,Integer> dictionary){
		SubstitutionString result = null;
		
		if(!StringUtils.isPureEnglish(phrase)){
			result = parseSymbolsWithSubstitution(phrase, dictionary);
		}else{
			result = parseWordsWithSubstitution(phrase, dictionary);
		}

		return result;
	}
	
	private static SubstitutionString parseSymbolsWithSubstitution(String phrase, Map<String,Integer> dictionary){
		return parseSymbolsWithSubstitution(0, phrase, dictionary);
	}
	
	private static SubstitutionString parseWordsWithSubstitution(String phrase, Map<String,Integer> dictionary){
		return parseWordsWithSubstitution(0, phrase, dictionary);
	}
	
	public static SubstitutionString parseTextWithSubstitution(String phrase, AiTextDictionary dictionary){
		SubstitutionString result = null;
		
		if(!StringUtils.isPureEnglish(phrase)){
			result = parseSymbolsWithSubstitution(phrase, dictionary);
		}else{
			result = parseWordsWithSubstitution(phrase, dictionary);
		}

		return result;
	}
	
	private static SubstitutionString parseSymbolsWithSubstitution(String phrase, AiTextDictionary dictionary){
		return parseSymbolsWithSubstitution(0, phrase, dictionary);
	}
	
	private static SubstitutionString parseWordsWithSubstitution(String phrase, AiTextDictionary dictionary){
		return parseWordsWithSubstitution(0, phrase, dictionary);
	}
	
	/**
	 * Greedy substitution: the longest shingles found in the dictionary are replaced first.
	 */
	public static SubstitutionString substituteWords(SubstitutionString shingle, 
			Map<String,Integer> dictionary){
		// The scan starts from the longest shingle, the whole string. In a 36-symbol string whose
		// dictionary holds both a run of 8 and a run of 5 inside it, lengths 36 down to 9 find
		// nothing and length 8 matches first, so the longer match wins over the run of 5 inside
		// it.
		int shingleLength = shingle.length();
		
		while(shingleLength>0){
			boolean reduceShingleLength = true;
			
			for(SubstitutionString k: shingle.kshingles(shingleLength)){
				// Shingles that are already a single substituted position (see isDictionaryWord)
				// are skipped, so a UID is not replaced again.
				if(!k.isDictionaryWord() && dictionary.containsKey(k.toFullString())){
					// kshingles keep global indices, so the offset is taken relative to the outer
					// string: an outer string starting at 10 and a match at 13 of length 4 give
					// start 3 and end 7.
					int start = k.getGlobalStartingIndex() - shingle.getGlobalStartingIndex();
					int end = start + k.length();
					// After one replacement the length is reset to the new length and the for loop
					// is left, since the old shingle list no longer fits the changed string.
					shingle = shingle.substitute(start, end, dictionary.get(k.toFullString()));
					
					reduceShingleLength = false;
					shingleLength = shingle.length();
					
					break;
				}
			}
			
			// Only when no shingle of this length matches does the search drop by one; the loop
			// ends after length 1 is scanned without a match.
			if(reduceShingleLength)
				--shingleLength;
		}
		
		return shingle;
	}
	
	/**
	 * Greedy substitution: the longest shingles found in the dictionary are replaced first,
	 * with the shingles of each length looked up in one batch.
	 */
	public static SubstitutionString substituteWords(SubstitutionString shingle, 
			AiTextDictionary dictionary){
		int shingleLength = shingle.length();
		
		while(shingleLength>0){
			boolean reduceShingleLength = true;
			// The shingles and their batch lookup are rebuilt each round, because the string
			// changes after every replacement.
			Collection<SubstitutionString> shingles = shingle.kshingles(shingleLength);
			Set<String> lookupStrs = substitutedString2String(shingles);
			// One dictionary call per length instead of one per shingle; shingles absent from the
			// answer stay unmatched.
			Map<String,Integer> localTranslate = dictionary.batchDictIDLookup(lookupStrs);
			
			for(SubstitutionString k: shingles){
				if(k.isDictionaryWord())
					continue;
				
				// -1 marks no match; a shingle whose full string is missing from localTranslate
				// keeps it and is passed over.
				int uid = -1;
				
				if(localTranslate.containsKey(k.toFullString()))
					uid = localTranslate.get(k.toFullString());
				
				if(uid!=-1){
					int start = k.getGlobalStartingIndex() - shingle.getGlobalStartingIndex();
					int end = start + k.length();
					shingle = shingle.substitute(start, end, uid);
					
					reduceShingleLength = false;
					shingleLength = shingle.length();
					
					break;
				}
			}
			
			if(reduceShingleLength)
				--shingleLength;
		}
		
		return shingle;
	}
	
	
	
	/**
	 * Automatic dimension determination based on the specific strings.
	 *   
	 * Dimension 1: added if any string is a dictionary word
	 * Dimension N: the length of each substitution string
	 */
	public static Collection<Integer> getDimensions(Collection<SubstitutionString> strs){
		Set<Integer> result = new HashSet<>();
		
		for(SubstitutionString s:strs){
			
			// A dictionary word adds dimension 1 besides its own length; the set drops repeats, so
			// lengths 1, 4 and 4 give {1, 4}.
			if(s.isDictionaryWord())
				result.add(1);
			
			result.add(s.length());
		}
		
		
		return result;
	}
	

	private static Set<String> substitutedString2String(final Collection<SubstitutionString> strings){
		// A set, so shingles with the same full string are looked up once.
		Set<String> result = new HashSet<>();
		for(SubstitutionString s: strings){
			result.add(s.toFullString());
		}
		return result;
	}
	
	/**
	 * Demo of the map-based greedy pass: the symbol dictionary holds both thequick and quick, so
	 * the longer entry is tried first; the word demo uses space-separated keys for space-separated
	 * input.
	 */
	public static void main(String[] argv){
		Map<String,Integer> dictionary = new HashMap<>();
		dictionary.put("quick", 1);
		dictionary.put("brown", 2);
		dictionary.put("dog", 3);
		dictionary.put("jumped", 4);
		dictionary.put("thequick", 5);
		
		String testStr = "thequickbrownfoxjumpedoverthelazydog";
		SubstitutionString result = parseSymbolsWithSubstitution(testStr, dictionary);
		System.out.println(result.toUIDString());
		System.out.println(result.toFullString());
		
		dictionary = new HashMap<>();
		dictionary.put("q u i c k", 1);
		dictionary.put("b r o w n", 2);
		dictionary.put("d o g", 3);
		dictionary.put("j u m p e d", 4);
		
		testStr = "t h e q u i c k b r o w n f o x j u m p e d o v e r t h e l a z y d o g";
		result = parseWordsWithSubstitution(testStr, dictionary);
		System.out.println(result.toUIDString());
		System.out.println(result.toFullString());
		
	}

}
