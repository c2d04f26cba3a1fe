package ai.learning.mr.container;

import ai.mr.container.QueryContainer;

/**
 * Runs the mappers that bind factors to a node list; it is started inside a
 * mapper of another container and runs on threads of its own
 */
public class BindingContainer extends QueryContainer {
}
