package ai.learning.bean;

/**
 * One node entry of the z-index: a node id with its name and weight.
 */
public class ZIndexNode {

	private final int nid;
	private final String name;
	private final double weight;

	public ZIndexNode(int uid, String name, double weight) {
		this.nid = uid;
		this.name = name;
		this.weight = weight;
	}

	public int getNid() {
		return nid;
	}

	/** null when the node was looked up without names */
	public String getName() {
		return name;
	}

	public double getWeight() {
		return weight;
	}
}
