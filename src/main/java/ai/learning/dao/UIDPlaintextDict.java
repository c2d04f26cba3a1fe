/*
 * Read-only dictionary that answers word-to-id questions through
 * SubstitutionUtil.lookupByPlainText. getId, batchDictIDLookup and wordExists all go through that
 * lookup, and wordExists uses getId. Every method that writes, deletes, returns an entry or
 * returns a whole map throws UnsupportedOperationException, and getSubID and getSubGroup both
 * return -1.
 */
package ai.learning.dao;

import ai.dao.IConn;
import ai.index.AiTextDictionary;
import ai.index.DictEntry;
import ai.keywords.SubstitutionUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

public class UIDPlaintextDict implements AiTextDictionary {

	@Override
	public int getSubID() {
		return -1;
	}

	@Override
	public int getSubGroup() {
		return -1;
	}

	@Override
	public String getWord(int did) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Get Id For Word.
	 * 
	 * @param word Dictionary String
	 * @return Dictionary Id
	 */
	@Override
	public int getId(String word) {
		Map<String, Integer> lookup = SubstitutionUtil.lookupByPlainText(word);
		// A word that is missing from the lookup result maps to -1, and wordExists relies on that
		// sentinel.
		if(lookup.containsKey(word)) {
			return lookup.get(word);
		} else {
			return -1;
		}
	}

	@Override
	public DictEntry<String> getEntry(String word) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DictEntry<String> getEntry(int id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int putWord(String word) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int putWord(String word, IConn conn) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<Integer, String> asIdWordMap() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, Integer> asWordIdMap() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, Integer> batchDictIDLookup(Collection<String> words) {
		StringBuilder sb = new StringBuilder();
		for(String w : words) {
			// Joins all words into one space-separated text with a trailing space, so a single
			// lookup call serves the whole batch.
			sb.append(w).append(" ");
		}
		Map<String, Integer> lookup = SubstitutionUtil.lookupByPlainText(sb.toString());
		// retainAll on the key-set view removes the matching map entries, so the map that comes
		// back holds only the words that were asked for.
		lookup.keySet().retainAll(words);
		return lookup;
	}

	@Override
	public boolean wordExists(String word, IConn conn) throws SQLException {
		// True exactly when getId finds the word; conn is not used.
		if(getId(word) != -1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int deleteWord(String word, IConn conn) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getId(String word, IConn conn) throws SQLException {
		// Ignores conn and delegates to the lookup without a connection.
		return getId(word);
	}

	@Override
	public DictEntry<String> getEntry(String word, IConn conn) throws SQLException {
		throw new UnsupportedOperationException();
	}
}
