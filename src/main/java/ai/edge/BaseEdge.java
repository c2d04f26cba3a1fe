package ai.edge;

/**
 * An edge of the edge repository, known by its eid
 */
public abstract class BaseEdge {

	protected final int eid;

	public BaseEdge(int eid) {
		this.eid = eid;
	}
}
