/*
 * Marker interface with no methods, extended by MatrixLearner and SequenceLearner.
 */
package ai.learning;

public interface ILearner {
}
