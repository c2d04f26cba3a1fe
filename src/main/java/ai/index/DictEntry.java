package ai.index;

/**
 * One entry of a dictionary: its did and its word
 */
public class DictEntry<T> {

	public final int id;
	public final T word;

	public DictEntry(int id, T word) {
		this.id = id;
		this.word = word;
	}
}
