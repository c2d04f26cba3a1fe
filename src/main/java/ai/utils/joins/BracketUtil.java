package ai.utils.joins;

import ai.dao.joins.BracketDao;
import ai.dao.joins.NodeBracketDao;
import ai.learning.AiGlobalLrn;
import ai.learning.LearningBean;
import ai.utils.format.FormatUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BracketUtil is a utility library for reordering the brackets for node dimensions and also
 * as well as getting the number matrices left to right
 *
 * @param <T> The generic type of the learning beans.
 */
public class BracketUtil<T> {
	
	/** 
	 * Debugging, set to debug level 1
	 * Debugging statements to Sys out
	 */
	private static boolean _DEBUG_1=false;
	/** Debugging, set to debug level 2
	 * Debugging statements to Sys out
	 */
	private static boolean _DEBUG_2=false;
	/** Debugging, set to debug level 3
	 * Debugging statements to Sys out
	 */
	private static boolean _DEBUG_3=false;
	/** Debugging, set to debug level 4
	 * Debugging statements to Sys out
	 */
	private static boolean _DEBUG_4=false;
	/** Debugging, set to debug level 5
	 * Debugging statements to Sys out
	 */
	private static boolean _DEBUG_5=false;
	/**
	 * Index of the left number matrix
	 */
	public static final int NUM_MATRIX_LEFT = 0;
	/**
	 * Index of the right number matrix
	 */
	public static final int NUM_MATRIX_RIGHT = 1;
	/**
	 * Index of the difference number matrix
	 */
	public static final int NUM_MATRIX_DIFF = 2;
	/**
	 * Minimum unit length
	 */
	public static final int MIN_UNIT_LENGTH = 3;
	/**
	 * The maximum supported dimension
	 */
	public static final int NUM_MATRIX_MAX = 64;
	/**
	 * The dimension brackets are prepared up to by default
	 */
	public static final int NUM_MATRIX_DEFAULT = 14;
	/**
	 * Sequence numbers, one per dimension
	 */
	public static int[] mySeqNumbers;
	/**
	 * Per-dimension factor, 1 divided by the number of brackets of that dimension
	 */
	public static double[] myFactors;
	/**
	 * Bracket matrices, indexed by dimension
	 */
	static String[][][] myBrackets;
	/**
	 * This is a array of a list of a list of numbers 
	 */
	static List<List<Integer>>[][] myNumbers;
	
	static {
		if (AiGlobalLrn._DEBUG_LEVEL>=5) _DEBUG_5=true;
		if (AiGlobalLrn._DEBUG_LEVEL>=4) _DEBUG_4=true;
		if (AiGlobalLrn._DEBUG_LEVEL>=3) _DEBUG_3=true;
		if (AiGlobalLrn._DEBUG_LEVEL>=2) _DEBUG_2=true;
		if (AiGlobalLrn._DEBUG_LEVEL>=1) _DEBUG_1=true;

		// Sized NUM_MATRIX_MAX+1 so that dimension 64 itself is a valid index.
		mySeqNumbers = new int[NUM_MATRIX_MAX+1];
		myFactors = new double[NUM_MATRIX_MAX+1];
		myBrackets = new String[NUM_MATRIX_MAX+1][][];
		myNumbers = new List[NUM_MATRIX_MAX+1][NUM_MATRIX_MAX+1];
		if(_DEBUG_1) System.out.println("[DEBUG-1] Starting Bracket Calculation");

		int maxExistingDimension = -1;
		// Initialize the dimension ID's
		for (int i = 0; i <= NUM_MATRIX_MAX; i++) {
			myBrackets[i] = null;
			myFactors[i] = 1;
			mySeqNumbers[i] = i;
			for (int j = 0; j <= NUM_MATRIX_MAX; j++) {
				myNumbers[i][j] = null;
			}
		}
		
		// Begin generation of brackets.

		for (int i = 2; i <= NUM_MATRIX_DEFAULT; i++) {
			myBrackets[i] = initBrackets(i);
			// The first dimension with nothing stored ends loading. That dimension and everything
			// up to NUM_MATRIX_DEFAULT are then computed.
			if(myBrackets[i]==null){
				maxExistingDimension = i;
				break;
			}
		}

		if(maxExistingDimension!=-1){
			if(_DEBUG_1) System.out.println(String.format("Calculating brackets from: %d to %d", maxExistingDimension, NUM_MATRIX_DEFAULT));
			//If we reach here, then dimensions >= maxExistingDimension don't have brackets stored in DB
			incrementDimension(maxExistingDimension, NUM_MATRIX_DEFAULT);
		}
	}

	static String[][] initBrackets(int dimension) {
		if(_DEBUG_1) System.out.println("[DEBUG-1]dimension@initBrackets() : " + dimension);

		String[][] result = null;
		if (dimension >= 2) {
			result = getBrackets(dimension);
		}
		return result;
	}

	/**
	 * Gets the number of brackets of a dimension
	 * @param dimension the dimensions
	 * @return the number of brackets, 0 for dimensions below 2
	 */
	public static int size(int dimension) {
		int result = 0;
		if (dimension >= 2) {
			// Only valid for dimensions already loaded, since an unloaded dimension is still null
			// here.
			result = myBrackets[dimension].length;
		}
		return result;
	}

	/**
	 * Add special brackets to list
	 * @param oldList A list of learning beans of type T
	 * 
	 * @return A list of the bracketed strings
	 */
	public List<String> addBrackets(List<LearningBean<T>> oldList) {
		List<String> result = new ArrayList<String>();
		Object[] inputArray = oldList.toArray();
		String[] wordArray = new String[inputArray.length];
		// The bracket row's pieces alternate with the words. The first piece precedes word 0, and
		// the last piece closes after the final word.
		int shuffleSize = wordArray.length + 1;
		for (int k = 0; k < shuffleSize - 1; k++) {
			wordArray[k] = String.valueOf(inputArray[k]);
		}
		String[][] matrixString = getBrackets(shuffleSize);
		if (matrixString == null) {
			// The computation starts at the first dimension above the default with nothing cached
			// or stored, so every lower dimension it reads already exists.
			int missingDimension = NUM_MATRIX_DEFAULT + 1;
			while (getBrackets(missingDimension) != null) missingDimension++;
			incrementDimension(missingDimension, shuffleSize);
			matrixString = getBrackets(shuffleSize);
		}

		int matrixHeight = matrixString.length;

		for (int i = 0; i < matrixHeight; i++) {
			String myTempStr = "";

			for (int j = 0; j < shuffleSize; j++) {
				if (j == 0) {
					myTempStr = matrixString[i][j];
					myTempStr += wordArray[j];
				} else {
					if (j == shuffleSize - 1) {
						myTempStr += matrixString[i][j];
					} else {
						myTempStr += matrixString[i][j];
						myTempStr += wordArray[j];
					}
				}
			}
			result.add(myTempStr);
		}
		return result;

	}

	/**
	 * Splits the original children brackets
	 * @param inBrackets the bracket string to split
	 * @return A list of string
	 */
	public static List<String> splitOrgChildren(String inBrackets) {
		List<String> result = new ArrayList<String>();
		String myTmpStr = "";
		int totalLength = 0;
		int curCount = 0;
		int leftSide = 0;
		int rightSide = 0;

		// Strings of 3 characters or fewer are returned whole as a single entry.
		if (inBrackets.length() <= MIN_UNIT_LENGTH) {
			result.add(inBrackets);
			return result;
		}
		totalLength = inBrackets.length();

		// Scan duplicates from left and right

		leftSide = 1;
		rightSide = totalLength - 1;
		// If the depth goes negative inside the outer characters, the first and last characters
		// are not one enclosing pair, so the scan widens to the whole string. "(a)(b)" widens,
		// while "((a)(b))" stays inside.
		for (int i = leftSide; i < rightSide; i++) {
			char ch = inBrackets.charAt(i);
			if (ch == '(') {
				curCount++;
			} else if (ch == ')') {
				curCount--;
			}

			if (curCount < 0) {
				leftSide--;
				rightSide++;
				break;
			}

		}

		// scan root brackets here
		// remove only if root branches not less than two.
		// ie. ((() ()))

		int curPos = 1;
		int lastPos = 1;
		int firstPos = 1;
		int leftPos = 0;
		int rightPos = inBrackets.length();

		boolean isLFound = false;
		boolean isRFound = false;
		boolean isFirst = true;

		curCount = 0;

		// Collects each top-level group, plus any text before the first group wrapped in brackets.
		// For example, "((a)(b))" yields "(a)" and "(b)". Empty groups such as "()" are skipped.
		for (int i = leftSide; i < rightSide; i++) {
			char ch = inBrackets.charAt(i);
			if (ch == '(') {
				curCount++;
				isLFound = true;
				isRFound = false;
			} else if (ch == ')') {
				curCount--;
				isLFound = false;
				isRFound = true;
			} else {
				isLFound = false;
				isRFound = false;
			}

			if (isLFound) {
				if (curCount == 1) {
					lastPos = i;
					if (isFirst) {
						firstPos = i;
						isFirst = false;
						if (firstPos > leftPos + 1) {
							myTmpStr = "(" + inBrackets.substring(leftPos + 1, firstPos) + ")";
							result.add(trimBrackets(myTmpStr));
						}
					}
				}
			} else if (isRFound) {
				if (curCount == 0) {
					curPos = i;
					if (curPos - lastPos > 1) {

						myTmpStr = inBrackets.substring(lastPos, curPos + 1);

						result.add(trimBrackets(myTmpStr));
					}
					leftPos = i;
					isFirst = true;
				}
			}

		}

		// Text after the last closed group is kept with a leading "(".
		if (curPos < totalLength - 2) {
			myTmpStr = "(" + inBrackets.substring(curPos + 1, rightPos);
			result.add(trimBrackets(myTmpStr));
		}

		return result;
	}

	/**
	 * Another splits brackets
	 * @param inBrackets The brackets to split
	 * @return A list of string
	 */
	public static List<String> splitChildren(String inBrackets) {
		List<String> result = new ArrayList<String>();
		int curCount = 0;
		int leftSide = 0;
		int rightSide = 0;

		if (inBrackets.length() <= MIN_UNIT_LENGTH) {
			result.add(inBrackets);
			return result;
		}

		leftSide = 0;
		rightSide = inBrackets.length();

		int leftPos = 0;
		int rightPos = inBrackets.length();

		curCount = 0;

		for (int i = leftSide; i < rightSide; i++) {
			char ch = inBrackets.charAt(i);
			if (ch == '(') {
				if (curCount++ == 0) {
					leftPos = i;
				}
			} else if (ch == ')') {
				if (--curCount == 0) {
					rightPos = i;
				}
			}
			if (curCount == 0 && ch == ')') {
				// Takes the inside of each top-level group and rewraps it unless it already starts
				// with "(" and ends with ")". For example, "(a)((b)(c))" gives "(a)" and "(b)(c)".
				// Text outside any group is dropped.
				String tmpStr = inBrackets.substring(leftPos + 1, rightPos);
				if (!tmpStr.startsWith("(") || !tmpStr.endsWith(")")) {
					tmpStr = "(" + tmpStr + ")";
				}
				result.add(tmpStr);
			}
		}

		return result;
	}

	/**
     * The entry point, to generate brackets
     * @param dimension dimension to execute brackets on
     * @param combo a set of <code>List Integers</code> to iterate through. 
     * @param priorCombos the bracket strings already known, keyed by dimension,
     *                    used to generate all possible combinations
	 * @return Set of <code>String</code> of all possible brackets.
	 */
	public static Set<String> generateBrackets(int dimension, 
		Set<List<Integer>> combo, Map<Integer, Set<String>> priorCombos) {
				
		dimension--;
		if (dimension == 0) {
			return new HashSet<String>(Arrays.asList("()"));
		} else if (dimension == 1) {
			return new HashSet<String>(Arrays.asList("(,)"));
		}
		Set<String> result = new HashSet<String>();

		
		for (List<Integer> t : combo) {
			if(_DEBUG_2) System.out.println(String.format("[DEBUG-2] Working on: %s", t.toString()));
			// priorCombos must hold a key for every combination size, or this set is null and the
			// loop below throws.
			Set<String> stringCombo1 = priorCombos.get(t.size());
			
			for (String c1 : stringCombo1) {
				if(_DEBUG_1) System.out.println(String.format("[DEBUG-1] Using first level combo: %s", c1));
				recursiveGenerateBrackets(0, t, c1, 0, priorCombos, result);
			}
		}
		return result;
	}

	private static void recursiveGenerateBrackets(int part,
			List<Integer> combination, String rootComboString, int start,
			Map<Integer, Set<String>> priorCombo, Set<String> result)  {

		if (part == combination.size()) {

			result.add(rootComboString);
			return;
		}

		Integer dimension = combination.get(part);

		// Replace the next comma with each known bracket of the required dimension
		for (String bracket : priorCombo.get(dimension)) {
			// Each remaining part needs a comma at or after start. If there is none, indexOf
			// returns -1 and substring throws.
			int nextCommaIndex = rootComboString.indexOf(",", start);
			
			String replacement = 
					(rootComboString.substring(0,nextCommaIndex) + bracket + rootComboString
							.substring(nextCommaIndex + 1));
			
			// Moving start past the inserted bracket keeps the commas inside it from being
			// replaced by later parts. For example, root "(,)(,)" with combination [1,2]: the
			// first comma stays, and start becomes 2. The comma at 4 then takes "(,)(,)", giving
			// "(,)((,)(,))", and the next search begins at 10.
			int newStart = nextCommaIndex + bracket.length();

			recursiveGenerateBrackets(part + 1, combination, replacement,
					newStart, priorCombo, result);
		}
	}

	/**
	 * Trim brackets to the absolute minimum length
	 * 
	 * @param inStr The string to trim
	 * @return The trimmed string, if the string starts and ends with the double round brackets
	 */
	private static String trimBrackets(String inStr) {
		String outStr = inStr;
		// Removes one outer pair per call while both double brackets remain, e.g. "(((a)))"
		// becomes "(a)".
		if (inStr.startsWith("((") && inStr.endsWith("))")) {
			outStr = trimBrackets(inStr.substring(1, inStr.length() - 1));
		}
		return outStr;
	}

	/**
	 * Reorganize the brackets
	 * @param inStr - the bracket to reorganize
	 * @return A string
	 */
	private static String reorgBrackets(String inStr) {
		String outStr = inStr;

		List<String> tmpSubList = splitOrgChildren(inStr);
		// Try to recursively split further

		if (tmpSubList.size() > 1) {
			// recursively split the string here

			outStr = "";
			for (int j = 0; j < tmpSubList.size(); j++) {
				outStr += "(" + reorgBrackets(tmpSubList.get(j)) + ")";
			}
			return outStr;
		}

		// A string with no further split loses all brackets. For example, "((a)(b))" reorganizes
		// to "(a)(b)".
		outStr = outStr.replaceAll("\\(", "").replaceAll("\\)", "").trim();
		return outStr;
	}

	/**
	 * Get the brackets
	 * @param dimension the dimensions for the brackets
	 * @return An array, or null if the brackets are neither cached nor stored
	 */
	private static String[][] getBrackets(int dimension) {
		String[][] result = null;

		// Get from DAO;

		BracketDao bcdao;
		boolean mCalc = false;

		// Returns null both when nothing is stored and when the database call fails, and callers
		// treat either case as "compute it".
		if (myBrackets[dimension] != null) {
			result = myBrackets[dimension];
		} else {
			try {
				bcdao = new NodeBracketDao();
				List<String> tmpList = bcdao.getBrackets(dimension);
				if (tmpList != null && tmpList.size() > 0) {
					result = initBracketUsingString(tmpList, dimension);
				} else {
					mCalc = true;
				}
			} catch (Exception e) {
				mCalc = true;
				if(_DEBUG_5) e.printStackTrace();
			}

		}
		if (mCalc) {
			if(_DEBUG_1) System.out.println("[DEBUG-1]Starting calcualtion of high dimension...");
			return null;
		}
		return result;
	}
	
	private static void incrementDimension(int startingDimension, int stoppingDimension){
		BracketDao bDao = new NodeBracketDao();
		// Only ascending ranges starting at 2 or above are computed. Anything else returns without
		// work.
		if(startingDimension<=1 || startingDimension>stoppingDimension) return;
		
		List <Set<List<Integer>>> numCombo;
		if(_DEBUG_3) System.out.println("[DEBUG-3] Initiazing Combinations");
		
		numCombo = CombinatrixUtil.generateElementaryCombinationList(startingDimension);
		Map<Integer, Set<String>> priorCombo = new HashMap<Integer, Set<String>>();
		
		// Key i is read from stored dimension i+1, matching the node-dimension keys
		// computeBrackets writes. A database failure here stops the whole computation.
		for(int i=2; i<startingDimension-1; i++){
			try {
				Set<String> combos = new HashSet<String>(bDao.getBrackets(i+1));
				priorCombo.put(i, combos);
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
		// Until computeBrackets replaces them, keys from startingDimension-1 up hold only a row of
		// i flat "(,)" pairs. Each has i commas, so it can serve as a root template for a
		// combination of size i. Dimensions are computed in ascending order so that each
		// placeholder is overwritten before a higher dimension reads it.
		for(int i=startingDimension-1; i<stoppingDimension; i++){
			StringBuilder sb=new StringBuilder();
			for(int j=0; j<i; j++){
				sb.append("(,)");
			}
			priorCombo.put(i, new HashSet<String>(Arrays.asList(sb.toString())));
		}
		// Key 1 maps to a bare ",", so a part of size 1 leaves its comma in place. This put must
		// come after the loop above, because when startingDimension is 2 that loop also writes key
		// 1.
		priorCombo.put(1, new HashSet<String>(Arrays.asList(",")));

		
		for (int j = startingDimension; j <= stoppingDimension; j++) {
			if(_DEBUG_3) System.out.println(String.format("[DEBUG-3] Working on computing brackets for dimension: %d", j));
			
			// computeBrackets reads numCombo.get(j-1), so the list must have that index once this
			// add is done.
			numCombo.add(CombinatrixUtil.generateElementaryCombinations(numCombo, j));
			
			computeBrackets(numCombo, priorCombo, j);
		}
	}

	/** 
	 * Generates all brackets of a dimension from the number combinations and the
	 * brackets of lower dimensions, saves them to the database and loads them
	 * into the bracket matrix of that dimension.
	 * 
	 * @param numCombo the number combinations, indexed by node dimension
	 * @param strCombo the known bracket strings, keyed by node dimension
	 * @param dimension the dimension to compute
	 */
	private static void computeBrackets(List <Set<List<Integer>>> numCombo,
			Map<Integer, Set<String>> strCombo, int dimension){
		int nodeDimension = dimension-1;
		BracketDao dao= new NodeBracketDao();
		Set<String> bracketStrings = generateBrackets(nodeDimension, numCombo.get(nodeDimension), strCombo);
		List<String> bracketStringList = new ArrayList<String>(bracketStrings);

		if(_DEBUG_1) System.out.println(String.format("[DEBUG-1] Saving %d brackets to database", bracketStringList.size()));
		// A failed insert is swallowed, and the brackets are still put into strCombo and
		// myBrackets. A later load in a fresh run then finds nothing stored, so that dimension is
		// computed again.
		try{
			dao.insertBrackets(dimension, bracketStringList);
		} catch (SQLException e) {
			if(_DEBUG_5) e.printStackTrace();
		}
		// The bracket set is keyed by node dimension (dimension-1), the same key the next higher
		// dimension reads as a sub-bracket set.
		strCombo.put(nodeDimension, bracketStrings);
		
		if(_DEBUG_3) System.out.println("[DEBUG-3] Initializing matrix");
		
		initBracketUsingString(bracketStringList, dimension);
		
	}
	
	private static String[][] initBracketUsingString(List<String> strings, int dimension){
		String[][] result = new String[strings.size()][];
		for (int k = 0; k < strings.size(); k++) {
			// String.split drops trailing empty strings, so a row has at most one more piece than
			// its commas.
			result[k] = strings.get(k).split(",");
		}
		myBrackets[dimension] = result;
		// For example, 5 bracket rows give a factor of 0.2.
		myFactors[dimension] = 1.0 / myBrackets[dimension].length;
		return result;
		
	}

	/**
	 * Stores the brackets for future use
	 * @param dimension an integer
	 * @return the result of the DAO, -1 if an error occurred, 0 if there was nothing to store
	 */
	private static int storeBrackets(int dimension) {
		int result = 0;

		String[][] tmpStrs = myBrackets[dimension];

		if (tmpStrs != null && tmpStrs.length > 0) {
			List<String> tmpList = new ArrayList<String>(tmpStrs.length);
			for (int i = 0; i < tmpStrs.length; i++) {
				String tmpStr = "";
				for (int j = 0; j < tmpStrs[i].length; j++) {
					if (j != 0) {
						tmpStr += ",";
					}
					tmpStr += tmpStrs[i][j];
				}
				tmpStr = reorgBrackets(tmpStr);
				tmpList.add(tmpStr);
			}
			try {
				// Duplicates produced by reorganizing are merged here, and the row order is not
				// kept.
				Set<String> tmpSet = new HashSet<String>();
				tmpSet.addAll(tmpList);
				tmpList.clear();
				tmpList.addAll(tmpSet);
				BracketDao bcdao = new NodeBracketDao();
				result = bcdao.setBrackets(dimension, tmpList);
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Clean the matrix
	 * @param numberMatrixList the list to clean
	 * @return a List of a List of an integer array
	 */
	private static List<List<int[]>> cleanMatrix(List<List<int[]>> numberMatrixList) {
		// Strips redundant enclosing pairs in place and returns the same list. For example, diff
		// [2,0,-2] pairs position 0 with position 2 once the running sum is 0. delta = min(1,1) =
		// 1, so diff becomes [1,0,-1], left[0] drops by 1 and right[2] drops by 1.
		for (int i = 0; i < numberMatrixList.size(); i++) {
			int sumPos = 0;
			int j = 0;
			int leftPos = -1;
			int rightPos = -1;
			boolean isBegin = false;

			int myDiff[] = numberMatrixList.get(i).get(NUM_MATRIX_DIFF);
			for (j = 0; j < myDiff.length; j++) {
				if (myDiff[j] > 1) {
					leftPos = j;
					if (!isBegin) {
						isBegin = true;
					}
				}

				if (isBegin) {
					sumPos += myDiff[j];
				}

				if (myDiff[j] < -1 && sumPos == 0) {
					rightPos = j;
					if (isBegin) {
						isBegin = false;
					}
				}

				if (leftPos >= 0 && rightPos > 0) {
					int abs1 = Math.abs(myDiff[leftPos]) - 1;
					int abs2 = Math.abs(myDiff[rightPos]) - 1;

					int delta = 0;

					delta = abs1 > abs2 ? abs2 : abs1;

					myDiff[leftPos] -= delta;
					myDiff[rightPos] += delta;

					numberMatrixList.get(i).get(NUM_MATRIX_LEFT)[leftPos] -= delta;
					numberMatrixList.get(i).get(NUM_MATRIX_RIGHT)[rightPos] -= delta;

					leftPos = -1;
					rightPos = -1;
					sumPos = 0;
					isBegin = false;
					// After each reduction the row is rescanned from 0 (j is incremented back to
					// 0). Both |diff|-1 values are at least 1, so delta is at least 1 and every
					// pass shrinks the diff, which guarantees the loop ends.
					j = -1;

				}
			}
		}
		if (_DEBUG_5) {
			System.out.println("[DEBUG-5]--[GC] in cleanMatrix");
			System.gc();
		}

		return numberMatrixList;
	}

	/**
	 * Shuffle the matrix
	 * @param shuffleSize the number of seats
	 * @return A list of a list of integer arrays
	 */
	private static List<List<int[]>> shuffleMatrix(int shuffleSize) {

		// The cached lists are copied below before removals, so that filtering leaves the cache
		// intact.
		myNumbers[shuffleSize][shuffleSize - 1] = shuffleNumber(shuffleSize, shuffleSize - 1);

		if (_DEBUG_5) {
			System.out.println("[DEBUG-5]--[GC] after shuffleNumber");
			System.gc();
		}
		
		// Store a copy of the list to tmp for reference

		List<List<Integer>> tmpL = copyNumbers(myNumbers[shuffleSize][shuffleSize - 1]);
		List<List<Integer>> tmpR = copyNumbers(myNumbers[shuffleSize][shuffleSize - 1]);
		List<List<int[]>> numberMatrixList = new ArrayList<List<int[]>>();
		
		//keeps only candidates with a non-zero first and a zero last value in tmpL
		for (int il = 0; il < tmpL.size(); il++) {
			int leftL = tmpL.get(il).get(0);
			int rightL = tmpL.get(il).get(shuffleSize - 1);
			if (leftL == 0 || rightL != 0) {
				tmpL.remove(il--);
			}
		}
		//keeps only candidates with a zero first and a non-zero last value in tmpR
		for (int ir = 0; ir < tmpR.size(); ir++) {
			int leftR = tmpR.get(ir).get(0);
			int rightR = tmpR.get(ir).get(shuffleSize - 1);
			if (leftR != 0 || rightR == 0) {
				tmpR.remove(ir--);
			}
		}
		for (int il = 0; il < tmpL.size(); il++) {
			for (int ir = 0; ir < tmpR.size(); ir++) {
				//Only pairs whose first left value or last right value is below 2 are considered
				int leftL = tmpL.get(il).get(0);
				int rightL = tmpL.get(il).get(shuffleSize - 1);
				int leftR = tmpR.get(ir).get(0);
				int rightR = tmpR.get(ir).get(shuffleSize - 1);
				// Both arrays total shuffleSize-1 units, so the prefix and suffix checks below
				// accept only balanced placements.
				if (leftL < 2 || rightR < 2) {
					boolean breakFlag = false;
					//Reject if any position has neither a left nor a right bracket
					for (int j = 0; j < shuffleSize; j++) {
						int sumLR = tmpL.get(il).get(j) + tmpR.get(ir).get(j);
						if (sumLR == 0) {
							// Remove all zero value bracket
							breakFlag = true;
							break;
						}
					}

					int sumL = 0;
					int sumR = 0;
					//Reject if, scanning from the left, closing brackets outnumber opening ones
					for (int j = 0; j < shuffleSize; j++) {
						sumL += tmpL.get(il).get(j);
						sumR += tmpR.get(ir).get(j);
						if (sumR > sumL) {
							// Remove incomplete bracket
							breakFlag = true;
							break;
						}
					}

					sumL = 0;
					sumR = 0;
					//Reject if, scanning from the right, opening brackets outnumber closing ones
					for (int j = shuffleSize - 1; j >= 0; j--) {
						sumL += tmpL.get(il).get(j);
						sumR += tmpR.get(ir).get(j);
						if (sumL > sumR) {
							// Remove incomplete bracket
							breakFlag = true;
							break;
						}
					}
					//On success. 
					if (breakFlag == false) {
						
						int[] myTempL = new int[shuffleSize];
						int[] myTempR = new int[shuffleSize];
						int[] myTempD = new int[shuffleSize];
						List<int[]> myTmpList = new ArrayList<int[]>();
						//Copy all the values from tmpL and tmpR to myTempL and myTempR respectively
						for (int j = 0; j < shuffleSize; j++) {
							myTempL[j] = tmpL.get(il).get(j);
							myTempR[j] = tmpR.get(ir).get(j);
							myTempD[j] = myTempL[j] - myTempR[j];
						}
						
						//The temporary list 0 is assigned the value of temp left
						myTmpList.add(NUM_MATRIX_LEFT, myTempL);
						//The temporary list 1 is assigned the value of temp right
						myTmpList.add(NUM_MATRIX_RIGHT, myTempR);
						//The temporary list 2 is assigned the value of temp difference
						myTmpList.add(NUM_MATRIX_DIFF, myTempD);
						//Add the temporary list to the numberMatrixList
						numberMatrixList.add(myTmpList);
					}
				}
			}
		}

		if (_DEBUG_3) {
			System.out.println("[DEBUG-3]--[GC] in shuffleMatrix");
			System.gc();

			System.out.println("[DEBUG-3]Result Matrix @BracketUtil::shuffleMatrix()");
			for (List<int[]> myTmpList : numberMatrixList) {
				FormatUtils.printArray("Left :", myTmpList
						.get(NUM_MATRIX_LEFT));
				FormatUtils.printArray("Right:", myTmpList
						.get(NUM_MATRIX_RIGHT));
				FormatUtils.printArray("Diff :", myTmpList
						.get(NUM_MATRIX_DIFF));
			}
		}
		return numberMatrixList;
	}

	/**
	 * Cleans the brackets
	 * @param myComStr A set of brackets to clean
	 * @return A string array
	 */
	private static String[][] cleanBrackets(String[][] myComStr) {
		// All rows are taken to have the width of row 0. Rows are dropped if a middle piece holds
		// a redundant or empty pair, or if an empty pair spans a piece boundary.
		if (myComStr == null || myComStr[0] == null) {
			return null;
		}

		int rowCount = myComStr.length;
		int widthX = myComStr[0].length;

		int rowMarks[] = new int[rowCount];

		for (int nn = 0; nn < rowCount; nn++) {
			rowMarks[nn] = 1;
		}

		for (int i = 0; i < rowCount; i++) {
			for (int jj = 1; jj < widthX - 1; jj++) {
				String curLeft = myComStr[i][jj - 1];
				String curRight = myComStr[i][jj + 1];
				String curMiddle = myComStr[i][jj];

				if (curMiddle.contains("(()") || curMiddle.contains("())")) {
					rowMarks[i] = -1;
					break;
				}

				if (curMiddle.contains(")()") || curMiddle.contains("()(")
						|| curMiddle.contains("()()")) {
					rowMarks[i] = -1;
					break;
				}

				if (curLeft.endsWith("(") && curMiddle.startsWith(")")
						|| (curMiddle.endsWith("(") && curRight.startsWith(")"))) {
					rowMarks[i] = -1;
					break;
				}

				if (curMiddle.equals("()")) {
					// Around an empty middle pair, one matched bracket is peeled from each
					// neighbour while both are doubled.
					while (curLeft.endsWith("((") && curRight.startsWith("))")) {
						curLeft = curLeft.substring(0, curLeft.length() - 1);
						curRight = curRight.substring(1, curRight.length());
					}

					myComStr[i][jj - 1] = curLeft;
					myComStr[i][jj + 1] = curRight;
				}
			}

			// Final Check
			String curTotal = "";

			for (int j = 0; j < widthX; j++) {
				curTotal += myComStr[i][j];
			}

			int leftL = 0;
			int rightL = 0;
			int leftR = 0;
			int rightR = 0;

			// Keeps a row only if, from the left, ")" never outnumbers "(" and, from the right,
			// "(" never outnumbers ")".
			for (int kk = 0; kk < curTotal.length(); kk++) {
				char ch1 = curTotal.charAt(kk);
				char ch2 = curTotal.charAt(curTotal.length() - kk - 1);

				if (ch1 == '(')
					leftL++;
				else if (ch1 == ')') {
					rightL++;
				}

				if (ch2 == '(')
					leftR++;
				else if (ch2 == ')') {
					rightR++;
				}

				if (rightL > leftL || leftR > rightR) {
					rowMarks[i] = -1;
					break;
				}

			}
		}

		int matrixHeight = 0;

		for (int k = 0; k < rowCount; k++) {
			if (rowMarks[k] > 0)
				matrixHeight++;
		}

		String[][] matrixString = new String[matrixHeight][];

		for (int k = 0; k < matrixHeight; k++) {
			matrixString[k] = new String[widthX];
		}

		int matrixPos = 0;

		for (int k = 0; k < rowCount; k++) {
			if (rowMarks[k] > 0) {
				for (int h = 0; h < widthX; h++) {
					matrixString[matrixPos][h] = myComStr[k][h];

				}
				matrixPos++;
			}

		}

		return matrixString;
	}

	/**
	 * Combines the brackets
	 * @param myComStrList A list of brackets
	 * @return A string array
	 */
	private static String[][] combineBrackets(List<String>[] myComStrList) {
		// Multiply each other

		int widthX = myComStrList.length;
		int rowCount = 1;
		int depthYY = 1;
		int lastSlotY = 1;
		int slotY = 1;
		int lastDepthYY = 1;

		for (int mm = 0; mm < widthX; mm++) {
			rowCount = rowCount * myComStrList[mm].size();
		}

		int rowMarks[] = new int[rowCount];
		String[][] myComStr = new String[rowCount][];

		for (int nn = 0; nn < rowCount; nn++) {
			rowMarks[nn] = 1;
			myComStr[nn] = new String[widthX];
		}

		for (int m = 0; m < widthX; m++) {
			int depthY = myComStrList[m].size();

			lastDepthYY = depthYY;
			depthYY = depthYY * depthY;

			lastSlotY = slotY;
			// Builds a Cartesian product in which the first list varies slowest. For sizes [2,3]:
			// rowCount is 6, column 0 fills rows 0-2 and 3-5 with its two values, and column 1
			// cycles its three values in each block of 3. An empty list gives 0 rows.
			slotY = rowCount / depthYY;

			for (int n = 0; n < depthY; n++) {
				int posZ = 0;
				for (int ss = 0; ss < lastDepthYY; ss++) {
					for (int kk = 0; kk < slotY; kk++) {
						posZ = ss * lastSlotY + slotY * n + kk;
						myComStr[posZ][m] = myComStrList[m].get(n);
					}
				}
			}
		}

		return myComStr;
	}

	/**
	 * Shuffles the numbers in the matrix
	 * @param seatNo the seat number to shuffle
	 * @param numNo the numbers to shuffle
	 * @return A list of a list of integers
	 */
	private static List<List<Integer>> shuffleNumber(int seatNo, int numNo) {
		// Returns every way to place numNo units into seatNo seats, C(numNo+seatNo-1, seatNo-1)
		// lists. For example, (2,2) gives [0,2],[1,1],[2,0]. Results are cached and returned
		// shared, so callers must not change them.
		if (seatNo <= NUM_MATRIX_MAX && numNo <= NUM_MATRIX_MAX && myNumbers[seatNo][numNo] != null) {
			return myNumbers[seatNo][numNo];
		}
		List<List<Integer>> resultY = new ArrayList<List<Integer>>();
		int[] myArray = new int[seatNo];

		if (seatNo == 1) {
			myArray[0] = numNo;
			List<Integer> myList = new ArrayList<Integer>(seatNo);
			for (int k = 0; k < myArray.length; k++) {
				myList.add(myArray[k]);
			}
			resultY.add(myList);
		} else if (numNo == 0) {
			List<Integer> myList = new ArrayList<Integer>(seatNo);
			for (int k = 0; k < myArray.length; k++) {
				myArray[k] = 0;
				myList.add(myArray[k]);
			}
			resultY.add(myList);
		} else {
			for (int k = 0; k <= numNo; k++) {
				myArray[0] = k;
				List<List<Integer>> tmpResultY = shuffleNumber(seatNo - 1, numNo
						- k);

				for (int m = 0; m < tmpResultY.size(); m++) {
					List<Integer> tmpMyList = tmpResultY.get(m);
					List<Integer> myList = new ArrayList<Integer>(seatNo);
					myList.add(myArray[0]);
					myList.addAll(tmpMyList);
					resultY.add(myList);
				}
			}
		}
		myNumbers[seatNo][numNo] = resultY;

		if (_DEBUG_4) {
			System.out.println("[DEBUG-4]Result Matrix @BracketUtil::shuffleNumber()");
			FormatUtils.printArray(resultY);
		}

		return resultY;
	}

	/**
	 * Copies numbers from the inMatrix each list to a new List
	 * @param inMatrix A list of integers
	 * @return A list of integers
	 */
	private static List<List<Integer>> copyNumbers(List<List<Integer>> inMatrix) {
		List<List<Integer>> resultY = new ArrayList<List<Integer>>();
		for (int i = 0; i < inMatrix.size(); i++) {
			List<Integer> tmpX1 = new ArrayList<Integer>();
			List<Integer> tmpX2 = inMatrix.get(i);
			for (int j = 0; j < tmpX2.size(); j++) {
				tmpX1.add(tmpX2.get(j));
			}
			resultY.add(tmpX1);
		}
		return resultY;
	}

	/**
	 * Performs the recursion on l and r
	 * @param l the number of '('
	 * @param r the number of ')'
	 * @return A list of strings.
	 */
	private static List<String> shuffleBrackets(int l, int r) {
		// Every distinct arrangement of l "(" and r ")", C(l+r, l) strings. For example, (1,1)
		// gives "()" and ")(".
		List<String> result = new ArrayList<String>();

		if (l == 0) {
			String myStr = "";
			for (int i = 0; i < r; i++) {
				myStr += ")";
			}
			result.add(myStr);
		} else if (r == 0) {
			String myStr = "";
			for (int i = 0; i < l; i++) {
				myStr += "(";
			}
			result.add(myStr);
		} else {
			String myStr = "(";
			List<String> tmpResult = shuffleBrackets(l - 1, r);
			for (int k = 0; k < tmpResult.size(); k++) {
				result.add(myStr + tmpResult.get(k));
			}
			myStr = ")";
			tmpResult.clear();
			tmpResult = shuffleBrackets(l, r - 1);
			for (int k = 0; k < tmpResult.size(); k++) {
				result.add(myStr + tmpResult.get(k));
			}
		}
		// Passing through the set loses the order of the strings.
		Set<String> tmpSet = new HashSet<String>();
		tmpSet.addAll(result);
		result.clear();
		result.addAll(tmpSet);

		return result;
	}
}
