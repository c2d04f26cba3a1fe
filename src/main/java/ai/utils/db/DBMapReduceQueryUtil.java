/*
 * Collects the UniHash entries for a set of uids.
 */
package ai.utils.db;

import ai.index.unindex.impl.UniHash;
import ai.index.unindex.impl.UniHashEntry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DBMapReduceQueryUtil {

	private DBMapReduceQueryUtil() {
	}

	// uid -> hash entry, for the uids that have one
	public static Map<Integer, UniHashEntry> initUniHashEntries(Set<Integer> uids, UniHash uniHash) {
		Map<Integer, UniHashEntry> result = new HashMap<>();
		for (int uid : uids) {
			// Uids with no entry are left out, so the map can be smaller than the set; an empty
			// set gives an empty map.
			UniHashEntry entry = uniHash.findByUid(uid);
			if (entry != null)
				result.put(uid, entry);
		}
		return result;
	}
}
