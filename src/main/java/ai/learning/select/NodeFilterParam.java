/*
 * Holds a window size and a significance level as a mutable value, with equality and hashing based
 * on both fields.
 */
package ai.learning.select;

public class NodeFilterParam {

	private int windowSize;
	private double sigLevel;

	public NodeFilterParam(int windowSize, double sigLevel) {
		super();
		this.windowSize = windowSize;
		this.sigLevel = sigLevel;
	}

	public int getWindowSize() {
		return windowSize;
	}

	public void setWindowSize(int windowSize) {
		this.windowSize = windowSize;
	}

	public double getSigLevel() {
		return sigLevel;
	}

	public void setSigLevel(double sigLevel) {
		this.sigLevel = sigLevel;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// Folds the double's 64-bit pattern into 32 bits, matching equals, which compares bit
		// patterns so NaN equals NaN while 0.0 and -0.0 differ.
		temp = Double.doubleToLongBits(sigLevel);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + windowSize;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class check keeps a subclass such as ResidNodeFilterParam from equalling a
		// plain instance.
		if (getClass() != obj.getClass())
			return false;
		NodeFilterParam other = (NodeFilterParam) obj;
		if (Double.doubleToLongBits(sigLevel) != Double.doubleToLongBits(other.sigLevel))
			return false;
		if (windowSize != other.windowSize)
			return false;
		return true;
	}

}
