package ai.dao.asynchron;

/**
 * A structure with its probability given the words it was seen with
 */
public class StructProbEntry {

	private double conditionalProb;

	public StructProbEntry(double conditionalProb) {
		this.conditionalProb = conditionalProb;
	}

	public double getConditionalProb() {
		return conditionalProb;
	}
}
