/*
 * Describes a span placed at a global index in a larger text, in which runs can be replaced by
 * integer UIDs; positions can be counted after substitution (length) or before it (fullLength).
 */
package ai.learning.text;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface SubstitutionString extends Serializable {

	public int getGlobalStartingIndex();
	
	/**
	 * Length refer to the length after substitution
	 */
	public int length();
	
	/**
	 * full length refer to the length before substitution
	 */
	public int fullLength();
	
	public String symbolAt(int index);
	
	public String fullSymbolAt(int index);
	
	public SubstitutionString subShingle(int start, int end);
	
	/**
	 * substituteWords passes start and end as offsets after substitution, relative to this string,
	 * with end exclusive.
	 */
	public SubstitutionString substitute(int start, int end, int replacement);
	
	public List<SubstitutionString> kshingles(int k);

	public boolean overlapsWith(SubstitutionString other);
	
	public boolean contains(SubstitutionString other);
	
	public String toFullString();
	
	public String toUIDString();
	
	public boolean isDictionaryWord();
	
	public Map<Integer,SubstitutionString> getSubstitutionWords();
	
	public Map<Integer,Integer> getSubsitutionPositions();
	
	public List<String> fullSymbols();
	
	public SubstitutionString changeOfSubstitution(Map<Integer,SubstitutionString> changes);
	
}
