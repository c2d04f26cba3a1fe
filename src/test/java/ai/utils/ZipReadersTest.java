/*
 * Writes temporary zip files and checks CsvZipReader and MatrixRowReader against them, then checks
 * TDistributionClassifier against small samples.
 */
package ai.utils;

import Jama.Matrix;
import org.junit.Test;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ZipReadersTest {

	/**
	 * Takes alternating entry names and texts, so it expects an even number of arguments, and
	 * writes each text as UTF-8.
	 */
	private static Path zip(String... nameAndText) throws Exception {
		Path zip = Files.createTempFile("readers", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			for (int i = 0; i < nameAndText.length; i += 2) {
				out.putNextEntry(new ZipEntry(nameAndText[i]));
				out.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return zip;
	}

	@Test
	public void csvZipReaderReadsTheMatrixAndK() throws Exception {
		// sv.csv holds two rows with a blank line between them, and the matrix still has two rows;
		// K.csv spans two lines and gives 2, 3 and 5.
		Path zip = zip("sv.csv", "1,2.5\n\n3,4\n", "K.csv", "2,3\n5\n");
		Matrix m = CsvZipReader.readZippedCsvToMatrix(zip);
		assertEquals(2, m.getRowDimension());
		assertEquals(2.5, m.get(0, 1), 0);
		assertEquals(4, m.get(1, 1), 0);
		assertEquals(Arrays.asList(2, 3, 5), CsvZipReader.readKToMatrix(zip));
	}

	@Test
	public void matrixRowReaderReadsLinesWithoutTheirEnds() throws Exception {
		String entry = "rows-" + System.nanoTime() + ".csv";
		// The CRLF ending of the first line checks that both kinds of line end are stripped.
		Path zip = zip(entry, "1,2,3\r\n4,5,6\n7,8,9\n");
		try (MatrixRowReader reader = new MatrixRowReader(zip, entry, StandardCharsets.UTF_8)) {
			assertEquals(3, reader.size());
			assertEquals(3, reader.getColumnDimension());
			// Lines are numbered from 1.
			assertEquals("1,2,3", reader.getLine(1));
			assertEquals("4,5,6", reader.getLine(2));
			assertEquals("7,8,9", reader.getLine(3));
			reader.cleanupTempFile();
		}
	}

	@Test
	public void tDistributionClassifierKeepsValuesInsideTheTails() {
		TDistributionClassifier classifier = new TDistributionClassifier();
		// With a single value added, the classifier does not keep even that same value.
		classifier.addValue(1.0);
		assertFalse(classifier.classify(1.0, 0.05));
		for (double v : new double[] { 2.0, 3.0, 4.0, 5.0 }) {
			classifier.addValue(v);
		}
		// After 1 to 5, whose mean is 3, the value 3.2 is kept at 0.05 while 9.0 is not.
		assertTrue(classifier.classify(3.2, 0.05));
		assertFalse(classifier.classify(9.0, 0.05));
		// The array overload tests a value against the given sample: 3.0 is not kept against 10,
		// 11 and 12.
		assertFalse(classifier.classify(new double[] { 10, 11, 12 }, 3.0, 0.05));
		// a value well inside a sample of forty is kept
		double[] many = new double[40];
		for (int i = 0; i < many.length; i++) {
			many[i] = i;
		}
		assertTrue(classifier.classify(many, 30.0, 0.05));
	}
}
