package ai.index.unindex.impl;

import java.util.List;

/**
 * One structure of the structure dictionary: a pattern over positions (1)..(n) and the uids at those positions
 */
public class StructureDictEntry {

	private final int id;
	private final String symbol;
	private final List<Integer> nodes;

	public StructureDictEntry(int id, String symbol, List<Integer> nodes) {
		this.id = id;
		this.symbol = symbol;
		this.nodes = nodes;
	}

	// in position order
	public List<Integer> getNodes() {
		return nodes;
	}

	public String getSymbol() {
		return symbol;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof StructureDictEntry && ((StructureDictEntry) obj).id == id;
	}

	@Override
	public String toString() {
		return id + ":" + symbol + nodes;
	}
}
