package ai.index.unindex.impl;

/**
 * The encodings of one node: its tree with uid leaves, e.g. (12)((3)(4)), and the uids it joins, e.g. (3)(4)
 */
public class UniHashEntry {

	private final String longEncoding;
	private final String shortEncoding;

	public UniHashEntry(String longEncoding, String shortEncoding) {
		this.longEncoding = longEncoding;
		this.shortEncoding = shortEncoding;
	}

	public String getLongEncoding() {
		return longEncoding;
	}

	public String getShortEncoding() {
		return shortEncoding;
	}

	@Override
	public String toString() {
		return longEncoding;
	}
}
