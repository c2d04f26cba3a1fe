/*
 * A leaf of an encoding tree holding one bracketed uid such as (12); it has no children, compacts
 * to itself, and its equality and hash follow the encoding string.
 */
package ai.learn.struct;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ElementaryEncodingTree extends TraversableTree {

	// the bracketed leaf, e.g. (12); replaced when the leaf is substituted
	private String encoding;

	public ElementaryEncodingTree(String encoding) {
		this.encoding = encoding;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	@Override
	public List<EncodingTree> children() {
		// A new empty list on each call, so callers may add to it without touching the leaf.
		return new ArrayList<>();
	}

	@Override
	public EncodingTree compact() {
		return this;
	}

	@Override
	public String getRoot() {
		// Strips every bracket, so (12) gives the root 12.
		return encoding.replaceAll(Pattern.quote("("), "").replaceAll(Pattern.quote(")"), "");
	}

	@Override
	public int hashCode() {
		return encoding.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return encoding.equals(((ElementaryEncodingTree) obj).encoding);
	}

	@Override
	public String toString() {
		return encoding;
	}
}
