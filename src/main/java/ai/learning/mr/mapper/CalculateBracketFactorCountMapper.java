/*
 * Counts how often each sub-tree encoding occurs across the distinct numbered variants of one
 * structure encoding. Each permuted encoding of the parsed tree has its first "dimension" commas
 * replaced by 1, 2, and so on; it is then re-parsed, and the resulting canonical encoding is
 * deduplicated. Every node reached by depth-first traversal of a new tree increments its
 * encoding's counter. The result is the list dimension, counter map, number of distinct trees.
 */
package ai.learning.mr.mapper;

import ai.learn.struct.EncodingTree;
import ai.learn.struct.EncodingTreeUtil;
import ai.learn.struct.StructEncodingTree;
import ai.learning.AiGlobalLrn;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class CalculateBracketFactorCountMapper extends BaseMapper implements IMapper{
	/**
	 * Evaluated once when the class loads, so later changes to the debug level do not affect these
	 * flags.
	 */
	private static boolean _DEBUG_5 = AiGlobalLrn._DEBUG_LEVEL>=5;
	private static boolean _DEBUG_4 = AiGlobalLrn._DEBUG_LEVEL>=4;
	private static boolean _DEBUG_3 = AiGlobalLrn._DEBUG_LEVEL>=3;
	private static boolean _DEBUG_2 = AiGlobalLrn._DEBUG_LEVEL>=2;
	private static boolean _DEBUG_1 = AiGlobalLrn._DEBUG_LEVEL>=1;
	
	@Override
	public List<?> myMapping() {
		// Unboxing a missing "dimension" parameter throws NullPointerException.
		int dimension=(Integer)getParameters().get("dimension");
		String encoding=(String)getParameters().get("encoding");
		ConcurrentMap<String,AtomicInteger> tracker = new ConcurrentHashMap<String,AtomicInteger>();
		StructEncodingTree origTree = EncodingTreeUtil.parseStructTree(encoding);
		if(_DEBUG_5)System.out.println("[DEBUG-5] encoding@CalculateBracketFactorCountMapper : "+encoding+" with Tree : "+origTree);
		int count=0;
		Set<String> processed=new HashSet<String>();
		for (String next : origTree.getPermutedEncodings()) {
			if(_DEBUG_3)System.out.println("[DEBUG-3] PermutedEncoding@CalculateBracketFactorCountMapper : "+next+" with dimension : "+dimension);
			String permutation=next;
			for (int i = 0; i < dimension; i++) {
				// Each pass numbers the next remaining comma. With dimension 2, "a,b,c" becomes
				// "a1b,c" and then "a1b2c". When there are fewer commas than dimension, the extra
				// passes change nothing.
				permutation = permutation.replaceFirst(Pattern.quote(","), Integer.toString(i+1));
				}
			StructEncodingTree tree = EncodingTreeUtil.parseStructTree(permutation);
			String encodingFromTree = tree.getEncoding();
			// Deduplicates on the re-parsed encoding, so permutations that give the same canonical
			// tree are counted once and traversed once.
			if (!(processed.contains(encodingFromTree))) {
				processed.add(encodingFromTree);
				count++;
				for (EncodingTree c : tree.dfsTraverse()) {
					// putIfAbsent stores 1 on the first sighting and otherwise returns the
					// existing counter, which is then incremented atomically. A sub-encoding that
					// occurs twice in one tree is counted twice.
					AtomicInteger old = tracker.putIfAbsent(c.getEncoding(), new AtomicInteger(1));
					if (old != null) {
						old.incrementAndGet();
						}
					}
				}
			}
		if(_DEBUG_3)System.out.println("[DEBUG-3] tracker@CalculateBracketFactorCountMapper : "+tracker);
		return Arrays.asList(dimension,tracker, count);
	}

}
