package ai.learning.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions are global indices shared across strings. Overlap, containment and equality compare
 * the spans [start, start + length()) only.
 */
public abstract class BaseKShingle implements SubstitutionString {
	
	private static final long serialVersionUID = -717952848279679857L;
	private int globalStartingIndex;
	/**
	 * Null means not yet computed; the value is then cached.
	 */
	private Boolean dictWord;
	private List<String> fullSymbolList;
	
	public BaseKShingle(int globalStartingIndex) {
		this.globalStartingIndex = globalStartingIndex;
		dictWord = null;
		fullSymbolList = null;
	}
	
	@Override
	public int getGlobalStartingIndex() {
		return globalStartingIndex;
	}
	
	@Override
	public List<SubstitutionString> kshingles(int k) {
		// If k exceeds length(), maxIndex is zero or negative and the list is empty. For example,
		// length 5 and k 2 give 4 shingles, [0,2) to [3,5).
		int maxIndex = length() - k + 1;
		List<SubstitutionString> result = new ArrayList<>();
		
		for(int i=0;i<maxIndex;i++){
			result.add(subShingle(i,i+k));
		}
		
		return result;
	}
	

	@Override
	public boolean overlapsWith(SubstitutionString other) {
		// Spans are half-open, so [2,5) and [5,7) do not overlap.
		int thisEnd = globalStartingIndex + length();
		int otherEnd = other.getGlobalStartingIndex() + other.length();
		
		/**
		 * Case 1: the other's starting index is not larger than this' starting index,
		 * 			but the end of other index is larger than this' starting index.
		 * Case 2: the other's starting index is larger than this' starting index,
		 * 			but the end of this's index is larger than the other's starting index
		 * 
		 * For either case, the two String must be overlapping with each other
		 */
		if(thisEnd>other.getGlobalStartingIndex() && otherEnd>globalStartingIndex)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean contains(SubstitutionString other) {
		int thisEnd = globalStartingIndex + length();
		int otherEnd = other.getGlobalStartingIndex() + other.length();
		
		/**
		 * This contains the other if it starts no later than the other
		 * and ends no earlier than the other.
		 */
		if(thisEnd>=otherEnd && globalStartingIndex<=other.getGlobalStartingIndex())
			return true;
		else
			return false;
	}
	
	
	@Override
	public boolean isDictionaryWord() {
		/**
		 * A string is a dictionary word if its length is 1 (one word)
		 * and it holds exactly one substitution position.
		 */
		if(dictWord==null){
			dictWord = (length()==1 && getSubsitutionPositions().size()==1);
		}
		return dictWord;
	}
	
	
	
	@Override
	public List<String> fullSymbols() {
		// A copy is returned so callers cannot alter the cached list.
		if(fullSymbolList!=null)
			return new ArrayList<>(fullSymbolList);
		
		List<String> result = new ArrayList<>();
		for(int i=0;i<length();i++){
			result.add(fullSymbolAt(i));
		}
		
		fullSymbolList = result;
		return new ArrayList<>(result);
	}


	/**
	 * Only the start and length are hashed. This matches equals, where equal objects share start
	 * and end and therefore length.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + globalStartingIndex;
		result = prime * result + length();
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BaseKShingle other = (BaseKShingle) obj;

		// Mutual containment means the same start and end; the symbols themselves are not
		// compared.
		if (contains(other) && other.contains(this))
			return true;
		else 
			return false;
	}
	
	
	
}
