/*
 * Turns a collection of input strings into one result of type O.
 */
package ai.learning.select;

import java.util.Collection;

public interface InputFilter<O> {
	O filter(Collection<String> input);
}
