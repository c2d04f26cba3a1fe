/*
 * Checked exception that carries only a message, with no cause.
 */
package ai.exception;

public class FieldException extends Exception {
	private static final long serialVersionUID = 1L;

	public FieldException(String message) {
		super(message);
	}
}
