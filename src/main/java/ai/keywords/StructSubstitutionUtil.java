/*
 * Encodes a list of node texts or uids under a pattern through SubstitutionUtil.substituteStruct.
 * Uids are first turned into strings by uidToString. The full and brief uid methods shown take the
 * same steps. The four-argument overload encodes one uid list under every factor's pattern and
 * maps each encoded string back to its factor.
 */
package ai.keywords;

import ai.bean.joins.FactorBean;
import ai.learning.AiGlobalLrn;

import java.util.List;
import java.util.Map;

public class StructSubstitutionUtil extends SubstitutionUtil {

	private static boolean _DEBUG_1, _DEBUG_2, _DEBUG_3, _DEBUG_4, _DEBUG_5;
	static {
		// Each flag is on when the global level is at least its number, so a higher level also
		// turns on every lower flag.
		_DEBUG_1 = _DEBUG_2 = _DEBUG_3 = _DEBUG_4 = _DEBUG_5 = false;
		if (AiGlobalLrn._DEBUG_LEVEL >= 5) {
			_DEBUG_5 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 4) {
			_DEBUG_4 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 3) {
			_DEBUG_3 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 2) {
			_DEBUG_2 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 1) {
			_DEBUG_1 = true;
		}
	}

	public static String toTextEncoding(List<String> nodeList, String pattern) {

		return SubstitutionUtil.substituteStruct(nodeList, pattern);

	}

	public static String toFullUidEncoding(List<Integer> uidList, String pattern) {
		List<String> fullTextList = uidToString(uidList);
		return substituteStruct(fullTextList, pattern);
	}

	public static String toBriefUidEncoding(List<Integer> uidList, String pattern) {
		List<String> fullTextList = uidToString(uidList);
		return substituteStruct(fullTextList, pattern);
	}

	public static void toBriefUidEncoding(List<Integer> uidList, List<FactorBean> factors,
			Map<String, FactorBean> subedToFactorMap) {

		// Factors whose patterns give the same encoded string share one key, and the later factor
		// in the list replaces the earlier one in subedToFactorMap.
		for (FactorBean f : factors) {
			String pattern = f.getPattern();
			String briefUidSubbed = toBriefUidEncoding(uidList, pattern);
			subedToFactorMap.put(briefUidSubbed, f);
		}
	}

}
