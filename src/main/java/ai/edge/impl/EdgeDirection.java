package ai.edge.impl;

/**
 * The direction of an edge between its parent and its child node
 */
public enum EdgeDirection {
	PARENT_TO_CHILD
}
