/*
 * Checked exception wrapping a cause; its message comes from the cause's toString.
 */
package ai.exception;

public class StoreException extends Exception {
	private static final long serialVersionUID = 1L;

	public StoreException(Throwable cause) {
		super(cause);
	}
}
