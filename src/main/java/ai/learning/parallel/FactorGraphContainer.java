package ai.learning.parallel;

import ai.mr.container.QueryContainer;

/**
 * Runs the mappers that build or fill factor graphs, in parallel
 */
public class FactorGraphContainer extends QueryContainer {
}
