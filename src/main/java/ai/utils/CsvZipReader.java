/*
 * Static helpers that open a zip archive and parse one CSV entry from it with a plain comma split.
 * readZippedCsvToMatrix takes the first entry whose name ends in .csv and turns each non-blank
 * line into one row of doubles for a Jama Matrix. readKToMatrix takes the root-level entry named
 * k.csv, in any letter case, and flattens all of its fields, line by line, into one list of
 * integers. The overloads without a charset use UTF-8, and both readers turn I/O failures,
 * including a missing entry, into IllegalStateException.
 */
package ai.utils;

import Jama.Matrix;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class CsvZipReader {

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private CsvZipReader() {}

    /**
     * 将 zip 中的第一个 CSV 文件读取为 double 矩阵（Jama）。
     * - 支持逗号分隔，行内列数需一致。
     * - 默认 UTF-8，避免中文乱码。
     *
     * @param zipPath zip 文件路径
     * @return Matrix
     */
    public static Matrix readZippedCsvToMatrix(Path zipPath) {
    	return readZippedCsvToMatrix(zipPath, StandardCharsets.UTF_8);
	}
    /**
     * 读取 K.csv 文件为数字列表
     */
    public static List<Integer> readKToMatrix(Path zipPath) {
    	return readKToMatrix(zipPath, StandardCharsets.UTF_8);
	}

    /**
     * 读取 K.csv 文件为数字列表
     *
     * @param zipPath zip 文件路径
     * @param charset 字符集，建议 StandardCharsets.UTF_8
     */
    public static List<Integer> readKToMatrix(Path zipPath, Charset charset) {
        // Values from every line are appended in file order with no row boundaries, so "1,2"
        // followed by "3" gives [1, 2, 3].
        List<Integer> result = new ArrayList<>();
        // The charset here decodes entry names inside the archive; the same charset is used again
        // below for the entry's contents.
        try (ZipFile zipFile = new ZipFile(zipPath.toFile(), charset)) {
            ZipEntry entry = findKEntry(zipFile);
            if (entry == null) {
                throw new FileNotFoundException("Zip 中未找到 .csv 文件");
            }

            try (InputStream is = zipFile.getInputStream(entry);
                 InputStreamReader isr = new InputStreamReader(is, charset);
                 BufferedReader br = new BufferedReader(isr)) {

                String line;

                while ((line = br.readLine()) != null) {
                    if (line.trim().isEmpty()) {
                        continue; // 跳过空行
                    }
                    String[] fields = parseCsvLine(line);
                    for (String f : fields) {
                        // A field that is not a plain integer, such as an empty field from "1,,2"
                        // or a padded " 3", makes parseInt throw NumberFormatException, which is
                        // not caught here and propagates to the caller.
                        result.add(Integer.parseInt(f));
                    }
                }
            }
        } catch (IOException ex) {
            // FileNotFoundException for a missing entry is an IOException, so it also surfaces
            // here as IllegalStateException.
            throw new IllegalStateException(ex);
        }
        return result;
    }

    /**
     * 读取 zip 包内第一个 CSV 到 Matrix。
     *
     * @param zipPath zip 文件路径
     * @param charset 字符集，建议 StandardCharsets.UTF_8
     */
    public static Matrix readZippedCsvToMatrix(Path zipPath, Charset charset) {
        try (ZipFile zipFile = new ZipFile(zipPath.toFile(), charset)) {
            // Only the first match in the archive's entry order is read; any later CSV entries are
            // ignored.
            ZipEntry entry = findFirstCsvEntry(zipFile);
            if (entry == null) {
                throw new FileNotFoundException("Zip 中未找到 .csv 文件");
            }
            try (InputStream is = zipFile.getInputStream(entry);
                 InputStreamReader isr = new InputStreamReader(is, charset);
                 BufferedReader br = new BufferedReader(isr)) {

                // 解析为 double[][]
                List<double[]> rows = new ArrayList<>();
                String line;
                while ((line = br.readLine()) != null) {
                    if (line.trim().isEmpty()) {
                        continue; // 跳过空行
                    }
                    String[] fields = parseCsvLine(line);
                    // Each row is as long as its own field count, so rows may differ in length at
                    // this point.
                    double[] nums = new double[fields.length];
                    for (int i = 0; i < fields.length; i++) {
                        nums[i] = Double.parseDouble(fields[i]);
                    }
                    rows.add(nums);
                }
                double[][] data = new double[rows.size()][];
                for (int i = 0; i < rows.size(); i++) {
                    data[i] = rows.get(i);
                }
                // Jama's Matrix constructor requires every row to have the same length and throws
                // IllegalArgumentException otherwise.
                return new Matrix(data);
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    // 在Zip中找到第一个 .csv 文件
    private static ZipEntry findFirstCsvEntry(ZipFile zipFile) {
        Enumeration<? extends ZipEntry> en = zipFile.entries();
        while (en.hasMoreElements()) {
            ZipEntry e = en.nextElement();
            // The suffix test is case-insensitive, so "DATA.CSV" also matches.
            if (!e.isDirectory() && e.getName().toLowerCase().endsWith(".csv")) {
                return e;
            }
        }
        return null;
    }

    // 从Zip中找到一个 K.csv 文件
    private static ZipEntry findKEntry(ZipFile zipFile) {
        Enumeration<? extends ZipEntry> en = zipFile.entries();
        while (en.hasMoreElements()) {
            ZipEntry e = en.nextElement();
            // getName returns the full path within the archive, so "dir/K.csv" does not match;
            // only a root-level entry does.
            if (!e.isDirectory() && e.getName().toLowerCase().equals("k.csv")) {
                return e;
            }
        }
        return null;
    }

    // 简单 CSV 行解析（逗号分隔）
    private static String[] parseCsvLine(String line) {
        // String.split drops trailing empty strings, so "1,2," yields two fields, and quoted
        // commas are not treated specially.
        return line.split(",");
    }

    /**
     * Demo that times readKToMatrix on one archive and prints the number of integers read.
     */
    public static void main(String[] args) throws Exception {
        Path zipPath = Paths.get("D:/Workspaces/PythonProject/ETL/svd/embedding_4.zip");
        long kStartTime = System.currentTimeMillis();
        List<Integer> k = readKToMatrix(zipPath);
        System.out.println("Tolal took " + (System.currentTimeMillis() - kStartTime) + " milliseconds");
        System.out.println("k = " + k.size());
    }
}
