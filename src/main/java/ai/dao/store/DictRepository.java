package ai.dao.store;

import ai.index.AiTextDictionary;
import ai.index.unindex.impl.UniDict;

/**
 * The atom dictionaries of the index: a character per entry (Chinese), a word per entry (English)
 */
public class DictRepository {

	// sub ids in ai_index_dict; the atom dictionaries form group 1
	private static final int CHINESE = 1;
	private static final int ENGLISH = 2;
	private static final int ATOMS = 1;

	public AiTextDictionary dict(String language) {
		switch (language) {
		case "Chinese":
			return new UniDict(CHINESE, ATOMS);
		case "English":
			return new UniDict(ENGLISH, ATOMS);
		default:
			throw new IllegalArgumentException("No dictionary for " + language);
		}
	}
}
