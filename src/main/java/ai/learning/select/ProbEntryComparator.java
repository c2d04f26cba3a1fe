/*
 * Orders struct probability entries by conditional probability, highest first, by swapping the
 * arguments to Double.compare.
 */
package ai.learning.select;

import ai.dao.asynchron.StructProbEntry;

import java.util.Comparator;

public class ProbEntryComparator implements Comparator<StructProbEntry> {

	@Override
	public int compare(StructProbEntry o1, StructProbEntry o2) {
		return Double.compare(o2.getConditionalProb(), o1.getConditionalProb());
	}
}
