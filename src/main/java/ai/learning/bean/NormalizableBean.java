/*
 * Holds an initial, final, maximum and minimum value through the KStickBean constructor, and adds
 * a deep copy made by Java serialization plus a readable text form. Volume is fixed at 1 for every
 * instance.
 */
package ai.learning.bean;

import ai.learning.LearningBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class NormalizableBean extends KStickBean<NormalizableBean> implements Serializable {

	/**
	 * Final and initialised to a constant, so getVolume returns 1 for every instance, including
	 * deserialised copies.
	 */
	private final double volume=1;
	private static final long serialVersionUID = 1L;
	public double getVolume() {
		return volume;
	}

	

	public NormalizableBean(){
	}
	public NormalizableBean(double initialValue,double finalValue,double maxValue,double minValue){
		super(initialValue,finalValue,maxValue,minValue);
	}
	@Override
	public NormalizableBean copy() {
		// Stays null if serialization fails; in that case the stack trace is printed and copy
		// returns null, so callers must handle a null copy.
		NormalizableBean s=null;
		ByteArrayOutputStream bas=new ByteArrayOutputStream();
		try{
		// Writing this object into an in-memory byte array and reading it back yields a new
		// instance whose reachable fields are copied deeply; each of them must be Serializable.
		ObjectOutputStream oos=new ObjectOutputStream(bas);
		oos.writeObject(this);
		ByteArrayInputStream bis = new ByteArrayInputStream(bas.toByteArray());
		ObjectInputStream ois=new ObjectInputStream(bis);
		 s=(NormalizableBean)ois.readObject();
		}catch(Exception e){
			e.printStackTrace();
		
		}
		return s;
	}

	@Override
	public List stringToList(String objStr) {
		
		return null;
	}

	@Override
	public LearningBean stringTo(String objStr) {
		
		return null;
	}

	@Override
	public String toString() {
		// Lists only the four inherited values; volume and delta are not shown.
		return new StringBuilder("NormalizableBean [getInitialValue()=")
				.append(getInitialValue()).append(", getFinalValue()=")
				.append(getFinalValue()).append(", getMaxValue()=")
				.append(getMaxValue()).append(", getMinValue()=")
				.append(getMinValue()).append("]").toString();
	}

}
