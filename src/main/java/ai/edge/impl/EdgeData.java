package ai.edge.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data of an edge to store; eid -1 lets the store generate one. Further
 * columns (e.g. parent_weight, child_weight) are given by set
 */
public class EdgeData {

	private final int eid;
	private final int parentUid;
	private final int childUid;
	private final EdgeDirection direction;
	private final Map<String, Object> fields = new LinkedHashMap<>();

	public EdgeData(int eid, int parentUid, int childUid, EdgeDirection direction) {
		this.eid = eid;
		this.parentUid = parentUid;
		this.childUid = childUid;
		this.direction = direction;
	}

	public void set(String field, Object value) {
		fields.put(field, value);
	}

	public int getEid() {
		return eid;
	}

	public int getParentUid() {
		return parentUid;
	}

	public int getChildUid() {
		return childUid;
	}

	public EdgeDirection getDirection() {
		return direction;
	}

	public Map<String, Object> getFields() {
		return fields;
	}
}
