package ai.dao;

import java.io.IOException;
import java.util.Collection;

/**
 * Items waiting to be processed
 */
public interface Pool<T> {

	// Takes up to max items out of the pool; empty if it has none
	public Collection<T> take(int max) throws IOException;

	// Puts back an item that could not be processed
	public void returnItem(T item);
}
