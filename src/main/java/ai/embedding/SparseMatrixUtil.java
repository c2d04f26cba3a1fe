/*
 * Turns a nested map of row id to (column id to weight) into a UJMP sparse matrix, and can reduce
 * that matrix through singular value decomposition. translateMap2Matrix and translateDid2Uid build
 * a matrix whose row 0 holds the column ids and whose column 0 holds the row ids. buildMatrix(Map)
 * then records the row-0 ids in the static axis and returns the matrix without that header row and
 * column. buildVector(Map) projects a weight map onto that axis, so buildMatrix(Map) must run
 * first. The axis and timing fields are static and shared by every caller.
 */
package ai.embedding;

import ai.keywords.SubstitutionUtil;
import ai.learning.AiGlobalLrn;
import ai.learning.bean.ZIndexNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.ujmp.core.Matrix;
import org.ujmp.core.SparseMatrix;
import org.ujmp.core.calculation.Calculation;

public class SparseMatrixUtil {

	protected static boolean _DEBUG_1, _DEBUG_2, _DEBUG_3, _DEBUG_4, _DEBUG_5;
	static {
		// Each flag is on when the global level is at least its number, so level 3 turns on flags
		// 1, 2 and 3.
		_DEBUG_1 = _DEBUG_2 = _DEBUG_3 = _DEBUG_4 = _DEBUG_5 = false;
		if (AiGlobalLrn._DEBUG_LEVEL >= 5) {
			_DEBUG_5 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 4) {
			_DEBUG_4 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 3) {
			_DEBUG_3 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 2) {
			_DEBUG_2 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 1) {
			_DEBUG_1 = true;
		}
	}
	/**
	 * Column ids in the order of the data matrix's columns; it stays null until buildMatrix(Map)
	 * runs, and each later call replaces it.
	 */
	private static List<Integer> axis = null;
	
	private static long _START_TIME = 0;
	private static long _END_TIME = 0;

	/**
	 * Position i of the result holds the weight for k.get(i). Ids missing from kv become 0.0 and
	 * ids not in k are dropped, so kv {7=0.5} with k [3, 7] gives [0.0, 0.5].
	 */
	protected static Vector<Double> vectoringLinear(final Map<Integer, Double> kv, List<Integer> k) {
		Vector<Double> vector = new Vector<>();
		int idx = 0;
		for (Integer uid : k) {
			Double weight = kv.get(uid);
			if (weight == null)
				weight = 0.0;
			vector.add(idx++, weight);
		}
		return vector;
	}

	/**
	 * build axis for [did-nid] matrix from origin Matrix like the following: <br>
	 * [did-nid] --------- n1 n2 ......<br>
	 * d1 ............... <br>
	 * d2 ............... <br>
	 * ...... <br>
	 * 
	 * @param matrix
	 */
	public static List<Integer> buildAxis(Matrix matrix) {

		List<Integer> axis = new ArrayList<>();

		// Starts at 1 because column 0 of the header row holds no column id; the ids were stored
		// as doubles and are cast back to int.
		for (int j = 1; j < matrix.getColumnCount(); j++) {
			int nid = (int) matrix.getAsDouble(0, j);
			axis.add(nid);
		}

		return axis;

	}

	public static Vector<Double> buildVector(Map<Integer, Double> kv) {

		// Throws a NullPointerException from vectoringLinear if buildMatrix(Map) has not yet set
		// the axis.
		return vectoringLinear(kv, axis);

	}

	public static Vector<Double> buildVector(Matrix matrix) {

		Vector<Double> vector = new Vector<>();
		for (int i = 0; i < matrix.getRowCount(); i++) {
			vector.add(i, matrix.getAsDouble(i, 0));
		}
		return vector;

	}

	public static Matrix buildMatrix(Vector<Double> vector) {

		Matrix matrix = SparseMatrix.Factory.zeros(vector.size(), 1);
		for (int i = 0; i < vector.size(); i++) {
			matrix.setAsDouble(vector.get(i), i, 0);
		}

		return matrix;

	}

	public static Matrix buildMatrix(Map<Integer, Map<Integer, Double>> bigTank) {

		// OriginNodesMatrix
		if (_DEBUG_1) {
			_START_TIME = System.currentTimeMillis();
		}
		Matrix M = translateMap2Matrix(bigTank);
		if (_DEBUG_1) {
			_END_TIME = System.currentTimeMillis();
			System.out.println("[DEBUG-1] Translate Map to Matrix elapsed time: " + (_END_TIME - _START_TIME));
		}

		long h = M.getRowCount();
		long w = M.getColumnCount();
		if (_DEBUG_1) {
			System.out.println("[DEBUG-3] Rows: " + h + " -- Cols: " + w);
		}
		axis = buildAxis(M);
		
		// Drops header row 0 and id column 0: for two rows and three column ids, M is 3x4 and the
		// result is the 2x3 weight block.
		return M.subMatrix(Calculation.Ret.NEW, 1, 1, h-1, w-1);

	}

	public static Matrix subMatrix(Matrix matrix, int k) {

		int _S = 1;
		int _V = 2;

		if (_DEBUG_1) {
			_START_TIME = System.currentTimeMillis();
		}
		Matrix[] s = matrix.svd();
		if (_DEBUG_1) {
			_END_TIME = System.currentTimeMillis();
			System.out.println("[DEBUG-1] Singular Value Decomposition elapsed time: " + (_END_TIME - _START_TIME));
		}

		// The decomposition array holds U, S and V in that order, so indices 1 and 2 pick S and V.
		Matrix S = s[_S];
		Matrix V = s[_V].transpose();

		// k must be between 1 and the number of singular values; subS is the top-left k x k block
		// and subV holds the first k rows of V transposed. Their product is k by the column count,
		// one k-length reduced vector per column.
		Matrix subS = S.subMatrix(Calculation.Ret.LINK, 0, 0, k - 1, k - 1);
		Matrix subV = V.subMatrix(Calculation.Ret.LINK, 0, 0, k - 1, V.getColumnCount() - 1);

		return subS.mtimes(subV);

	}

	public static Matrix translateDid2Uid(List<Integer> didList) {

		Map<Integer, List<ZIndexNode>> didUidMap = SubstitutionUtil.translateDid2Uid(didList, false);

		Map<Integer, Integer> nodeMap = new HashMap<>();
		// Column indices start at 1 because column 0 holds row ids; each node id gets the index of
		// its first appearance and later duplicates are skipped.
		int index = 1;
		for (List<ZIndexNode> nodeList : didUidMap.values()) {
			for (ZIndexNode zIndexNode : nodeList) {
				if (nodeMap.containsKey(zIndexNode.getNid()))
					continue;
				nodeMap.put(zIndexNode.getNid(), index++);
			}
		}
		// One extra row and one extra column make room for the id header row and id column.
		Matrix matrix = SparseMatrix.Factory.zeros(didList.size() + 1, nodeMap.size() + 1);

		for (Map.Entry<Integer, Integer> entry : nodeMap.entrySet()) {
			matrix.setAsDouble(entry.getKey(), 0, entry.getValue());
		}

		int row = 1;
		for (Map.Entry<Integer, List<ZIndexNode>> entry : didUidMap.entrySet()) {

			int did = entry.getKey();
			// Rows are filled in the map's iteration order, starting below the header row.
			matrix.setAsDouble(did, row, 0);

			List<ZIndexNode> nodes = entry.getValue();
			for (ZIndexNode node : nodes) {
				matrix.setAsDouble(node.getWeight(), row, nodeMap.get(node.getNid()));
			}

			row++;
		}

		return matrix;

	}

	public static Matrix translateMap2Matrix(Map<Integer, Map<Integer, Double>> mappingSet) {

		Map<Integer, Integer> nodeMap = new HashMap<>();
		int index = 1;
		for (Map<Integer, Double> nodeWeights : mappingSet.values()) {
			for (Map.Entry<Integer, Double> nodeWeight : nodeWeights.entrySet()) {
				if (nodeMap.containsKey(nodeWeight.getKey()))
					continue;
				nodeMap.put(nodeWeight.getKey(), index++);
			}
		}
		// For {10={1=0.5, 2=0.3}, 11={2=0.9}}, nodes 1 and 2 get columns 1 and 2, giving a 3x3
		// matrix whose rows 1 and 2 start with ids 10 and 11.
		Matrix matrix = SparseMatrix.Factory.zeros(mappingSet.size() + 1, nodeMap.size() + 1);

		for (Map.Entry<Integer, Integer> entry : nodeMap.entrySet()) {
			matrix.setAsDouble(entry.getKey(), 0, entry.getValue());
		}

		int row = 1;
		for (Map.Entry<Integer, Map<Integer, Double>> entry : mappingSet.entrySet()) {

			int did = entry.getKey();
			matrix.setAsDouble(did, row, 0);

			Map<Integer, Double> nodes = entry.getValue();
			for (Map.Entry<Integer, Double> node : nodes.entrySet()) {
				matrix.setAsDouble(node.getValue(), row, nodeMap.get(node.getKey()));
			}

			row++;
		}

		return matrix;

	}
	
}
