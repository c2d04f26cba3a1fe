/*
 * Produces substituted sentences from pooled phrases. delayedProduce trims a phrase's text, splits
 * it by language into search parts, and runs fuzzy substitution on them in parallel. It keeps only
 * the substitutions whose length lies between 2 and PILE_STRUCTS_MAX_DIMENSION. A phrase with any
 * longer substitution goes back to the pool instead of being produced. cleanup flushes the pool
 * when it is a PersistentPool.
 */
package ai.learning.parallel;

import ai.dao.PersistentPool;
import ai.dao.Pool;
import ai.dao.asynchron.PooledPhrase;
import ai.keywords.SubstitutionUtil;
import ai.learning.AiGlobalLrn;
import ai.learning.text.SubstitutionString;
import ai.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StructuredSentenceSubstitutionProducer extends DelayedPoolProducer<SubstitutionString,PooledPhrase>
{
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
	private static int _DEBUG_COUNT = 0;
	private static int _DEBUG_SAMPLE = 1024;
	/**
	 * The level flags follow the global level cumulatively: level 2, for example, enables _DEBUG_1
	 * and _DEBUG_2 only.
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

	public StructuredSentenceSubstitutionProducer(final Pool<PooledPhrase> pool)
	{
		super(8, AiGlobalLrn.POOL_WAIT_UNIT,
				64, pool);
	}

	public void init()
	{
		
	}

	@Override
	protected Collection<SubstitutionString> delayedProduce(PooledPhrase phrase) throws Exception
	{
		String text = phrase.getText();
		text = text.trim();
		// Blank or whitespace-only text yields null rather than an empty list.
		if (text.length() == 0)
			return null;
		if (_DEBUG_3)
			System.out.println("[DEBUG-3] Phrase@delayedProduce() : " + phrase);
		List<SubstitutionString> result = new ArrayList<SubstitutionString>();
		List<String> parts = StringUtils.toSearchText(StringUtils.splitByLang(text)); // parts of substitution
		if (_DEBUG_4)
			System.out.println("[DEBUG-4] text@delayedProduce() : " + text + " with parts : " + parts);
		Collection<SubstitutionString> substitutedStrs = SubstitutionUtil.parallelFuzzySubstitution(parts);
		// Prevent too simple sentence be placed
		for (SubstitutionString substituted : substitutedStrs)
		{
			if (_DEBUG_1)
			{
				// At level 2 or above every substitution is printed. At level 1 only every 1024th
				// is printed, using a static counter that resets at each sample and is shared by
				// all instances.
				if(_DEBUG_2)
					System.out.println(String.format("[DEBUG-2] Substituted %s with %s known nodes", substituted.toFullString(), substituted.getSubstitutionWords().size()));
				else if (++_DEBUG_COUNT == _DEBUG_SAMPLE)
				{
					_DEBUG_COUNT = 0;
					System.out.println(String.format("[SAMPLING] Substituted %s with %s known nodes", substituted.toFullString(), substituted.getSubstitutionWords().size()));
				}
			}
			// Substitutions of length 0 or 1 fall through both branches and are dropped silently.
			if (substituted.length() <= AiGlobalLrn.PILE_STRUCTS_MAX_DIMENSION && substituted.length() > 1)
				result.add(substituted);
			else
			{
				// too long: put the phrase back into the pool
				if (substituted.length() > 1)
				{
					getPool().returnItem(phrase);
					// Returning null here also discards any substitutions already added to result
					// for this phrase.
					return null;
				}
			}
		}
		return result;
	}

	public void cleanup()
	{
		// Other pool types get no flush. An IOException from flush is printed and not rethrown, so
		// cleanup always returns normally.
		if (getPool() instanceof PersistentPool)
		{
			try
			{
				@SuppressWarnings("unchecked")
				PersistentPool<PooledPhrase> pPool = (PersistentPool<PooledPhrase>) getPool();
				if (_DEBUG_1)
					System.out.println("[DEBUG-1] Returning items to Sentence Pool...");
				pPool.flush();
				if (_DEBUG_1)
					System.out.println("[DEBUG-1] Returning items to Sentence Pool...Completed");
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

}
