/*
 * Builds and caches, per dimension, weighted bracket patterns (factors), their FactorBean rows and
 * the parent-to-child links between them, all stored through NodeFactorsDao. Each getter tries the
 * static per-dimension cache first, then the DAO, and generates data only when both give nothing.
 * In that case calcNode saves every pattern from SimulateShuffler and its sub-patterns through
 * rembNode, or getLinks saves edges through rembLink, and then the DAO is read again. rembLink
 * calls findObject rather than saveObject, and a negative id aborts the run. fillFactorStr and the
 * list-based getFactors map numbered positions in a pattern onto caller objects.
 */
package ai.utils.joins;

import ai.bean.joins.FactorBean;
import ai.bean.joins.LinkBean;
import ai.dao.joins.BaseFactorsDao;
import ai.dao.joins.FactorsDao;
import ai.dao.joins.NodeFactorsDao;
import ai.exception.FieldException;
import ai.learning.AiGlobalLrn;
import ai.simulate.shuffler.SimulateShuffler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NodeFactorUtil {
	
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
	static {
		// The flags cascade: each one is set when AiGlobalLrn._DEBUG_LEVEL is at least its number,
		// so level 3 turns on _DEBUG_1 to _DEBUG_3.
		if (AiGlobalLrn._DEBUG_LEVEL >=5)
			_DEBUG_5=true;
		 if(AiGlobalLrn._DEBUG_LEVEL >= 4)
			_DEBUG_4=true;
		if(AiGlobalLrn._DEBUG_LEVEL >= 3)
			_DEBUG_3=true;
		if(AiGlobalLrn._DEBUG_LEVEL >= 2)
			_DEBUG_2=true;
		if(AiGlobalLrn._DEBUG_LEVEL >= 1)
			_DEBUG_1=true;
	}
	/**
	 * The caches below are arrays indexed directly by dimension, so only dimensions 0 to 63 have a
	 * slot.
	 */
	public static final int NUM_MATRIX_MAX = 64;
	public static final int NUM_MATRIX_DEFAULT = 13;
	
	/**
	 * After the static block, mySeqNumbers[i] equals i, so calcNode and getLinks hand the shuffler
	 * the list 1..dimension.
	 */
	public static int[] mySeqNumbers = new int[NUM_MATRIX_MAX];
	/**
	 * A null slot means not loaded yet. Only non-empty results are stored, so an empty result is
	 * fetched or generated again on the next call.
	 */
	static Map<String, Double>[] myFactors = new Map[NUM_MATRIX_MAX];
	static List<FactorBean>[] myFactorBeans = new List[NUM_MATRIX_MAX];
	static List<LinkBean>[] myLinks = new List[NUM_MATRIX_MAX];
	/**
	 * Two separate NodeFactorsDao instances are shared by all calls: fdObject saves and finds
	 * pattern nodes, and fdLink saves links. Each generation run closes their connections whether
	 * it ends normally or fails.
	 */
	protected static BaseFactorsDao fdObject = null;
	protected static FactorsDao fdLink = null;
	static {
		
		for (int i = 0;i<NUM_MATRIX_MAX;i++) {
			myFactors[i] = null;
			myFactorBeans[i] = null;
			myLinks[i] = null;
			mySeqNumbers[i] = i;
		}
		fdObject = new NodeFactorsDao();
		fdLink = new NodeFactorsDao();
	}
	
	/**
	 * Returns null, not an empty map, for a dimension below 1; otherwise it delegates to
	 * getFactors, which may trigger generation.
	 */
	static Map<String, Double> initFactors(int dimension) {
		Map<String, Double> result = null;
		if (dimension >= 1)
			result = getFactors(dimension);
		return result;
	}
	
	static List<FactorBean> initFactorBeans(int dimension) {
		List<FactorBean> result = null;
		if (dimension >= 1)
			result = getFactorBeans(dimension);
		return result;
	}

	/**
	 * Links need at least two positions, so a dimension below 2 yields null here.
	 */
	static List<LinkBean> initLinks(int dimension) {
		List<LinkBean> result = null;
		if (dimension >= 2)
			result = getLinks(dimension);
		return result;
	}

	/**
	 * Counts the entries of the factor map, so this can trigger a DAO load or a full generation; a
	 * dimension below 1 gives 0 without touching storage.
	 */
	public static int size(int dimension) {
		int result = 0;
		if (dimension >= 1) {
			result = getFactors(dimension).size();
		}
		return result;
	}

	
	/**
	 * Rewrites each factor key of dimension objectList.size() with the list's objects and sums the
	 * weights of keys that become equal. For example, with objects [a, a], keys (1)(2) weighted
	 * 0.4 and (2)(1) weighted 0.6 both become (a)(a) with weight 1.0. The cached source map is
	 * only read.
	 */
	public Map<String, Double> getFactors(List<?> objectList) {
		Map<String, Double> result = new HashMap<String, Double>();
		int dimension = objectList.size();
		Map<String, Double> tmpFactors = getFactors(dimension);
		Iterator<Map.Entry<String, Double>> iter = tmpFactors.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Double> entry = iter.next();
			String key = entry.getKey();
			double factor = entry.getValue();
			String replacedKey = fillFactorStr(objectList, key);
			if (result.containsKey(replacedKey))
				factor += result.get(replacedKey);
			result.put(replacedKey, factor);
		}
		return result;
	}

	/**
	 * Tokens made only of digits are 1-based positions into objectList and are replaced by that
	 * element's String form; brackets pass through unchanged. Trace: (1)(2) splits into (, 1, )(,
	 * 2, ) and, with the list [x, y], rejoins as (x)(y). A position larger than the list size
	 * throws IndexOutOfBoundsException.
	 */
	public String fillFactorStr(List<?> objectList, String factorStr) {
		String replacedKey = "";
		// split at every boundary between a bracket and a digit
		String[] tmpKey = factorStr.split("(?<=[\\(\\)])(?=[1-9])|(?<=[0-9])(?=[\\(\\)])");
		for (int i = 0; i < tmpKey.length; i++) {
			if (tmpKey[i].matches("\\d+")) {
				tmpKey[i] = "" + objectList.get(Integer.valueOf(tmpKey[i]) - 1);
			}
		}
		for (int i = 0; i < tmpKey.length; i++) {
			replacedKey += tmpKey[i];
		}
		return replacedKey;
	}

	/**
	 * Lookup order is cache, then DAO, then calcNode followed by a second DAO read. An exception
	 * on the first read is printed and falls through to generation. The returned map is the cached
	 * instance itself, so a caller's changes are seen by later callers.
	 */
	public static Map<String, Double> getFactors(int dimension) {
		Map<String, Double> result = new HashMap<String, Double>();
		if (dimension < NUM_MATRIX_MAX) {
			if (myFactors[dimension] != null) {
				result = myFactors[dimension];
				return result;
			} else {
				try {
					FactorsDao ftdao = new NodeFactorsDao();
					result = ftdao.getFactors(dimension);
					if ((result != null) && (result.size() > 0)){
						myFactors[dimension] = result;
						return result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when the dimension has no cache slot or no stored rows yet. The result is read
		// back from storage after generation, not built in memory.
		calcNode(dimension);
		try {
			FactorsDao ftdao = new NodeFactorsDao();
			result = ftdao.getFactors(dimension);
			if ((result != null) && (result.size() > 0))
				myFactors[dimension] = result;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Follows the same cache, DAO, generate and reread sequence as getFactors(int), but for
	 * FactorBean rows.
	 */
	public static List<FactorBean> getFactorBeans(int dimension) {
		List<FactorBean> result = new ArrayList<FactorBean>();
		if (dimension < NUM_MATRIX_MAX) {
			if (myFactorBeans[dimension] != null) {
				result = myFactorBeans[dimension];
				return result;
			} else {
				try {
					FactorsDao ftdao = new NodeFactorsDao();
					result = ftdao.getFactorBeans(dimension);
					if ((result != null) && (result.size() > 0)) {
						myFactorBeans[dimension] = result;
						return result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		calcNode(dimension);
		try {
			FactorsDao ftdao = new NodeFactorsDao();
			result = ftdao.getFactorBeans(dimension);
			if ((result != null) && (result.size() > 0))
				myFactorBeans[dimension] = result;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static void calcNode(int dimension) {
		if (_DEBUG_1)
			System.out.println("[DEBUG-1] Calculating Factors Dimension: " + dimension);
		fdObject.resetSeq();
		List<Integer> tmpIntList = new ArrayList<Integer>();
		for (int i = 1; i <= dimension; i++) {
			tmpIntList.add(mySeqNumbers[i]);
		}
		try {
			@SuppressWarnings("unchecked")
			SimulateShuffler ssf = new SimulateShuffler();
			List<String> myStrList = ssf.myShuffling(tmpIntList, dimension);
			// Every pattern and sub-pattern of this dimension is saved with the same weight, taken
			// from BracketUtil.myFactors at index dimension + 1.
			double cmbFactor = BracketUtil.myFactors[dimension + 1];
			for (int i = 0; i < myStrList.size(); i++) {
				rembNode(myStrList.get(i), cmbFactor, dimension);
			}
		} catch (Exception e) {
			// The connection is closed before the failure is rethrown as an unchecked
			// IllegalStateException, so generation errors reach the caller, unlike DAO read
			// errors, which are only printed.
			fdObject.closeConnection();
			throw new IllegalStateException(e);
		}
		fdObject.closeConnection();
		if (_DEBUG_5) {
			System.out.println("[GC] after rembNode");
			System.gc();
		}

		return;
	}

	public static List<LinkBean> getLinks(int dimension) {
		List<LinkBean> result = new ArrayList<LinkBean>();
		// A dimension below 2 returns a fresh empty list, with no storage access and no caching.
		if (dimension < 2)
			return result;
		if (dimension <NUM_MATRIX_MAX) {
			if (myLinks[dimension] != null) {
				result = myLinks[dimension];
				return result;
			} else {
				try {
					FactorsDao ftdao = new NodeFactorsDao();
					result = ftdao.getLinks(dimension);
					if ((result != null) && (result.size() > 0)) {
						myLinks[dimension] = result;
						return result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		List<Integer> tmpIntList = new ArrayList<Integer>();
		for (int i = 1; i <= dimension; i++) {
			tmpIntList.add(mySeqNumbers[i]);
		}
		if(_DEBUG_1)
		System.out.println("[DEBUG-1] Starting Link Calculation with " + dimension + "Dimensions");
		try {
			@SuppressWarnings("unchecked")
			SimulateShuffler ssf = new SimulateShuffler();
			List<String> myStrList = ssf.myShuffling(tmpIntList, dimension);
			double cmbFactor = BracketUtil.myFactors[dimension + 1];
			for (int i = 0; i < myStrList.size(); i++) {
				// rembLink returns the root pattern's own id. A negative value aborts the whole
				// run, and the FieldException is wrapped in IllegalStateException after both
				// connections are closed.
				int seq = rembLink(myStrList.get(i), cmbFactor, dimension);
				if (seq < 0)
					throw new FieldException("Field Store Failure.");
			}
		} catch (Exception e) {
			fdObject.closeConnection();
			((BaseFactorsDao) fdLink).closeConnection();
			throw new IllegalStateException(e);
		}
		if (_DEBUG_5) {
			System.out.println("[GC] after rembNode");
			System.gc();
		}
		fdObject.closeConnection();
		((BaseFactorsDao) fdLink).closeConnection();
		try {
			FactorsDao ftdao = new NodeFactorsDao();
			result = ftdao.getLinks(dimension);
			if ((result != null) && (result.size() > 0))
				myLinks[dimension] = result;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Saves the pattern, then recursively saves every child fragment from
	 * BracketUtil.splitChildren with the same factor and dimension; a pattern with fewer than two
	 * children is a leaf. Returns the top pattern's saved id. A negative id or an SQLException
	 * becomes a FieldException, which stops the recursion.
	 */
	private static int rembNode(String pattern, double factor, int dimension) throws FieldException {
		int result = 0;
		try {
			int mid = fdObject.saveObject(pattern, factor, dimension);
			if (mid < 0)
				throw new FieldException("Field Store Failure.");			
			result = mid;
			List<String> childList = BracketUtil.splitChildren(pattern);

			if (childList.size() > 1)
				for (String childFrag : childList) {
					int childMid = rembNode(childFrag, factor, dimension);
					if (childMid < 0)
						throw new FieldException("Field Store Failure.");
				}
		} catch (SQLException e) {
			throw new FieldException("SQL Error");
		}
		return result;
	}
	
	/**
	 * Resolves the pattern's id with findObject. When there are at least two children, it recurses
	 * into each child first and then saves a DIRECT_DOWN link from this id to the child's id. So
	 * for children A and B, the order is: A's subtree links, P to A, B's subtree links, P to B.
	 */
	public static int rembLink(String pattern, double factor, int dimension) throws FieldException {
		int result = 0;
		try {
			int seq = fdObject.findObject(pattern, dimension);
			if (seq < 0)
				throw new FieldException("Field Store Failure.");
			result = seq;
			List<String> childList = BracketUtil.splitChildren(pattern);

			if (childList.size() > 1)
				for (String childFrag : childList) {
					int childSeq = rembLink(childFrag, factor, dimension);
					fdLink.saveLink(seq, childSeq, DirectionUtil.DIRECT_DOWN, factor, dimension);
				}
		} catch (SQLException e) {
			throw new FieldException("SQL Error");
		}
		return result;
	}
	

}
