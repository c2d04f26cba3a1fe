/*
 * Turns each pooled phrase into one pair of dictionary ids and the node table for those ids. The
 * phrase text is reduced with toPureText, split by language, and fuzzily substituted to nodes,
 * which is used only to measure the length. When that length is 2 or more and below
 * PILE_STRUCTS_MAX_DIMENSION, the text is substituted against the dictionary instead. The
 * resulting ids are looked up through DictZindex and returned as a single-element collection.
 * Phrases at or above the limit go back to the pool, and shorter ones are dropped. cleanup()
 * flushes the pool, but only when it is a PersistentPool.
 */
package ai.learning.parallel;

import ai.dao.PersistentPool;
import ai.dao.Pool;
import ai.dao.asynchron.PooledPhrase;
import ai.index.DictZindex;
import ai.keywords.SubstitutionUtil;
import ai.learning.AiGlobalLrn;
import ai.learning.text.SubstitutionString;
import ai.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class StructuredNodesetExtractionProducer extends DelayedPoolProducer<Pair<Collection<Integer>, Map<Integer, Map<Integer,Double>>>, PooledPhrase> {

	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
	private static int _DEBUG_COUNT = 0;
	private static int _DEBUG_SAMPLE = 1024;
	
	/**
	 * As in the other producers, each debug level turns on its own flag and every lower one.
	 */
	static
	{
		if (AiGlobalLrn._DEBUG_LEVEL >= 5)
			_DEBUG_5 = true;
		
		if (AiGlobalLrn._DEBUG_LEVEL >= 4)
			_DEBUG_4 = true;
		
		if (AiGlobalLrn._DEBUG_LEVEL >= 3)
			_DEBUG_3 = true;
		
		if (AiGlobalLrn._DEBUG_LEVEL >= 2)
			_DEBUG_2 = true;
		
		if (AiGlobalLrn._DEBUG_LEVEL >= 1)
			_DEBUG_1 = true;
	}
	
	public StructuredNodesetExtractionProducer(Pool<PooledPhrase> pool)
	{
		super(8, AiGlobalLrn.POOL_WAIT_UNIT, 64, pool);
	}

	
	public void init() {
	}
	
	@SuppressWarnings("unchecked")
	public void cleanup()
	{
		// For other pool types nothing happens; an IOException from flush() is printed and not
		// rethrown.
		if (this.getPool() instanceof PersistentPool)
			try {
				PersistentPool<PooledPhrase> pPool = (PersistentPool<PooledPhrase>)this.getPool();
				if (_DEBUG_1)
					System.out.println("[DEBUG-1] Returning items to Sentence Pool...");
				
				pPool.flush();
				
				if (_DEBUG_1)
					System.out.println("[DEBUG-1] Returning items to Sentence Pool...Completed");
				
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	@SuppressWarnings("unused")
	@Override
	protected Collection<Pair<Collection<Integer>, Map<Integer, Map<Integer,Double>>>> delayedProduce(PooledPhrase phrase)
			throws Exception {
		//Do substitution and return the dictionary ids with their node table
		
		if (_DEBUG_3)
			System.out.println("[DEBUG-3] Phrase@delayedProduce() : " + phrase);
		
		String text = StringUtils.toPureText(phrase.getText(), 3);
		List<String> parts = StringUtils.splitByLang(text);
		// Only the first element of the parallel substitution result is used, here and in the
		// dictionary substitution below.
		SubstitutionString subbedNodes = SubstitutionUtil.parallelFuzzySubstitution(parts).get(0);
		
		// The length test uses the node substitution, while the output is built from the separate
		// dictionary substitution of the same parts.
		if (subbedNodes.length() < AiGlobalLrn.PILE_STRUCTS_MAX_DIMENSION && subbedNodes.length() > 1){
			SubstitutionString substituted = SubstitutionUtil.parallelFuzzySubstituteDict(parts).get(0);
			Collection<Integer> dids = SubstitutionUtil.substitutedStringtoUidList(substituted);
			
			if (_DEBUG_1)
			{
				if (_DEBUG_2)
					System.out.println(String.format("[DEBUG-2] Substituted %s with %s known nodes", substituted.toFullString(), substituted.getSubstitutionWords().size()));
				else if (++_DEBUG_COUNT == _DEBUG_SAMPLE)
				{
					_DEBUG_COUNT = 0;
					System.out.println(String.format("[SAMPLING] Substituted %s with %s known nodes", substituted.toFullString(), substituted.getSubstitutionWords().size()));
				}
			}
			
			// A new DictZindex is created for each accepted phrase; the pair holds the dids
			// together with the node weights found for them.
			Map<Integer, Map<Integer,Double>> uidsTable = new DictZindex().getNidByDid(dids);
			Collection<Pair<Collection<Integer>, Map<Integer, Map<Integer,Double>>>> result = new ArrayList<Pair<Collection<Integer>, Map<Integer, Map<Integer,Double>>>>(Arrays.asList(new ImmutablePair<Collection<Integer>, Map<Integer, Map<Integer,Double>>>(dids,uidsTable)));
			
			return result;
		} else if (subbedNodes.length() > 1)
			this.getPool().returnItem(phrase);
		return null;
	}

	
}
