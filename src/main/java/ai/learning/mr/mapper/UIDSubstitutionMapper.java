/*
 * Parses one candidate text into a substitution string, using a fresh uid-to-plaintext dictionary
 * on each call, and appends it to the shared RESULT collection. Returning null leaves all output
 * in that collection.
 */
package ai.learning.mr.mapper;

import ai.learning.dao.UIDPlaintextDict;
import ai.learning.text.SubstitutionString;
import ai.learning.text.SubstutionStrings;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.Collection;
import java.util.List;

public class UIDSubstitutionMapper extends BaseMapper implements IMapper{

	@SuppressWarnings("unchecked")
	@Override
	public List<?> myMapping() {
		Collection<SubstitutionString> result = (Collection<SubstitutionString>)getParameters().get("RESULT");
		String toSubstitute = (String)getParameters().get("substitutionCandidate");
		
		UIDPlaintextDict dict = new UIDPlaintextDict();
		
		SubstitutionString parsed = SubstutionStrings.parseTextWithSubstitution(toSubstitute, dict);
		
		result.add(parsed);
		
		return null;
	}

}
