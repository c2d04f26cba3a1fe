/*
 * Substitutes words in one candidate string using the shared substitution map without the
 * candidate's own full string. The substituted string is added to the RESULT collection.
 */
package ai.learning.mr.mapper;

import ai.learning.text.SubstitutionString;
import ai.learning.text.SubstutionStrings;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalSubstitutionMapper extends BaseMapper implements IMapper {

	@SuppressWarnings("unchecked")
	@Override
	public List<?> myMapping() {
		final Collection<SubstitutionString> result = (Collection<SubstitutionString>)this.getParameters().get("RESULT");
		
		final SubstitutionString toSub = (SubstitutionString)this.getParameters().get("substitutionCandidate");
		final Map<String, Integer> subMap = (Map<String, Integer>)this.getParameters().get("substitutionMap");

		// Copying first leaves the shared map untouched for other mappers. Removing the
		// candidate's own full string keeps the whole candidate from being replaced by itself.
		final Map<String, Integer> excludedSubMap = new HashMap<String, Integer>(subMap);
		excludedSubMap.remove(toSub.toFullString());
		final SubstitutionString substituted = SubstutionStrings.substituteWords(toSub, excludedSubMap);
		result.add(substituted);
		
		return null;
	}

}
