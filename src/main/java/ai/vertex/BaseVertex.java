package ai.vertex;

/**
 * A node of the node repository with its description (plain text)
 */
public class BaseVertex {

	private final String desc;

	public BaseVertex(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}
}
