package ai.calc.select;

import java.util.Collection;

/**
 * Selects the options worth keeping out of a collection of options
 */
public interface Selector<T> {

	public Collection<T> select(Collection<? extends T> input);
}
