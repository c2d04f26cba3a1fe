/*
 * Times the singular value decomposition of a 10000x10000 sparse matrix that has six nonzero
 * cells, then prints the size of each matrix it returns. denseTest repeats the same values on a
 * dense matrix and prints the full contents of the input and of every decomposition matrix.
 */
package ai.embedding;

import java.util.Arrays;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.SparseMatrix;

public class UjmpTest {

	public static void main(String[] args) {

		long size = 10000;
		Matrix sparse = SparseMatrix.Factory.zeros(size, size);
		// The value comes first, then the coordinates as {row, column}, so this puts 5 at row 2,
		// column 3.
		sparse.setAsDouble(5, new long[] { 2, 3 });
		sparse.setAsDouble(1, new long[] { 0, 0 });
		sparse.setAsDouble(3, new long[] { 1, 1 });
		sparse.setAsDouble(4, new long[] { 2, 2 });
		sparse.setAsDouble(-2, new long[] { 3, 3 });
		sparse.setAsDouble(-2, new long[] { 1, 3 });

		long startTime = System.currentTimeMillis();
		Matrix[] sparseSingularValueDecomposition = sparse.svd();
		long endTime = System.currentTimeMillis();
		System.out.println("[DEBUG-1] Singular Value Decomposition elapsed time: " + (endTime - startTime));
		for (Matrix matrix : sparseSingularValueDecomposition) {
			System.out.println(Arrays.toString(matrix.getSize()));
		}

	}

	private static void denseTest() {
		long size = 10000;
		Matrix dense = DenseMatrix.Factory.zeros(size, size);
		dense.setAsDouble(5, new long[] { 2, 3 });
		dense.setAsDouble(1, new long[] { 0, 0 });
		dense.setAsDouble(3, new long[] { 1, 1 });
		dense.setAsDouble(4, new long[] { 2, 2 });
		dense.setAsDouble(-2, new long[] { 3, 3 });
		dense.setAsDouble(-2, new long[] { 1, 3 });

		System.out.println(dense); // print matrix contents

		Matrix[] singularValueDecomposition = dense.svd();
		for (Matrix matrix : singularValueDecomposition) {
			System.out.println(matrix); // print supplied matrix contents
		}

	}

}
