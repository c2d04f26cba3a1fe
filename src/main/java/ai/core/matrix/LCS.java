package ai.core.matrix;

/**
 * Longest common subsequence.
 */
public final class LCS {

	private LCS() {
	}

	/**
	 * The length of the longest common subsequence of a and b.
	 */
	public static int lcs(String a, String b) {
		int[] prev = new int[b.length() + 1];
		int[] cur = new int[b.length() + 1];
		for (int i = 1; i <= a.length(); i++) {
			for (int j = 1; j <= b.length(); j++) {
				if (a.charAt(i - 1) == b.charAt(j - 1))
					cur[j] = prev[j - 1] + 1;
				else
					cur[j] = Math.max(prev[j], cur[j - 1]);
			}
			int[] tmp = prev;
			prev = cur;
			cur = tmp;
		}
		return prev[b.length()];
	}
}
