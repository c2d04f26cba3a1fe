/*
 * Learner that calibrates an expression into numbers and preprocesses two strings into arrays.
 */
package ai.learning;

import java.util.List;

public interface SequenceLearner<T> extends ILearner {
	public double[] calibrate(String expression);
    public List<double[]> preProcess(String arg1, String arg2);
}
