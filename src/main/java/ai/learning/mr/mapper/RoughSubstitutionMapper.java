/*
 * Substitutes one candidate string. It parses the candidate raw, gathers every shingle of every
 * length, and sends them in space-separated batches to the subclass's lookupSearchText. It then
 * parses the candidate again using the collected hits. The result goes into the shared RESULT map
 * under indexTracker, which keeps each output tied to its input position.
 */
package ai.learning.mr.mapper;

import ai.learning.AiGlobalLrn;
import ai.learning.text.SubstitutionString;
import ai.learning.text.SubstutionStrings;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class RoughSubstitutionMapper extends BaseMapper implements IMapper {
	/**
	 * Set once in the static block from AiGlobalLrn._DEBUG_LEVEL, and each level also enables all
	 * lower flags. The flags are protected, so subclasses share them.
	 */
	protected static boolean _DEBUG_1 = false;
	protected static boolean _DEBUG_2 = false;
	protected static boolean _DEBUG_3 = false;
	protected static boolean _DEBUG_4 = false;
	protected static boolean _DEBUG_5 = false;
	static {
		if(AiGlobalLrn._DEBUG_LEVEL >= 5){
			_DEBUG_5 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 4){
			_DEBUG_4 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 3){
			_DEBUG_3 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 2){
			_DEBUG_2 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 1){
			_DEBUG_1 = true;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<?> myMapping() {
		final Map<Integer, SubstitutionString> result = (Map<Integer, SubstitutionString>)this.getParameters().get("RESULT");
		
		final String toSubstitute = (String)this.getParameters().get("substitutionCandidate");
		final int index = (Integer)this.getParameters().get("indexTracker");

		StringBuilder spacedToSubstitute = new StringBuilder();

		SubstitutionString raw = SubstutionStrings.parseTextRaw(toSubstitute);
		if(_DEBUG_4){
			System.out.println("[DEBUG-4] Coming into Rough, toSubstitute : " + toSubstitute + " -- raw : " + raw);
		}
		Collection<String> searchStrs = new HashSet<String>();
		Map<String,Integer> hits = new HashMap<String,Integer>();
		// Shingle lengths run from the full raw length down to 1, and the HashSet merges duplicate
		// texts. A raw string of 3 units gives at most 3 + 2 + 1 = 6 search strings.
		for(int i = raw.length(); i>0; i--){
			for(SubstitutionString s : raw.kshingles(i)){
				searchStrs.add(s.toFullString());
			}
		}
		// look up the shingles in batches of roughly 1024 characters
		Iterator<String> nextIter = searchStrs.iterator();
		String next;
		while(nextIter.hasNext()){				
			next = nextIter.next();
			spacedToSubstitute.append(next).append(" ");
			// A batch is sent once it exceeds ROUGH_LEN_THRESHOLD, so it ends at most one shingle
			// and a space over that limit. putAll means a later hit for the same text overwrites
			// an earlier one.
			if(spacedToSubstitute.length() > AiGlobalLrn.ROUGH_LEN_THRESHOLD){
				hits.putAll(lookupSearchText(spacedToSubstitute.toString()));
				spacedToSubstitute = new StringBuilder();
			}
		}

		// Sends the remaining batch; it is still sent even when empty, as when the final append
		// triggered a flush.
		hits.putAll(lookupSearchText(spacedToSubstitute.toString()));
		SubstitutionString r = SubstutionStrings.parseTextWithSubstitution(toSubstitute, hits);

		result.put(index, r);
		if(_DEBUG_5){
			System.out.println("[DEBUG-5] buffer@RoughUIDSubstitutionMapper : [" + index + "]-- " + r);
		}

		return null;
	}


	/**
	 * Subclasses take a space-separated batch of shingle texts and return the matched texts with
	 * their Integer values, as RoughDIDSubstitutionMapper does through UniDict.
	 */
	protected abstract Map<String,Integer> lookupSearchText(String spacedToSubstitute);
	
	
}
