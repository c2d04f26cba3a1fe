package ai.utils;

import ai.exception.SizeException;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits a list of objects into target lists, each with a weight.
 */
public abstract class ShuffleUtil<E> {

	public abstract Map<List<E>, Double> splitTarget(List<E> objectList, int dimension) throws SizeException;

	/**
	 * Merges the targets with equal elements, adding up their weights.
	 */
	public Map<List<E>, Double> mergeDupTarget(IdentityHashMap<List<E>, Double> targets) {
		Map<List<E>, Double> result = new HashMap<>();
		for (Map.Entry<List<E>, Double> e : targets.entrySet()) {
			Double weight = result.get(e.getKey());
			result.put(e.getKey(), weight == null ? e.getValue() : weight + e.getValue());
		}
		return result;
	}

	/**
	 * The number of words of a bracketed pattern.
	 */
	public static int getDimension(String pattern) {
		return pattern.replaceAll("[\\(\\)]", " ").replaceAll("\\s{2,}", " ").trim().split(" ").length;
	}
}
