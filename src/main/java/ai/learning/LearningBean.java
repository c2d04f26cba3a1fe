/*
 * Holds one bean value together with a serial number and a learner reference; toString prints the
 * bean, and listToString joins many beans.
 */
package ai.learning;

import java.util.List;

public abstract class LearningBean<T> {

	/**
	 * -1 until setSeq is called.
	 */
	private int serialNo = -1;
	
	private T myBean = null;
	
	private ILearner myLearner = null;

	public ILearner getLearner() {
		
		return myLearner;
	}

	public T getBean() {
		
		return myBean;
	}
	
	public T setBean(T bean) {
		
		myBean = bean;
		
		return myBean;
	}
	
	public int getSeq() {
		
		return serialNo;
	}
	
	public T setSeq(int seq) {
		
		serialNo = seq;
		
		// Returns the bean rather than the new sequence number.
		return myBean;
	}
	
	public String listToString(List<LearningBean<T>> objList) {

		String result = "";
		for (int j=0;j<objList.size();j++) {
			result += " " + objList.get(j);
		}
		// Collapses gaps from empty items, so "a", "", "b" builds " a  b" and then becomes "a b".
		result = result.replaceAll("\\s{2,}", " ").trim();
		return result;
	}

	public abstract List<LearningBean<T>> stringToList(String bStr);

	public String toString() {

		String result = "";
		result += myBean;
		return result;
	}
	
	public abstract LearningBean<T> stringTo(String bStr);
}
