/*
 * Checked exception for database failures, with or without a wrapped cause.
 */
package ai.exception;

public class DBException extends Exception {
	private static final long serialVersionUID = 1L;

	public DBException() {
		super();
	}

	public DBException(Throwable cause) {
		super(cause);
	}
}
