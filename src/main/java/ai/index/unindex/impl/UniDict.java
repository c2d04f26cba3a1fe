/*
 * Reads and writes the text entries of one sub dictionary in table ai_index_dict, each text mapped
 * to its did. Every read goes through the private lookup, which always filters on sub_id, appends
 * a condition given by the caller and returns text -> did. The public methods differ only in that
 * condition and in how they reshape the map. Methods without an IConn open their own Conn and turn
 * SQLException into IllegalStateException, while the IConn overloads use the caller's connection
 * and pass SQLException on.
 */
package ai.index.unindex.impl;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.index.AiTextDictionary;
import ai.index.DictEntry;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A plain-text dictionary of the index (table ai_index_dict): text <-> did.
 * The no-arg one is the node dictionary (sub id 0); DictRepository gives the others.
 */
public class UniDict implements AiTextDictionary {

	/**
	 * Rows are selected and deleted by sub_id alone; subGroup is only written on insert and
	 * reported by getSubGroup.
	 */
	private final int subId;
	private final int subGroup;

	public UniDict() {
		this(0, 0);
	}

	public UniDict(int subId, int subGroup) {
		this.subId = subId;
		this.subGroup = subGroup;
	}

	// every entry that occurs in the text, as text -> did
	public Map<String, Integer> lookupByPlainText(String text) {
		// Matches entries whose text is a substring of the given text, e.g. the text "new york
		// city" finds the entries "york" and "city".
		return lookup("instr(?, text) > 0", Arrays.asList(text));
	}

	public String getPlainText(int did) {
		// The did is bound as a string; if several rows share the did, whichever key the HashMap
		// yields first is returned.
		for (String text : lookup("did=?", Arrays.asList(Integer.toString(did))).keySet())
			return text;
		return null;
	}

	// the entries that occur in the text or contain it, as did -> share of the longer text covered
	public Map<Integer, Double> matchHitByPlainTextFuzzy(String text) {
		Map<Integer, Double> result = new HashMap<>();
		for (Map.Entry<String, Integer> e : lookup("(instr(?, text) > 0 or instr(text, ?) > 0)", Arrays.asList(text, text)).entrySet()) {
			String hit = e.getKey();
			// The score is the shorter length over the longer, e.g. hit "york" (4) against text
			// "new york" (8) gives 0.5, and an exact match gives 1.0.
			result.put(e.getValue(), (double) Math.min(hit.length(), text.length()) / Math.max(hit.length(), text.length()));
		}
		return result;
	}

	@Override
	public int getSubID() {
		return subId;
	}

	@Override
	public int getSubGroup() {
		return subGroup;
	}

	@Override
	public String getWord(int did) {
		return getPlainText(did);
	}

	@Override
	public int getId(String word) {
		try (IConn conn = new Conn()) {
			return getId(word, conn);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public DictEntry<String> getEntry(String word) {
		try (IConn conn = new Conn()) {
			return getEntry(word, conn);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public DictEntry<String> getEntry(int did) {
		String word = getPlainText(did);
		return word == null ? null : new DictEntry<>(did, word);
	}

	@Override
	public int putWord(String word) {
		try (IConn conn = new Conn()) {
			return putWord(word, conn);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int putWord(String word, IConn conn) throws SQLException {
		// If the insert is ignored, the following getId still returns the did already stored for
		// the text.
		try (PreparedStatement ps = conn.prepareStatement("insert ignore into ai_index_dict(text, sub_id, sub_group) values(?,?,?)")) {
			ps.setString(1, word);
			ps.setInt(2, subId);
			ps.setInt(3, subGroup);
			ps.executeUpdate();
		}
		return getId(word, conn);
	}

	@Override
	public Map<Integer, String> asIdWordMap() {
		Map<Integer, String> result = new HashMap<>();
		for (Map.Entry<String, Integer> e : asWordIdMap().entrySet())
			result.put(e.getValue(), e.getKey());
		return result;
	}

	@Override
	public Map<String, Integer> asWordIdMap() {
		// The condition true selects every entry of this sub_id.
		return lookup("true", Collections.emptyList());
	}

	@Override
	public Map<String, Integer> batchDictIDLookup(Collection<String> words) {
		// Returns early so that an empty in-list is never built; for three words the condition is
		// text in (?,?,?), bound from parameter 2.
		if (words.isEmpty())
			return new HashMap<>();
		return lookup("text in (" + String.join(",", Collections.nCopies(words.size(), "?")) + ")", words);
	}

	@Override
	public boolean wordExists(String word, IConn conn) throws SQLException {
		return getId(word, conn) != -1;
	}

	@Override
	public int deleteWord(String word, IConn conn) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("delete from ai_index_dict where sub_id=? and text=?")) {
			ps.setInt(1, subId);
			ps.setString(2, word);
			return ps.executeUpdate();
		}
	}

	@Override
	public int getId(String word, IConn conn) throws SQLException {
		// -1 marks an absent text; wordExists and getEntry rely on it.
		return lookup(conn, "text=?", Arrays.asList(word)).getOrDefault(word, -1);
	}

	@Override
	public DictEntry<String> getEntry(String word, IConn conn) throws SQLException {
		int did = getId(word, conn);
		return did == -1 ? null : new DictEntry<>(did, word);
	}

	private Map<String, Integer> lookup(String condition, Collection<String> args) {
		try (IConn conn = new Conn()) {
			return lookup(conn, condition, args);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	// text -> did of this dictionary's entries that meet the condition
	private Map<String, Integer> lookup(IConn conn, String condition, Collection<String> args) throws SQLException {
		Map<String, Integer> result = new HashMap<>();
		// sub_id takes parameter 1, so the caller's arguments are bound as strings from index 2 in
		// iteration order; a text returned twice keeps the did of its last row.
		try (PreparedStatement ps = conn.prepareStatement("select did, text from ai_index_dict where sub_id=? and " + condition)) {
			ps.setInt(1, subId);
			int i = 2;
			for (String a : args)
				ps.setString(i++, a);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					result.put(rs.getString(2), rs.getInt(1));
			}
		}
		return result;
	}
}
