package ai.bp;

/**
 * A graph whose edges or keys carry weights of type T.
 */
public interface IGraph<T> {
}
