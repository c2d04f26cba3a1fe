/*
 * Abstract base for learning sources; it declares no members.
 */
package ai.learning.dao;

public abstract class LearningSource {

}
