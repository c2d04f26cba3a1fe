package ai.mr.reduce;

import ai.mr.IReducer;

/**
 * The common supertype of the reducers; a reducer named by its class is
 * created through its public no-arg constructor
 */
public abstract class BaseReducer implements IReducer {
}
