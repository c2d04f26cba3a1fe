/*
 * Mutable record of one factor: its dimension, a pattern string, a numeric factor and an integer
 * sequence. FactorGraph keys tree nodes by the sequence and roots by the pattern.
 */
package ai.bean.joins;

public class FactorBean {

	private int dimension;
	private String pattern;
	private double factor;
	// internal indexing of the factors
	private int seq;

	/**
	 * The sequence argument is kept in seq, and getSequence and setSequence read and write it.
	 */
	public FactorBean(int dimension, String pattern, double factor, int sequence) {
		super();
		this.dimension = dimension;
		this.pattern = pattern;
		this.factor = factor;
		seq = sequence;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public int getDimension() {
		return dimension;
	}

	public void setDimension(int dimension) {
		this.dimension = dimension;
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	public int getSequence() {
		return seq;
	}

	public void setSequence(int sequence) {
		this.seq = sequence;
	}

}
