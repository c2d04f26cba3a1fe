/*
 * Picks candidate terms from raw text: each input string is split by language, parsed into
 * substitution strings, and cut into shingles of lengths 1 to 12, where length-1 shingles are kept
 * only if they are dictionary words. A shingle's score is its corpus frequency from the frequency
 * table, floored at 1, times its occurrence count, summed over shingles with the same full string.
 * The shingles are merged into one map and split into groups of overlapping shingles. Each group
 * is cut down by the injected selector while its dictionary words are always kept, and filter()
 * runs these steps in that order.
 */
package ai.learning.select;

import ai.calc.select.Selector;
import ai.dao.asynchron.FrequencyTable;
import ai.index.AiTextDictionary;
import ai.keywords.SubstitutionUtil;
import ai.learning.AiGlobalLrn;
import ai.learning.mr.mapper.CalculateGroupMatrixMapper;
import ai.learning.parallel.FactorGraphContainer;
import ai.learning.text.SubstitutionString;
import ai.learning.text.SubstutionStrings;
import ai.mr.IContainer;
import ai.mr.IMapper;
import ai.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lombok.SneakyThrows;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class HighFreqWordSelector implements InputFilter<Collection<? extends Collection<SubstitutionString>>> {
	private static boolean _DEBUG_1 = false
			, _DEBUG_2 = false
			, _DEBUG_3 = false
			, _DEBUG_4 = false
			, _DEBUG_5 = false;
	static{
		// Levels are cumulative: a debug level of 3 turns on _DEBUG_1 through _DEBUG_3.
		if(AiGlobalLrn._DEBUG_LEVEL>=5)
			_DEBUG_5 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=4)
			_DEBUG_4 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=3)
			_DEBUG_3 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=2)
			_DEBUG_2 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=1)
			_DEBUG_1 = true;
	}
	
	
	
	/**
	 * The grouping strategy is fixed when the class loads; groupWord switches on it and falls back
	 * to DFS for any other value.
	 */
	private static final int _APPROACH_GROUP = AiGlobalLrn.GROUP_BY_DEFAULT;
	
	/**
	 * Passed to parseTextWithSubstitution for every text segment.
	 */
	private AiTextDictionary segmentDict;
	/**
	 * Looked up by a shingle's full string in getFrequencyMap.
	 */
	private FrequencyTable<Double> freqTable;
	/**
	 * Decides which (shingle, score) pairs survive within each group.
	 */
	private Selector<Pair<SubstitutionString, Double>> selector;
	
	public HighFreqWordSelector(AiTextDictionary segmentDict
			, FrequencyTable<Double> freqTable
			, Selector<Pair<SubstitutionString, Double>> selector ) {
		this.segmentDict = segmentDict;
		this.freqTable = freqTable;
		this.selector = selector;
	}

	/**
	 * 13 is an exclusive upper bound, so shingle lengths 1 to 12 are produced; keywordCount relies
	 * on the map holding exactly those keys.
	 */
	@Override
	public Collection<? extends Collection<SubstitutionString>> filter(Collection<String> input) {
		//1. get kshingle
		//shingles: key k (1..12) -> k-shingles of that length
		ConcurrentMap<Integer, ConcurrentMap<SubstitutionString, List<SubstitutionString>>> shingles = performKShingle(input, 13);
		
		//2. frequency (from corpus)
		Map<String, Double> freqMap = getFrequencyMap(shingles);
		
		//3. filter
		return filterKShingles(shingles, freqMap);
	}
	
	private ConcurrentMap<Integer, ConcurrentMap<SubstitutionString, List<SubstitutionString>>>
	performKShingle(Iterable<String> parts, int maxShingle) {
		ConcurrentMap<Integer, ConcurrentMap<SubstitutionString, List<SubstitutionString>>> shingles 
			= new ConcurrentHashMap<Integer, ConcurrentMap<SubstitutionString,List<SubstitutionString>>>();
		// One map is pre-created per length so keywordCount can get() each one without null
		// checks; the number of maps also sets the longest shingle length.
		for(int i=1; i<maxShingle; i++){
			shingles.put(i, new ConcurrentHashMap<SubstitutionString, List<SubstitutionString>>());
		}
		
		// Offsets keep running across segments and across inputs: segments of length 4 and 3 start
		// at 0 and 4, and the next one starts at 7.
		int startIndex = 0;
		for(String str : parts){
			for(String s : StringUtils.splitByLang(str)){
				SubstitutionString shingle = SubstutionStrings.parseTextWithSubstitution(startIndex, s, segmentDict);
				keywordCount(shingle, shingles);
				startIndex += shingle.length();
			}
		}
		return shingles;
	}
	/**
	 * Every occurrence is appended to its shingle's list, so a list's size is that shingle's
	 * occurrence count and repeated shingles share one key.
	 */
	private void keywordCount(SubstitutionString str,
			ConcurrentMap<Integer, ConcurrentMap<SubstitutionString, List<SubstitutionString>>> counter) {
		//1-shingle is special: only count those in the dictionary
		ConcurrentMap<SubstitutionString, List<SubstitutionString>> singleWords = counter.get(1);
		for(SubstitutionString k : str.kshingles(1)){
			if(k.isDictionaryWord()){
				// putIfAbsent leaves an existing list in place, so earlier occurrences are not
				// lost.
				if(!singleWords.containsKey(k))
					singleWords.putIfAbsent(k, new ArrayList<>());
				singleWords.get(k).add(k);
			}
		}
		// Lengths 2 up to the number of pre-created maps (12 when called from filter) take every
		// shingle, not only dictionary words.
		for(int i=2; i<=counter.size(); i++){
			List<SubstitutionString> shingles = str.kshingles(i);
			ConcurrentMap<SubstitutionString, List<SubstitutionString>> count = counter.get(i);
			for(SubstitutionString k : shingles){
				if(!count.containsKey(k))
					count.putIfAbsent(k, new ArrayList<>());
				count.get(k).add(k);
			}
		}
	}
	
	/**
	 * Scores by full string: a shingle seen 3 times whose table frequency is 0.5 scores max(0.5,
	 * 1) × 3 = 3.0, and distinct shingles sharing one full string add their scores together.
	 */
	private Map<String, Double> getFrequencyMap(ConcurrentMap<Integer, ConcurrentMap<SubstitutionString, List<SubstitutionString>>> shingles) {
		Map<String, Double> result = new HashMap<String, Double>();
		for(ConcurrentMap<SubstitutionString, List<SubstitutionString>> kshingle : shingles.values()){
			for(Map.Entry<SubstitutionString, List<SubstitutionString>> k : kshingle.entrySet()){
				String fullK = k.getKey().toFullString();
				Double current = result.get(fullK);
				if(current==null)
					current = 0.0;
				Double globalFreq = freqTable.getFrequency(fullK);
				// With the floor at 1, every shingle scores at least its own occurrence count,
				// even one the corpus barely knows.
				if(globalFreq < 1)
					globalFreq = 1.0;
				globalFreq *= k.getValue().size();
				result.put(fullK, current+globalFreq);
			}
		}
		return result;
	}
	
	/**
	 * Each group is filtered on its own, and the result holds one list per group in the grouping's
	 * order.
	 */
	private List<List<SubstitutionString>> filterKShingles(ConcurrentMap<Integer, ConcurrentMap<SubstitutionString, List<SubstitutionString>>> shingles, Map<String, Double> freqMap) {
		ConcurrentHashMap<SubstitutionString, List<SubstitutionString>> shingleMap = mergeKShingles(shingles);
		
		//1. divide into groups
		List<List<SubstitutionString>> groups = groupWord(shingleMap);
				
		List<List<SubstitutionString>> filteredGroups = new ArrayList<>();
		for(List<SubstitutionString> shinglesList : groups){
			//separate word in dictionary
			Set<SubstitutionString> dictShingles = new HashSet<SubstitutionString>();
			for(SubstitutionString k : shinglesList){
				if(k.isDictionaryWord()){
					dictShingles.add(k);
				}
			}
			//2. filter by frequency with the selector
			List<SubstitutionString> group = filterByFrequency(shinglesList, freqMap);
			// Removing and then re-adding them puts each dictionary word in the group exactly
			// once, at the end, whether or not the selector kept it.
			group.removeAll(dictShingles);
			group.addAll(dictShingles);
			filteredGroups.add(group);
		}
		return filteredGroups;
	}


	/**
	 * Shingles missing from freqMap score 0; the result follows the selector's order and drops the
	 * scores.
	 */
	private List<SubstitutionString> filterByFrequency(List<SubstitutionString> src,
			Map<String, Double> freqMap) {
		List<Pair<SubstitutionString, Double>> freqList = new ArrayList<>();
		for(SubstitutionString k : src){
			Double freq = freqMap.get(k.toFullString());
			if(freq==null)
				freq = 0d;
			freqList.add(new ImmutablePair<SubstitutionString, Double>(k, freq));
		}
		freqList = new ArrayList<>(this.selector.select(freqList));
		List<SubstitutionString> result = new ArrayList<SubstitutionString>();
		for(Pair<SubstitutionString, Double> p : freqList){
			result.add(p.getLeft());
		}
		return result;
	}

	
	private List<List<SubstitutionString>> groupWord(ConcurrentHashMap<SubstitutionString, List<SubstitutionString>> shingleMap) {
		//divide into groups
		List<List<SubstitutionString>> groups = null;
		
		switch(_APPROACH_GROUP){
		case AiGlobalLrn.GROUP_BY_DFS:
			groups = groupWordDFS(shingleMap);
			break;
		case AiGlobalLrn.GROUP_BY_BFS:
			groups = groupWordBFS(shingleMap);
			break;
		case AiGlobalLrn.GROUP_BY_MR:
			groups = groupWordMR(shingleMap);
			break;
		default:
			groups = groupWordDFS(shingleMap);
		}
		return groups;
	}

	
	/**
	 * Builds connected components of the overlap relation: each shingle not yet grouped seeds
	 * getShingleGroup, and doneSet stops any member from seeding a second group.
	 */
	private List<List<SubstitutionString>> groupWordDFS(ConcurrentHashMap<SubstitutionString, List<SubstitutionString>> shingleMap) {
		List<List<SubstitutionString>> groups = new ArrayList<List<SubstitutionString>>();
		
		Set<SubstitutionString> doneSet = new HashSet<SubstitutionString>();

		List<SubstitutionString> shingles = new ArrayList<SubstitutionString>(shingleMap.keySet());
		
		for(int i=0; i<shingles.size(); i++){
			SubstitutionString s = shingles.get(i);
			if(doneSet.contains(s)) continue;
			Set<SubstitutionString> group = new HashSet<SubstitutionString>();
			getShingleGroup(s, group, shingleMap);
			if(group.size()>0){
				groups.add(new ArrayList<>(group));
				doneSet.addAll(group);
			}
		}
		return groups;
	}
	/**
	 * Recursive walk: adds s, then recurses into every shingle not yet in the group that overlaps
	 * s, so overlap is followed transitively (links a–b and b–c put a, b and c together).
	 */
	private void getShingleGroup(SubstitutionString s
					, Set<SubstitutionString> group
					, ConcurrentHashMap<SubstitutionString, List<SubstitutionString>> shingleMap) {
		group.add(s);
		List<SubstitutionString> shingles = new ArrayList<SubstitutionString>(shingleMap.keySet());
		for(int j=0; j<shingles.size(); j++){
			SubstitutionString s2 = shingles.get(j);
			if(group.contains(s2)) continue;
			
			if(isShingleOverlap(s, s2, shingleMap)){
				getShingleGroup(s2, group, shingleMap);
			}
		}
	}
	
	/**
	 * Unlike DFS, collects only later shingles that overlap the seed s1 directly, so a shingle
	 * that overlaps a member but not s1 lands in a later group; taken shingles are tracked by list
	 * position.
	 */
	@Deprecated
	private List<List<SubstitutionString>> groupWordBFS(ConcurrentHashMap<SubstitutionString, List<SubstitutionString>> shingleMap) {
		List<List<SubstitutionString>> groups = new ArrayList<List<SubstitutionString>>();
		
		Set<Integer> doneSet = new HashSet<Integer>();

		List<SubstitutionString> shingles = new ArrayList<SubstitutionString>(shingleMap.keySet());
		
		for(int i=0; i<shingles.size(); i++){
			if(doneSet.contains(i)) continue;
			SubstitutionString s1 = shingles.get(i);
			List<SubstitutionString> group = new ArrayList<SubstitutionString>();
			group.add(s1);
			for(int j=i+1; j<shingles.size(); j++){
				if(doneSet.contains(j)) continue;

				SubstitutionString s2 = shingles.get(j);
				if(isShingleOverlap(s1, s2, shingleMap)){
					group.add(s2);
					doneSet.add(j);
				}
			}
			groups.add(group);
		}
		return groups;
	}

	/**
	 * Groups overlapping shingles into connected components using an adjacency matrix.
	 */
	private List<List<SubstitutionString>> groupWordMR(ConcurrentHashMap<SubstitutionString, List<SubstitutionString>> shingleMap) {
		List<List<SubstitutionString>> groups = new ArrayList<List<SubstitutionString>>();
		int dimension = shingleMap.size();
		// mark flags rows that groupRow has visited, stGroup[i] holds the set row i belongs to,
		// and stList gathers each set once.
		int[] mark = new int[dimension];
		
		int[][] matrix = new int[dimension][dimension];
		
		Set<Integer>[] stGroup = new Set[dimension];
		Set<Set<Integer>> stList = new HashSet<Set<Integer>>();
		
		for(int i=0; i<dimension; i++){
			for(int j=0; j<dimension; j++){
				matrix[i][j] = 0;
			}
			mark[i] = 0;
			matrix[i][i] = 1;
			stGroup[i] = null;
		}
		
		// Row and column i stand for shingles.get(i), and this same list maps indices back to
		// shingles at the end. Below 512 shingles a pairwise loop fills the matrix; otherwise
		// mappers run in a container.
		List<SubstitutionString> shingles = new ArrayList<SubstitutionString>(shingleMap.keySet());
		
		//STEP 1:
		if(dimension<512)
			initMatrixList(shingles, matrix, shingleMap);
		else
			initMatrixMR(shingles, matrix, shingleMap);
		
		
		//STEP 2:
		for (int k = 0; k < dimension; k++) {
			// groupRow returns at once for rows already reached from an earlier row, so each
			// component is built from its first row.
			groupRow(k, dimension, mark, matrix, stGroup, stList);
		}
		
		//FINALLY:
		for (Set<Integer> st : stList) {
			List<SubstitutionString> group = new ArrayList<SubstitutionString>();
			
			for (int j : st) {
				SubstitutionString s = shingles.get(j);
				group.add(s);
			}
			if(group.size()>0)
				groups.add(group);
		}

		return groups;
	}

	/**
	 * Each unordered pair is checked once (j > i) and both cells are set, which keeps the matrix
	 * symmetric.
	 */
	private int[][] initMatrixList(List<SubstitutionString> shingles, int[][] matrix, ConcurrentHashMap<SubstitutionString, List<SubstitutionString>> shingleMap) {
		int dimension = shingles.size();
		for(int i=0; i<dimension; i++){
			SubstitutionString s1 = shingles.get(i);
			for(int j=i+1; j<dimension; j++){
				SubstitutionString s2 = shingles.get(j);
				if(isShingleOverlap(s1, s2, shingleMap)){
					matrix[i][j] = matrix[j][i] = 1;
				}
			}
		}
		return matrix;
	}
	
	@SneakyThrows
	private int[][] initMatrixMR(List<SubstitutionString> shingles, int[][] matrix, ConcurrentHashMap<SubstitutionString, List<SubstitutionString>> shingleMap) {
		int dimension = shingles.size();
		try (IContainer container = new FactorGraphContainer()){
			for(int i=0; i<dimension; i++){
				IMapper mapper = new CalculateGroupMatrixMapper();
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("INDEX_I", i);
				param.put("substitutionMap", shingleMap);
				param.put("MATRIX", matrix);
				param.put("substitutionCandidate", shingles);
				mapper.setParameters(param);
				container.registerMapper(mapper);
			}
			container.run();
		}
		return matrix;
	}

	/**
	 * Depth-first walk over the matrix: an unvisited row that has no set yet starts a new set in
	 * list, and each unvisited neighbour joins that set and is walked in turn. With links 0–1 and
	 * 1–2, groupRow(0) yields {0,1,2}, and later calls for rows 1 and 2 return at once because
	 * they are marked.
	 */
	private Set<Set<Integer>> groupRow(final int row, final int dimension, int[] mark, int[][] matrix, Set<Integer>[] group, Set<Set<Integer>> list) {
		if (mark[row] == 0) {
			mark[row] = 1;
			Set<Integer> st = group[row];
			if (st == null) {
				st = new HashSet<Integer>();
				group[row] = st;
				st.add(row);
				list.add(st);
			}
			for (int j = 0; j < dimension; j++) {
				if (row == j)
					continue;
				if (matrix[row][j] == 1 && mark[j] == 0) {
					st.add(j);
					group[j] = st;
					groupRow(j, dimension, mark, matrix, group, list);
				} else
					continue;
			}
		} else
			return list;
		return list;
	}

	/**
	 * Both shingles and the merged shingle map are handed to SubstitutionUtil.
	 */
	private boolean isShingleOverlap(SubstitutionString s1, SubstitutionString s2
			, Map<SubstitutionString, List<SubstitutionString>> shingleMap) {
		return SubstitutionUtil.isShingleOverlap(s1, s2, shingleMap);
	}
	/**
	 * Flattens the per-length maps into one, concatenating the occurrence lists when a key appears
	 * under more than one length.
	 */
	private ConcurrentHashMap<SubstitutionString, List<SubstitutionString>>
	mergeKShingles(ConcurrentMap<Integer, ConcurrentMap<SubstitutionString, List<SubstitutionString>>> shingles){
		ConcurrentHashMap<SubstitutionString, List<SubstitutionString>> result = new ConcurrentHashMap<SubstitutionString, List<SubstitutionString>>();
		for(Map.Entry<Integer, ConcurrentMap<SubstitutionString, List<SubstitutionString>>> e : shingles.entrySet()){
			// Prints the shingle count for each length at debug level 4 and above.
			if(_DEBUG_4){
				System.out.println("[DEBUG-4] shingles #"+e.getKey()+" : "+e.getValue().size());
			}
			for(Map.Entry<SubstitutionString, List<SubstitutionString>> s : e.getValue().entrySet()){
				if(!result.containsKey(s.getKey()))
					result.put(s.getKey(), new ArrayList<SubstitutionString>());
				result.get(s.getKey()).addAll(s.getValue());
			}
		}
		return result;
	}
}
