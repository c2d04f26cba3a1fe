/*
 * Stores one double value beside the inherited sequence index, parses it from text, and compares
 * and hashes beans by that value alone.
 */
package ai.learning.bean;

public abstract class SingleValueBean<T> extends NumericBean<T>{
	
	private static final long serialVersionUID = -22L;

	private double Value;
	
	public SingleValueBean(){
		super();
		Value=0;
	}
	
	public SingleValueBean(int index,double value){
		super();
		setSeq(index);
		Value=value;
	}
	@Override
	public SingleValueBean<T> stringTo(String objStr){
		// Double.valueOf throws NumberFormatException on non-numeric text such as an empty token,
		// so a bad token aborts parsing.
		Value=Double.valueOf(objStr);
		return this;
	}
	@SuppressWarnings("unchecked")
	public String toString(){
		String result="";
		result+=this.Value;
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(Value);
		// Folds the 64-bit pattern of the value into an int, using the same bits that equals
		// compares.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this == obj)
			result = true;
		else if (obj == null)
			result = false;
		else if (getClass() != obj.getClass())
			result = false;
		else {
			@SuppressWarnings("unchecked")
			SingleValueBean<T> other = (SingleValueBean<T>) obj;
			// Bit-pattern comparison makes NaN equal to NaN and 0.0 unequal to -0.0; the sequence
			// index plays no part in equality.
			if (Double.doubleToLongBits(this.Value) == Double.doubleToLongBits(other.Value))
				result = true;
		}
		return result;
	}

	public double getValue() {
		return Value;
	}
	
	
}
