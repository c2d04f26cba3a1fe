/*
 * Empty LearningSource subclass; it adds no fields or methods.
 */
package ai.learning.dao;

public class DatabaseLearningSource extends LearningSource{
		
}
