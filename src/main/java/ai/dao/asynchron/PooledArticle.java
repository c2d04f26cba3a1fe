package ai.dao.asynchron;

import java.io.Serializable;

/**
 * An article waiting in a pool to be processed
 */
public class PooledArticle implements Serializable {
	private static final long serialVersionUID = -2370458431542960187L;

	private String text;

	public PooledArticle(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}
}
