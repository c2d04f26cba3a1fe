package ai.aspect;

import ai.edge.BaseEdge;

/**
 * A weighted edge: the parent weight is the forward (parent to child) weight,
 * the child weight the backward one
 */
public class BaseAspect extends BaseEdge {

	private final double parentWeight;

	private final double childWeight;

	public BaseAspect(int eid, double parentWeight, double childWeight) {
		super(eid);
		this.parentWeight = parentWeight;
		this.childWeight = childWeight;
	}

	public double getParentWeight() {
		return parentWeight;
	}

	public double getChildWeight() {
		return childWeight;
	}
}
