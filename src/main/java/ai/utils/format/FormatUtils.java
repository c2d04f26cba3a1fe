/*
 * Prints int arrays and lists of integer lists to standard output.
 */
package ai.utils.format;

import java.util.Arrays;
import java.util.List;

/**
 * Debug output of number arrays.
 */
public final class FormatUtils {

	private FormatUtils() {
	}

	/**
	 * The title is printed with no separator, so "ids" with {1, 2} gives "ids[1, 2]".
	 */
	public static void printArray(String title, int[] array) {
		System.out.println(title + Arrays.toString(array));
	}

	public static void printArray(List<List<Integer>> lists) {
		for (List<Integer> list : lists)
			System.out.println(list);
	}
}
