/*
 * Specializes the rough substitution mapper so search text is resolved through the plain-text
 * substitution lookup.
 */
package ai.learning.mr.mapper;

import ai.keywords.SubstitutionUtil;
import ai.mr.IMapper;

import java.util.Map;

public class RoughUIDSubstitutionMapper extends RoughSubstitutionMapper implements IMapper{

	@Override
	protected Map<String, Integer> lookupSearchText(String text) {
		return SubstitutionUtil.lookupByPlainText(text);
	}

}
