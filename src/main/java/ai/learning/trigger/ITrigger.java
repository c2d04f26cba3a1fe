/*
 * Declares a pooling call returning a String and a learning call returning a boolean.
 */
package ai.learning.trigger;

public interface ITrigger {
	public String triggerPooling();

	public boolean triggerLearning();
}
