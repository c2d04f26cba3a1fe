package ai.dao.asynchron;

/**
 * The amounts to add to the sums of one atom: the total of the shingles and
 * the sum of the words that contain it
 */
public class ShingleThresholdSumAdjustment {

	private Integer did;
	private double totalSumAdjustment;
	private double wordSumAdjustment;

	public Integer getDid() {
		return did;
	}

	public void setDid(Integer did) {
		this.did = did;
	}

	public double getTotalSumAdjustment() {
		return totalSumAdjustment;
	}

	public void setTotalSumAdjustment(double totalSumAdjustment) {
		this.totalSumAdjustment = totalSumAdjustment;
	}

	public double getWordSumAdjustment() {
		return wordSumAdjustment;
	}

	public void setWordSumAdjustment(double wordSumAdjustment) {
		this.wordSumAdjustment = wordSumAdjustment;
	}
}
