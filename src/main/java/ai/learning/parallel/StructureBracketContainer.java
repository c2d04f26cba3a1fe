package ai.learning.parallel;

import ai.mr.container.PRCalcContainer;

/**
 * Runs the mappers that count combinations and bracket factors, and reduces
 * their results
 */
public class StructureBracketContainer extends PRCalcContainer {
}
