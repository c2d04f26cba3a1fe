/*
 * Holds a word's did, its count after the increment and the frequency it had before. No setter
 * changes them after construction, and equality covers all three fields, so equal diffs collapse
 * into one entry in hash sets and maps.
 */
package ai.dao.asynchron;

import java.util.Objects;

/**
 * A word after its count was incremented, with the frequency it had before
 */
public class ShingleThresholdDiff {

	private Integer did;
	private Integer count;
	private Double oldFrequency;

	public ShingleThresholdDiff(Integer did, Integer count, Double oldFrequency) {
		this.did = did;
		this.count = count;
		this.oldFrequency = oldFrequency;
	}

	public Integer getDid() {
		return did;
	}

	public Integer getCount() {
		return count;
	}

	public Double getOldFrequency() {
		return oldFrequency;
	}

	/**
	 * Hashes exactly the fields that equals compares, which keeps the hashCode and equals
	 * contract.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(did, count, oldFrequency);
	}

	@Override
	public boolean equals(Object obj) {
		// Objects.equals lets a null field match only null in the other diff.
		if (!(obj instanceof ShingleThresholdDiff))
			return false;
		ShingleThresholdDiff other = (ShingleThresholdDiff) obj;
		return Objects.equals(did, other.did) && Objects.equals(count, other.count)
				&& Objects.equals(oldFrequency, other.oldFrequency);
	}
}
