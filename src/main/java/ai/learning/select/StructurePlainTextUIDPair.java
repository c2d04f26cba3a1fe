/*
 * Holds a structure's plain-text encoding together with its full UID encoding, with no setters.
 * Equality and hash code cover both strings, so an instance can serve as a map key or a set
 * element.
 */
package ai.learning.select;

public final class StructurePlainTextUIDPair {
	private String plainTextEncoding;
	private String fullUidEncoding;
	
	public StructurePlainTextUIDPair(String plainTextEncoding, String fullUidEncoding) {

		this.plainTextEncoding = plainTextEncoding;
		this.fullUidEncoding = fullUidEncoding;
	}

	public String getPlainTextEncoding() {
		return plainTextEncoding;
	}

	public String getFullUidEncoding() {
		return fullUidEncoding;
	}

	@Override
	public int hashCode() {
		// Combines both fields with the usual 31 multiplier, and a null field contributes 0, which
		// agrees with equals treating two nulls as equal.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fullUidEncoding == null) ? 0 : fullUidEncoding.hashCode());
		result = prime
				* result
				+ ((plainTextEncoding == null) ? 0 : plainTextEncoding
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass is never equal to an
		// instance of this class.
		if (getClass() != obj.getClass())
			return false;
		StructurePlainTextUIDPair other = (StructurePlainTextUIDPair) obj;
		if (fullUidEncoding == null) {
			if (other.fullUidEncoding != null)
				return false;
		} else if (!fullUidEncoding.equals(other.fullUidEncoding))
			return false;
		if (plainTextEncoding == null) {
			if (other.plainTextEncoding != null)
				return false;
		} else if (!plainTextEncoding.equals(other.plainTextEncoding))
			return false;
		return true;
	}

	
}
