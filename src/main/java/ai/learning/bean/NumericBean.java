/*
 * Adds a tunable delta step, 0.25 by default, to learning beans; setDelta returns this so calls
 * can chain.
 */
package ai.learning.bean;

import ai.learning.LearningBean;

import java.io.Serializable;

public abstract class NumericBean<T> extends LearningBean<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	protected double delta=0.25;
	
	public NumericBean<T> setDelta(double inDelta){
		this.delta=inDelta;
		return this;
		
	}
 
	 public double getDelta(){
		 return delta;
	 }
	
}
