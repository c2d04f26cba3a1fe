package ai.dao.asynchron;

/**
 * The statistics of one atom: the total frequency of the shingles that contain
 * it, and the mean and standard deviation of the frequencies of its words
 */
public class ShingleThreshold {

	private double sumTotal;
	private double mean;
	private double stdev;

	public ShingleThreshold(double sumTotal, double mean, double stdev) {
		this.sumTotal = sumTotal;
		this.mean = mean;
		this.stdev = stdev;
	}

	public double getSumTotal() {
		return sumTotal;
	}

	public double getMean() {
		return mean;
	}

	public double getStdev() {
		return stdev;
	}
}
