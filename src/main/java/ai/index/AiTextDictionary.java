package ai.index;

import ai.dao.IConn;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

/**
 * A dictionary of texts, each with its dictionary id (did)
 */
public interface AiTextDictionary {

	// the dictionary within the index, and the group of dictionaries it belongs to
	public int getSubID();

	public int getSubGroup();

	public String getWord(int did);

	// -1 if the word is not in the dictionary
	public int getId(String word);

	public DictEntry<String> getEntry(String word);

	public DictEntry<String> getEntry(int did);

	// adds the word if new, returns its did
	public int putWord(String word);

	public int putWord(String word, IConn conn) throws SQLException;

	public Map<Integer, String> asIdWordMap();

	public Map<String, Integer> asWordIdMap();

	// word -> did, for the words found only
	public Map<String, Integer> batchDictIDLookup(Collection<String> words);

	public boolean wordExists(String word, IConn conn) throws SQLException;

	// returns the number of entries removed
	public int deleteWord(String word, IConn conn) throws SQLException;

	public int getId(String word, IConn conn) throws SQLException;

	public DictEntry<String> getEntry(String word, IConn conn) throws SQLException;
}
