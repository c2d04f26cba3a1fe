package ai.vertex.hybrid;

import ai.vertex.BaseVertex;

/**
 * A hybrid node: it stands for the members of its bit group
 */
public class BaseHybrid extends BaseVertex {

	private final int gid;

	public BaseHybrid(String desc, int gid) {
		super(desc);
		this.gid = gid;
	}

	public int getGid() {
		return gid;
	}
}
