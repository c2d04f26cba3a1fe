/*
 * Builds, weights, stores and looks up multi-word keywords, keeping one in-memory weight map per
 * word count (dimension) in static arrays that every instance shares. Weights arrive through
 * saveKeyToMap or mergeKeywords. finalizeKeywords scales each dimension's entries that pass a
 * per-dimension floor and merges them into one map sorted by descending weight, and
 * getSortedKeywords caches that map for saving to a KeywordsGraph or for string matching. The
 * lookupKeywords overloads find keywords in a list of LearningBean items. One approach asks
 * KeywordsDao for window weights and swaps matches for uid tokens; the other replaces matched text
 * in a rendered string with numbered placeholders.
 */
package ai.keywords;

import ai.dao.keywords.KeywordsDao;
import ai.dao.keywords.KeywordsGraph;
import ai.dao.learning.LearningDao;
import ai.learning.AiGlobalLrn;
import ai.learning.LearningBean;
import ai.utils.HashUtil;
import ai.utils.eigens.MapGraph;
import ai.utils.joins.BracketUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class KeywordsUtil<T> {
	
	// m=1 means to print DEBUG-1 info, also for 2,3,and 4
	private static boolean _DEBUG_1					= false;
	private static boolean _DEBUG_2					= false;
	private static boolean _DEBUG_3					= false;
	private static boolean _DEBUG_4					= false;
	
	static {
		// The flags are set once at class load, so changing AiGlobalLrn._DEBUG_LEVEL afterwards
		// does not change them.
		if(AiGlobalLrn._DEBUG_LEVEL>=4)
			_DEBUG_4	= true;
		if(AiGlobalLrn._DEBUG_LEVEL>=3)
			_DEBUG_3	= true;
		if(AiGlobalLrn._DEBUG_LEVEL>=2)
			_DEBUG_2	= true;
		if(AiGlobalLrn._DEBUG_LEVEL>=1)
			_DEBUG_1	= true;
	}
	

	private static final int _APPROACH_STORE = 2;
	private static final int _APPROACH_SORT = 2;

	public static final int MIN_KEYWORDS_LENGTH = 2;	// minimum number of words in a keyword
	
	/**
	 * Offset subtracted from the dimension in the weight multiplier; at dimension 14 or less the
	 * resulting factor is clamped to 1.
	 */
	protected static final int _SLIDE_WINDOW = 13;
	/**
	 * Size of every per-dimension array; a dimension is used directly as the index, so valid
	 * dimensions are 0 to 63.
	 */
	public static final int NUM_MATRIX_MAX = 64;
	/**
	 * Per dimension, mySum divided by the number of distinct keys in myKeywords, recomputed on
	 * each saveKeyToMap call.
	 */
	public static double[] myAverage = new double[NUM_MATRIX_MAX];	
	public static double[] mySum = new double[NUM_MATRIX_MAX];
	public static long[] myCount = new long[NUM_MATRIX_MAX];
	/**
	 * One shared weight map per dimension, keyed by keyword text; every slot gets an empty map at
	 * class load, so getKeywords normally returns these maps rather than reading the DAO.
	 */
	public static ConcurrentHashMap<String, Double>[] myKeywords = new ConcurrentHashMap[NUM_MATRIX_MAX];
	/**
	 * Filled by the first getSortedKeywords call and returned unchanged by later calls, whichever
	 * flag they pass.
	 */
	public static LinkedHashMap<String, Double> mySortedKeywords = null;
	
	/**
	 * DAOs shared by all instances and by the static methods.
	 */
	protected static KeywordsDao kdao	= new KeywordsDao();
	protected static LearningDao ldao	= new LearningDao();

	
	/**
	 * Articles and conjunctions that filterKeywords drops, but only from two-word keywords.
	 */
	protected static final String[] CONSTANT_WORDS = {"a", "an", "the", "this", "that", "and", "or"};
	
	/**
	 * Placeholder prefix: matched keywords become K0, K1 and so on in the two-argument
	 * lookupKeywords, and noPartsLeft splits text on it.
	 */
	public static final String FILL_PATTERN = "K";
	
	
	/**
	 * Delegates to the shared KeywordsDao and uses no instance state.
	 */
	public int getCount() throws SQLException {
		return kdao.getKeywordsTotalCount();
	}


	static {
		// Runs after the array initialisers above, so every slot exists before any method indexes
		// it.
		for(int i=0; i<NUM_MATRIX_MAX; i++) {
			mySum[i] = 0;
			myCount[i] = 0;
			myKeywords[i] = new ConcurrentHashMap<String, Double>();
		}
	}

	/**
	 * Reads the factor one slot past the dimension and doubles it, so a factor of 0.25 gives a
	 * threshold of 0.5; a dimension + 1 outside BracketUtil.myFactors throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static double getThreshHold(int dimension) {
		double result = 0.00;
		
		result = BracketUtil.myFactors[dimension+1];
		result *= 2;
		
		return result;
	}
	
	
	/**
	 * Returns null for a dimension below 1 without reading any map; otherwise returns the same map
	 * getKeywords gives.
	 */
	static ConcurrentHashMap<String, Double> initKeywords(int dimension) {
		ConcurrentHashMap<String, Double> result = null;
		
		if(dimension >= 1) {
			result = getKeywords(dimension);
		}
		return result;
	}
	
	
	public static String filterKeywords(String keyword) {
		String result = "";
		// Parentheses become spaces and whitespace runs collapse before the split, so '(The  Cat)'
		// yields the tokens the and cat.
		String[] tmpStr = keyword.toLowerCase().replaceAll("[\\(\\)]", " ").replaceAll("\\s{2,}", " ").trim().split(" ");
		
		// An empty or blank keyword splits into one empty token and comes back as an empty string.
		if(tmpStr.length != 1) {
			// Stop words are blanked only when exactly two tokens remain; longer keywords keep
			// them, so 'the big cat' is unchanged.
			if(tmpStr.length == 2) {
				for(int i=0; i<tmpStr.length; i++) {
					for(int j=0; j<CONSTANT_WORDS.length; j++) {
						if(tmpStr[i].equals(CONSTANT_WORDS[j]))
							tmpStr[i] = " ";
					}
					result += tmpStr[i] + " ";
				}

			}
			else {
				for(int i=0; i<tmpStr.length; i++) {		
					result += tmpStr[i] + " ";
				}
			}
		}
		else
			result += tmpStr[0];
		
		// Blanked tokens leave extra spaces that are collapsed here: 'the cat' builds '  cat ' and
		// ends as 'cat'.
		result = result.replaceAll("\\s{2,}", " ").trim();
		
		return result;
	}
	
	
	/**
	 * Hashes the normalised form, so keywords that differ only in case, parentheses or spacing get
	 * the same hash.
	 */
	public static long hashKeywords(String keywords) {
		return HashUtil.hash(filterKeywords(keywords));
	}
	
	
	public static ConcurrentHashMap<String, Double>[] getKeywords() {
		return myKeywords;
	}
	
	
	/**
	 * For a dimension below 64 with a non-null slot, returns the shared map itself, so callers
	 * that modify it change the cache. The DAO is queried only for a null slot, and its result is
	 * cached only when non-empty. Dimensions of 64 or more get a fresh empty map, and negative
	 * ones throw ArrayIndexOutOfBoundsException.
	 */
	public static ConcurrentHashMap<String, Double> getKeywords(int dimension) {
		ConcurrentHashMap<String, Double> result = new ConcurrentHashMap<String, Double>();
		
		if(_DEBUG_4)
			System.out.println("[DEBUG-4]Dimension @getKeywords() : " + dimension + " with MAX: "+ NUM_MATRIX_MAX);
		if(dimension < NUM_MATRIX_MAX) {
			if(myKeywords[dimension] != null) {
				result = myKeywords[dimension];
				return result;
			}
		}
		else
			return result;
		
		try {
			result = kdao.getKeywords(dimension);
			
			if(result != null && result.size() > 0) {
				myKeywords[dimension] = result;
			}
		} catch (Exception e) {
			// A DAO failure is printed, and the empty map created above is returned.
			e.printStackTrace();
		}
		
		return result;	
	}
	
	
	/**
	 * Returns the keywords sorted by weight, largest first.
	 * 
	 * When not initial, the stored keyword map is loaded and the weights of
	 * the current keywords are added to the keys it already contains.
	 * @param initial
	 * @return
	 */
	public static LinkedHashMap<String, Double> getSortedKeywords(boolean initial) {
		
		// Once built, the cached map is returned for both flag values, so a later call cannot
		// switch between the initial and merged forms.
		if(mySortedKeywords == null) {
			if(_DEBUG_4)
				System.out.println("[DEBUG-4]Current keywords map is NULL.");
			if(!initial) {
				if(_DEBUG_4)
					System.out.println("[DEBUG-4]Current keywords map is already INITIALIZED.");
				KeywordsGraph kg = new KeywordsGraph();
				Map<String, Double> oldSortedKeywords = kg.getKeyMap();
				Map<String, Double> newSortedKeywords = finalizeKeywords();
				mySortedKeywords = new LinkedHashMap<String, Double>();
				
				if(oldSortedKeywords != null && oldSortedKeywords.size() > 0)		
					mySortedKeywords.putAll(oldSortedKeywords);
					
				// Only keys already in the stored graph map gain weight; finalized keywords
				// missing from it are not added. Example: stored {a:2} and finalized {a:1, b:5}
				// give {a:3}.
				if(newSortedKeywords != null && newSortedKeywords.size() > 0) {
					Iterator<Entry<String, Double>> iter = newSortedKeywords.entrySet().iterator();
					while (iter.hasNext()) {
						Entry<String, Double> entry = iter.next();
						String key = entry.getKey();
						Double value = entry.getValue();
						if(mySortedKeywords.containsKey(key)) {
							Double newvalue = mySortedKeywords.get(key);
							newvalue += value;
							mySortedKeywords.put(key,  newvalue);
						}
					}
				}
				// putAll keeps the stored order, so the map is sorted again after its weights
				// change.
				mySortedKeywords = sortKeywords(mySortedKeywords);
			}
			else {
				if(_DEBUG_4)
					System.out.println("[DEBUG-4]Current keywords map is INITIALIZING.");
				mySortedKeywords = finalizeKeywords();
			}
		}
		
		return mySortedKeywords;
	}
	

	
	/**
	 * Collections.sort is stable, so entries with equal weight keep their input order; the
	 * LinkedHashMap then preserves the descending order for iteration.
	 */
	private static LinkedHashMap<String, Double> sortKeywords(Map<String, Double> tmpResult) {
		LinkedHashMap<String, Double> result = new LinkedHashMap<String, Double>();
		
		List<Entry<String, Double>> alist = new ArrayList<>(tmpResult.entrySet());
		
		Collections.sort(alist, new Comparator<Map.Entry<String, Double>>(){
			public int compare(Entry<String, Double> o1, Entry<String, Double> o2) {
				if(o1.getValue() > o2.getValue())
					return -1;
				else if(o1.getValue() < o2.getValue())
					return 1;
				else
					return 0;
			}
        });
		
        for(Entry<String, Double> entry : alist) {
        	result.put(entry.getKey(), entry.getValue());
		}
        
		return result;
	}

	
	/**
	 * Weights the keywords of one dimension and keys them by weight; keywords
	 * with the same weight are joined with ",".
	 * 
	 * @param dimension
	 * @return
	 */
	private static TreeMap<Double, String> sortKeywordsAsTree(int dimension) {
		TreeMap<Double, String> result = new TreeMap<Double, String>();
		
		Map<String, Double> tmpResult = getKeywords(dimension);
		if(_DEBUG_2)
			System.out.println("[DEBUG-2]Before sort, map size : " + tmpResult.size());
		
    	Iterator<Entry<String, Double>> iter = tmpResult.entrySet().iterator();
    	while (iter.hasNext()) {
			Entry<String, Double> entry = iter.next();
			String key = entry.getKey();
			Double value = entry.getValue();
    		
			// The floor is 1.99 divided by the word count: at dimension 3 a weight of 0.7 passes
			// (floor about 0.663) and becomes 0.7 * 2 = 1.4.
			if(value >= 1.99 / dimension) {
				int factorR = dimension - 1;
				int factorS = dimension - _SLIDE_WINDOW;
				// Clamped to 1 up to dimension 14, so on the tree path (dimensions 1 to 8) the
				// multiplier is just dimension - 1, which turns every dimension-1 weight into 0.
				if(factorS <= 1)
					factorS = 1;
				value = value * (factorR * factorS);
				// A TreeMap holds one entry per weight, so keywords with equal scaled weight share
				// one comma-joined value that finalizeKeywordsAsTree splits again.
				if(result.containsKey(value)) {
					key = key + "," + result.get(value);
				}
				result.put(value, key);
			}
			
		}

		if(_DEBUG_2)
			System.out.println("[DEBUG-2]After sort, map size : " + result.size());
        
		return result;
	}
	
	
	/**
	 * Sorts the dimension's entries by descending raw weight, then keeps and scales those at or
	 * above the floor. The multiplier is the same for every entry, so the order survives scaling.
	 * Example at dimension 20: floor 0.0995, multiplier 19 * 7 = 133, so 0.1 becomes 13.3.
	 */
	private static LinkedHashMap<String, Double> sortKeywordsAsCompa(int dimension) {
		LinkedHashMap<String, Double> result = new LinkedHashMap<String, Double>();
		
		Map<String, Double> tmpResult = getKeywords(dimension);
		if(_DEBUG_1)
			System.out.println("[DEBUG-2]Before sort, map size : " + tmpResult.size() + " with dimension : " + dimension);
		
		List<Entry<String, Double>> alist = new ArrayList<>(tmpResult.entrySet());
		
		Collections.sort(alist, new Comparator<Map.Entry<String, Double>>(){
			public int compare(Entry<String, Double> o1, Entry<String, Double> o2) {
				if(o1.getValue() > o2.getValue())
					return -1;
				else if(o1.getValue() < o2.getValue())
					return 1;
				else
					return 0;
			}
        });
		
		if(_DEBUG_3)
			System.out.println("[DEBUG-3]In sort, map size : " + alist.size() + " with dimension : " + dimension);
		
        for(Entry<String, Double> entry : alist) {
        	double value = entry.getValue();
        	
        	if(_DEBUG_3) {
        		String key = entry.getKey();
        		System.out.println("[DEBUG-3]In sort, key " + key + " : " + value * dimension);
        	}

			if(value >= 1.99 / dimension) {
				int factorR = dimension - 1;
				int factorS = dimension - _SLIDE_WINDOW;
				if(factorS <= 1)
					factorS = 1;
				value = value * (factorR * factorS);
	        	result.put(entry.getKey(), value);
			}
			
		}

		if(_DEBUG_1)
			System.out.println("[DEBUG-2]After sort, map size : " + result.size() + " with dimension : " + dimension);
        
		return result;
	}
	
	
	/**
	 * Walks dimensions from 63 down to 1, skipping slot 0, and collects them into one map: 63 to 9
	 * take the comparator path and 8 to 1 the tree path. The combined map is then sorted by
	 * descending weight.
	 */
	public static LinkedHashMap<String, Double> finalizeKeywords() {
		LinkedHashMap<String, Double> result = new LinkedHashMap<String, Double>();
		
		int len = myKeywords.length;
		for(int k=len-1; k>0; k--) {
			finalizeKeywords(k, result);
		}
		
		result	= sortKeywords(result);
		
		if(_DEBUG_2)
			System.out.println("[DEBUG-2]Finished sorting all keywords");

		return result;
	}
	
	
	/**
	 * The returned map is the same instance as the one passed in; both paths write into it.
	 */
	private static LinkedHashMap<String, Double> finalizeKeywords(int dimension, LinkedHashMap<String, Double> map) {
		LinkedHashMap<String, Double> result = null;
		
		if(_DEBUG_3)
			System.out.println("[DEBUG-3]map size @finalizeKeywords() : " + map.size() + " with dimension : " + dimension);
		
		if(dimension <= 8)
			result = finalizeKeywordsAsTree(dimension, map);
		else
			result = finalizeKeywordsAsCompa(dimension, map);

		return result;
	}
	
	
	/**
	 * Adds each scaled weight to any weight the key already has, so a key found in several small
	 * dimensions accumulates weight.
	 */
	private static LinkedHashMap<String, Double> finalizeKeywordsAsTree(int dimension, LinkedHashMap<String, Double> map) {
		LinkedHashMap<String, Double> result = map;
		
		TreeMap<Double, String> mtree = sortKeywordsAsTree(dimension);
		
		// Below is for Debug only
		if(_DEBUG_3)
			printSortedTree("[DEBUG-3]Sorted Keywords", mtree);
		
    	Iterator<Entry<Double, String>> iter = mtree.descendingMap().entrySet().iterator();
    	while (iter.hasNext()) {
    		Entry<Double, String> entry = iter.next();
    		Double value = entry.getKey();
    		String orgkey = entry.getValue();
    		String[] keys = orgkey.split(",");
    		for(String key : keys) {
    			double newvalue = value;
    			if(result.containsKey(key)) {
    				newvalue += result.get(key);
    			}
    			result.put(key, newvalue);
    		}
		}

		return result;
	}
	
	
	private static LinkedHashMap<String, Double> finalizeKeywordsAsCompa(int dimension, LinkedHashMap<String, Double> map) {
		LinkedHashMap<String, Double> result = map;
		
		LinkedHashMap<String, Double> mcompa = sortKeywordsAsCompa(dimension);
		
		// Below is for Debug only
		if(_DEBUG_3)
			printSortedLink("[DEBUG-3]Sorted Keywords", mcompa);
		
		// putAll replaces any existing weight for a key rather than adding to it, unlike the tree
		// path.
		result.putAll(mcompa);

		return result;
	}
	

	/**
	 * Asks LearningDao for frequencies at the dimension's threshold and stores them through
	 * saveKeywords, returning what the DAO gives back for each non-empty filtered keyword.
	 */
	public List<Integer> extractKeywords(int dimension) 
			throws SQLException {
		List<Integer> result = new ArrayList<Integer>();
		
		double threshold = getThreshHold(dimension);
		
		Map<String, Double> keywords = ldao.extractFrequencies(threshold, dimension);
		
		result = saveKeywords(keywords);
		
		return result;
	}	
	
	
	public List<List<LearningBean<T>>> lookupKeywords(List<LearningBean<T>> objectList) throws SQLException {
		List<List<LearningBean<T>>> result = new ArrayList<List<LearningBean<T>>>();
		
		int size = objectList.size();
		
		// The window spans the whole list, so steps is 0 and only one window is tried before the
		// three-argument overload takes over with shorter windows; lists shorter than
		// MIN_KEYWORDS_LENGTH yield an empty result.
		int dimension = size;
			
		if(size<MIN_KEYWORDS_LENGTH || dimension<MIN_KEYWORDS_LENGTH)
			return result;
				
		int steps = size - dimension;
		int myPos = -1;
		double myWeight = -1;
		
		for(int i=0; i<=steps; i++) {
			List<LearningBean<T>> repList = new ArrayList<LearningBean<T>>(dimension);
			for(int j=0; j<dimension; j++) {
				repList.add(objectList.get(i+j));
			}
			
			String repStr = objectList.get(0).listToString(repList);
			
			double weight = kdao.searchKeyword(repStr);

			if(weight>0 && weight>myWeight) {
				myWeight	= weight;
				myPos		= i;
			}
		}
		
		if(myWeight>0) {
			// subList is a view backed by objectList, so objectList must not be structurally
			// changed while the result is in use.
			List<LearningBean<T>> repList = objectList.subList(myPos, myPos+dimension);
			result.add(repList);
		
		
			List<LearningBean<T>> newList = replaceKeywords(objectList, repList);		
			result.addAll(lookupKeywords(newList, dimension, MIN_KEYWORDS_LENGTH));
		}
		else {
			// With no positive weight for the whole list, the search retries with windows one item
			// shorter.
			if(dimension > MIN_KEYWORDS_LENGTH)
				result.addAll(lookupKeywords(objectList, dimension-1, MIN_KEYWORDS_LENGTH));
		}

		return result;
	}
	
	
	/**
	 * Returns STR, the rendered list with matched keywords replaced by K0, K1 and so on, and KEY,
	 * each matched keyword with its occurrence count. A list shorter than dimension, or a
	 * dimension below 1, gives an empty STR and a null KEY.
	 */
	public Map<String, Object> lookupKeywords(List<LearningBean<T>> objectList, int dimension) {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Integer> resultKey = new ConcurrentHashMap<String, Integer>();
		
		int size = objectList.size();
		String repStr = "";
			
		if(size<dimension || dimension<1) {
			resultKey = null;
			result.put("STR", repStr);
			result.put("KEY", resultKey);
			return result;
		}
		
		repStr = objectList.get(0).listToString(objectList);
			
		if(_DEBUG_2)
			printKeywords("Keywords Map");
		
		// Keywords are tried in descending weight order, so a heavier keyword claims text before
		// lighter ones that overlap it. Example: 'a b c a b' with key 'a b' counts 2 and becomes
		// 'K0 c K0'.
		LinkedHashMap<String, Double> mlink = getSortedKeywords(false);
		Iterator<Entry<String, Double>> iter = mlink.entrySet().iterator();
		int keyIndex = 0;
		while (iter.hasNext()) {
			if(_DEBUG_2)
				printRepStr(repStr, dimension);
			int keyCount = 0;
			Entry<String, Double> entry = iter.next();
			String key = entry.getKey();
			Double value = entry.getValue();
			if(_DEBUG_2)
				System.out.println("In while(), Key : " + key + " with Count: " + value);
			// Matching uses raw substrings, so a key can match inside longer words, and
			// overlapping occurrences are counted.
			keyCount = countKey(key, repStr);
			if(keyCount>0) {
				resultKey.put(key, keyCount);
				// keyIndex advances only on a match, so placeholders are numbered consecutively.
				repStr = repStr.replace(key, FILL_PATTERN + (keyIndex++));
			}
			else {
				// If there is only some or a key available after replacing some keywords, we will not check this string anymore
				// NO Handable means the length of continuous normal words is less then the dimension
				
				if(noPartsLeft(repStr, dimension))
					break;
				
			}
			
		}
		
		result.put("STR", repStr);
		result.put("KEY", resultKey);
		return result;
	}
	

	/**
	 * Greedy search: at the current window size it picks the window with the largest positive DAO
	 * weight, the earliest on ties. It records that window, replaces its occurrences with a uid
	 * token and searches the new list again at the same size. When nothing matches, the size
	 * shrinks by one, down to minLength. Example: size 5 and dimension 4 tries windows at 0 and 1;
	 * a dimension above size makes steps negative, so no window is tried and the size shrinks.
	 */
	public List<List<LearningBean<T>>> lookupKeywords(List<LearningBean<T>> objectList, int dimension, int minLength) 
			throws SQLException {
		List<List<LearningBean<T>>> result = new ArrayList<List<LearningBean<T>>>();
		
		int size = objectList.size();
			
		if(size<minLength || dimension<minLength)
			return result;
				
		int steps = size - dimension;
		int myPos = -1;
		double myWeight = -1;
		
		for(int i=0; i<=steps; i++) {
			List<LearningBean<T>> repList = new ArrayList<LearningBean<T>>(dimension);
			for(int j=0; j<dimension; j++) {
				repList.add(objectList.get(i+j));
			}
			
			String repStr = objectList.get(0).listToString(repList);
			
			// One DAO query per window, so a pass costs size - dimension + 1 queries.
			double weight = kdao.searchKeyword(repStr);

			if(weight>0 && weight>myWeight) {
				myWeight	= weight;
				myPos		= i;
			}
		}
		
		if(myWeight>0) {
			List<LearningBean<T>> repList = objectList.subList(myPos, myPos+dimension);
			result.add(repList);
		
		
			List<LearningBean<T>> newList = replaceKeywords(objectList, repList);		
			result.addAll(lookupKeywords(newList, dimension, minLength));
		}
		else {
			if(dimension > minLength)
				result.addAll(lookupKeywords(objectList, dimension-1, minLength));
		}

		return result;
	}
	
	
	/**
	 * Compares items by their toString text and replaces the first match with the items built from
	 * '{uid}', then recurses on the remainder to replace later matches. Example: [a b c a b] with
	 * keyword [a b] and uid 7 gives the {7} items, c, and the {7} items again.
	 */
	public List<LearningBean<T>> replaceKeywords(List<LearningBean<T>> objectList, List<LearningBean<T>> keywords) 
			throws SQLException {
		List<LearningBean<T>> result = new ArrayList<LearningBean<T>>();
		
		boolean isMatch = false;
		
		if(objectList.size()>=1) {
			List<LearningBean<T>> prefixList = null;
			List<LearningBean<T>> middleList = null;
			List<LearningBean<T>> lastList  	= null;
			List<LearningBean<T>> suffixList = null;
			
			for(int i=0; i<=objectList.size() - keywords.size(); i++) {
				isMatch = true;
				
				for(int j=0; j<keywords.size(); j++) {
					String tmpStrT = objectList.get(i+j) + "";
        			String tmpStrK = keywords.get(j) + "";
					if(!tmpStrT.equals(tmpStrK)) {
        				isMatch = false;
        				break;
        			}
				}
				
				if(isMatch) {
					// prefixList is a view into objectList; its items are copied into result
					// below.
					prefixList = objectList.subList(0,i);
					
					middleList = new ArrayList<LearningBean<T>>();
					
					// The uid is fetched for each match, so each replacement issues a DAO call.
					int keywordUid = kdao.getKeywordUid(keywords.get(0).listToString(keywords));
					String uidText = "{" + keywordUid + "}";
		
					middleList.addAll(objectList.get(0).stringToList(uidText));
					
					lastList 	= objectList.subList(i+keywords.size(), objectList.size());
					
					if(lastList != null && lastList.size()>0)
						suffixList = replaceKeywords(lastList, keywords);
					if(prefixList != null)
						result.addAll(prefixList);
					if(middleList != null) {
						result.addAll(middleList);
					}
					if(suffixList != null)
						result.addAll(suffixList);
	
					break;
				}
			}
			
		}
		
		// If there is no sub-string can be replaced, we just return this as the parameter.
		if(result==null || result.size()==0) {
			// With no match, or an empty list, the argument list itself is returned, not a copy.
			result = objectList;
		}
		
		return result;
	}
	
	
	/**
	 * To merge keywords into the keywords of the dimension, and return the
	 * number of keys that were already present.
	 * 
	 * @param dimension
	 * @param tmpResult
	 * @return
	 */
	public static int mergeKeywords(int dimension, Map<String, Double> tmpResult) {
		int result = 0;
		
		// For dimensions below 64 this is the shared cached map, so merged weights update the
		// cache in place; higher dimensions merge into a map that is then discarded.
		Map<String, Double> rmap = getKeywords(dimension);
		
		if(_DEBUG_4)
			System.out.println("[DEBUG-4]tmpResult Size @mergeKeywords() : " + tmpResult.size() + " VS rmap Size : " + rmap.size() + " with dimension : " + dimension);
		Iterator<Entry<String, Double>> iter = tmpResult.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Double> entry = iter.next();
			String key = entry.getKey();
			Double value = entry.getValue();
			// Example: cache {x:1} merged with {x:2, y:3} becomes {x:3, y:3} and returns 1.
			if(rmap.containsKey(key)) {
				value += rmap.get(key);
				result++;
			}
			rmap.put(key, value);
		}	
		
		return result;
	}

	
	/**
	 * Builds or reuses the cached sorted keywords with the initial flag and hands them to a
	 * KeywordsGraph for the keyword map file; the returned count is always 0.
	 */
	public static int saveKeywords() {
		int result = 0;
		
		LinkedHashMap<String, Double> kmap = getSortedKeywords(true);
		
		KeywordsGraph kg = new KeywordsGraph(MapGraph.MAP_FILE_KEYWD);
		kg.setKeyMap(kmap);

		return result;
	}
	
	
	
	/**
	 * Each keyword is normalised first and skipped if nothing remains; the hash is taken from the
	 * normalised text, which hashKeywords normalises once more.
	 */
	public List<Integer> saveKeywords(Map<String, Double> keywords) throws SQLException {
		List<Integer> result = new ArrayList<Integer>();
		
		Iterator<Entry<String, Double>> iter = keywords.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Double> entry = iter.next();
			String keyword = entry.getKey();
			Double factor = entry.getValue();
			
			keyword = filterKeywords(keyword);
			
			if(keyword != null && keyword.length()>0) {
				long hashcode = hashKeywords(keyword);
				result.add(kdao.saveKeywords(keyword, factor, hashcode));
			}
		}
		
		return result;
	}

	
	/**
	 * Synchronized on the class, so two calls never run at once. The count rises only for new
	 * keys, so the average is total weight per distinct keyword: adding 'a b' 2.0, 'a b' 1.0 and
	 * 'c d' 3.0 gives sum 6, count 2 and average 3. The returned map is new and empty, and
	 * dimension must be 0 to 63.
	 */
	public static synchronized Map<String, Double> saveKeyToMap(String words, double factor, int dimension) {
		Map<String, Double> result = new ConcurrentHashMap<String, Double>();
		
		
		mySum[dimension] += factor;
		
		if(myKeywords[dimension].containsKey(words)) {
			factor += myKeywords[dimension].get(words);
			myKeywords[dimension].replace(words, factor);
		}
		else {
			myKeywords[dimension].put(words, factor);
			myCount[dimension]++;
		}
		
		myAverage[dimension] = mySum[dimension]/myCount[dimension];

		return result;
	}
	
	
	
	/**
	 * Each search restarts one character past the previous hit, so overlapping matches count: 'aa'
	 * in 'aaa' gives 2.
	 */
	private int countKey(String key, String s) {
		int result = 0;
		
		int p = s.indexOf(key);
		while(p>-1) {
			result++;
			p = s.indexOf(key, p+1);
		}

		return result;
	}
	
	
	/**
	 * Number of single-space-separated tokens, for example 3 for 'a b c'.
	 */
	public static int countKey(String key) {
		return key.split(" ").length;
	}
	
	
	/**
	 * Splits around placeholders such as K, K0 and K12, and returns false as soon as one remaining
	 * stretch holds at least dimension space-separated words. Example: 'K0 x y K1 z' at dimension
	 * 2 has the stretch 'x y', so it returns false.
	 */
	public static boolean noPartsLeft(String repStr, int dimension) {
		boolean noParts = true;
		
		String[] tmpStrs = repStr.split(FILL_PATTERN+"[0-9]*");
		
		for(String str : tmpStrs) {
			String[] subStrs = str.trim().split(" ");
			if(subStrs.length>=dimension) {
				noParts = false;
				break;
			}
		}
		
		return noParts;
	}

	
	
	/**
	 * Prints every dimension's map, including empty ones, with a size line before each.
	 */
	protected void printKeywords(String title) {
		
		System.out.println("-----------Keywords StarT---[" + title + " with Size: " + myKeywords.length + "]--------- ");
		for(ConcurrentHashMap<String, Double> keywords : myKeywords) {
			System.out.println("---Size : " + keywords.size());
			Iterator<Entry<String, Double>> iter = keywords.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Double> entry = iter.next();
				String key = entry.getKey();
				double count = entry.getValue();
				System.out.println("Key : " + key + " ---Count : " + count);
			}
		}
		System.out.println("-----------Keywords  StoP---[" + title + " with Size: " + myKeywords.length + "]---------\n");
	}
	

	
	/**
	 * Prints the entries in the map's own iteration order, which for the sorted maps is descending
	 * weight.
	 */
	protected static void printSortedLink(String title, Map<String, Double> map) {
		System.out.println("-----------Sorted StarT---[" + title + " with Size: " + map.size() + "]--------- ");
		Iterator<Entry<String, Double>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
		Entry<String, Double> entry = iter.next();
			String key = entry.getKey();
			double count = entry.getValue();
			System.out.println("Sorted Key : " + key + " ---Count : " + count);
		}		
		System.out.println("-----------Sorted  StoP---[" + title + " with Size: " + map.size() + "]---------\n");
	}
	
	
	/**
	 * Prints a weight-keyed tree with the joined keyword text as the key and its weight as the
	 * count, in ascending weight order.
	 */
	protected static void printSortedTree(String title, Map<Double, String> map) {
		System.out.println("-----------Sorted StarT---[" + title + " with Size: " + map.size() + "]--------- ");
		Iterator<Entry<Double, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<Double, String> entry = iter.next();
			String key = entry.getValue();
			double count = entry.getKey();
			System.out.println("Sorted Key : " + key + " ---Count : " + count);
		}		
		System.out.println("-----------Sorted  StoP---[" + title + " with Size: " + map.size() + "]---------\n");
	}
	
	
	/**
	 * Counts tokens exactly equal to the bare prefix and clears noParts when any token has at
	 * least dimension characters, then prints the negated flag under 'No Handle Anymore'.
	 */
	protected static void printRepStr(String repStr, int dimension) {
		boolean noParts = true;

		String[] tmpStrs = repStr.split(" ");

		int len = tmpStrs.length;
		int pCount = 0;
		for(String str : tmpStrs) {
			if(str.equals(FILL_PATTERN))
				pCount++;
			if(str.length()>=dimension)
				noParts = false;
		}
		String resultStr = "Length : " + len;
		resultStr += " -- K Count : " + pCount;
		resultStr += " --  No Handle Anymore : " + !noParts;
		resultStr += " -- " + repStr;
		System.out.println(resultStr);
	}
	
	

	/**
	 * Runs noPartsLeft on a fixed token string at dimension 9 and discards the result, so it
	 * prints nothing.
	 */
	public static void main(String[] args) throws Exception {
		String repStr = "359803 X7 X7 360886 360886 360886 360886 360886 361972 361972 361972 X10 364155 365251 371899 371899 X72 373019 374142 374142 355503 355503 X1 354436 354436 X15 357646 357646 358723 358723 358723 359803 359803 359803 359803 359803 X7 360886 360886 360886 X14 361972 363062 X10 365251 365251 365251 366351 366351 366351 X49 368560 368560 368560 369670 369670 369670 370783 370783 370783 371899 371899 371899 X72 374142 374142 374142 374142 375268 375268 375268 375268 375268 376398 376398 376398 376398 376398 375268 375268 374142 373019 370783 369670 367454 365251 364155 361972 360886 359803 358723 358723 357646 357646 357646 357646 356573 356573 356573 357646 X17 357646 357646 357646 359803 360886 361972 X5 X22 X85 366351 366351 367454 367454 366351 367454 367454 367454 368560 368560 368560 368560 X67 370783";

		noPartsLeft(repStr, 9);
	}


}
