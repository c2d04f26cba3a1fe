/*
 * Contract for a bean that prints itself, parses itself from text and reports its learner.
 */
package ai.learning;

public interface IBean<T> {
	
	public String toString();
	
	public T stringTo(String bStr);
	public ILearner getLearner();
}
