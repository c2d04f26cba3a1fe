package ai.dao.asynchron;

import java.io.Serializable;

/**
 * A phrase waiting in a pool to be learned
 */
public class PooledPhrase implements Serializable {
	private static final long serialVersionUID = 4127795018346127511L;

	private String text;

	public PooledPhrase(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	@Override
	public String toString() {
		return this.text;
	}
}
