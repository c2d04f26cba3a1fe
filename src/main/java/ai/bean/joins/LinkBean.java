/*
 * Mutable record of one directed link between two factors of a dimension. It names the parent and
 * child by their sequence numbers and carries a separate factor for each end. FactorGraph groups
 * links by parent sequence, and asFactorMap reads only the child factor.
 */
package ai.bean.joins;

public class LinkBean {

	private int dimension;
	private int direction;
	private int parent_seq;
	private int child_seq;
	private double parent_factor;
	private double child_factor;

	/**
	 * Parent sequence comes before child sequence, and parent factor before child factor. Swapping
	 * either pair reverses the edge or its factors when FactorGraph builds the tree.
	 */
	public LinkBean(int dimension, int direction, int parent_sequence, int child_sequence, double parent_factor, double child_factor) {
		super();
		this.dimension = dimension;
		this.direction = direction;
		this.parent_seq = parent_sequence;
		this.child_seq = child_sequence;
		this.parent_factor = parent_factor;
		this.child_factor = child_factor;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getDimension() {
		return dimension;
	}

	public void setDimension(int dimension) {
		this.dimension = dimension;
	}

	public int getSequenceParent() {
		return parent_seq;
	}

	public void setSequenceParent(int sequence) {
		this.parent_seq = sequence;
	}

	/**
	 * The child sequence also decides root status: any factor named here is dropped from the
	 * possible roots.
	 */
	public int getSequenceChild() {
		return child_seq;
	}

	public void setSequenceChild(int sequence) {
		this.child_seq = sequence;
	}

	public double getFactorParent() {
		return parent_factor;
	}

	public void setFactorParent(double factor) {
		this.parent_factor = factor;
	}

	public double getFactorChild() {
		return child_factor;
	}

	public void setFactorChild(double factor) {
		this.child_factor = factor;
	}

}
