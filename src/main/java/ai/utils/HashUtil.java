package ai.utils;

import java.nio.charset.StandardCharsets;

/**
 * A 64-bit FNV-1a hash of the UTF-8 bytes; it stays the same across runs,
 * so it can be stored and looked up later.
 */
public final class HashUtil {

	private static final long FNV_OFFSET = 0xcbf29ce484222325L;
	private static final long FNV_PRIME = 0x100000001b3L;

	private HashUtil() {
	}

	public static long hash(String text) {
		long result = FNV_OFFSET;
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			result ^= (b & 0xff);
			result *= FNV_PRIME;
		}
		return result;
	}
}
