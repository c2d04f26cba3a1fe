/*
 * Tests SparseMatrixUtil on the IndexFixture rows. It covers turning dictionary ids into a node-id
 * matrix and reading its axis, building a matrix and a vector from maps, and cutting a matrix down
 * to its first singular directions.
 */
package ai.embedding;

import static org.junit.Assert.assertEquals;

import ai.index.IndexFixture;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class SparseMatrixUtilTest {

	@Test
	public void buildsTheDidNidMatrix() throws Exception {
		IndexFixture.load();
		Matrix m = SparseMatrixUtil.translateDid2Uid(Arrays.asList(9201, 9202, 9203));
		assertEquals(Arrays.asList(9101, 9102, 9103), SparseMatrixUtil.buildAxis(m));
		// Row 3 is the third did, 9203: column 0 holds the did itself, column 3 the weight 2 it
		// has toward 9103 in ai_index_zindex, and column 1 nothing.
		assertEquals(Arrays.asList(9203.0, 2.0, 0.0), Arrays.asList(m.getAsDouble(3, 0), m.getAsDouble(3, 3), m.getAsDouble(3, 1)));

		Map<Integer, Map<Integer, Double>> tank = new HashMap<>();
		tank.put(1, Collections.singletonMap(10, 1.0));
		tank.put(2, Collections.singletonMap(20, 3.0));
		Matrix weights = SparseMatrixUtil.buildMatrix(tank);
		// The outer keys 1 and 2 and the inner keys 10 and 20 each take two dense indexes, so the
		// 2x2 matrix holds 3.0 at (1, 1).
		assertEquals(Arrays.asList(2L, 2L, 3.0), Arrays.asList(weights.getRowCount(), weights.getColumnCount(), weights.getAsDouble(1, 1)));
		Vector<Double> v = SparseMatrixUtil.buildVector(Collections.singletonMap(20, 5.0));
		assertEquals(Arrays.asList(0.0, 5.0), v);
		assertEquals(v, SparseMatrixUtil.buildVector(SparseMatrixUtil.buildMatrix(v)));
	}

	@Test
	public void projectsOnTheFirstSingularVectors() {
		Matrix m = DenseMatrix.Factory.zeros(3, 5);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 5; j++)
				m.setAsDouble(i == j ? 3 + i : (i + 1) * (j + 2) % 4, i, j);
		Matrix k = SparseMatrixUtil.subMatrix(m, 2);
		// Keeping 2 singular directions leaves 2 rows over the original 5 columns.
		assertEquals(Arrays.asList(2L, 5L), Arrays.asList(k.getRowCount(), k.getColumnCount()));
	}
}
