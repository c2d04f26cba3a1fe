/*
 * Holds the four double values of one candle and gets or sets each of them separately; subclasses
 * supply copy(), which returns their own type T.
 */
package ai.learning.bean;

/**
 * A K-line candle: the initial, final, highest and lowest value of one period.
 */
public abstract class KStickBean<T> extends NumericBean<T> {

	private static final long serialVersionUID = 1L;

	private double initialValue;
	private double finalValue;
	private double maxValue;
	private double minValue;

	/**
	 * All four values start at 0.0.
	 */
	public KStickBean() {
	}

	/**
	 * The arguments go in the order initial, final, max, min and are stored as given.
	 */
	public KStickBean(double initialValue, double finalValue, double maxValue, double minValue) {
		this.initialValue = initialValue;
		this.finalValue = finalValue;
		this.maxValue = maxValue;
		this.minValue = minValue;
	}

	public abstract T copy();

	public double getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(double initialValue) {
		this.initialValue = initialValue;
	}

	public double getFinalValue() {
		return finalValue;
	}

	public void setFinalValue(double finalValue) {
		this.finalValue = finalValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}
}
