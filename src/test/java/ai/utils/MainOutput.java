package ai.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the main of a class without arguments and returns the lines it prints
 */
public class MainOutput {

	public static List<String> lines(Class<?> main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush with UTF-8 keeps printed non-ASCII text intact in the buffer.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			// The cast passes the empty array as the single argument rather than as the varargs
			// array.
			main.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			// The real stream is restored even when main throws.
			System.setOut(out);
		}
		// Trimming drops the last line break, so no empty final line is returned; \R splits on any
		// line break.
		return Arrays.asList(buffer.toString("UTF-8").trim().split("\\R"));
	}
}
