/*
 * An abstract tree selector that replaces the parent's uid substitution step. It takes the
 * substitutions from SubstitutionUtil.substituteUID and drops any longer than 11 with a console
 * message. Each remaining substitution passes through substituteNodeFullTextEncoding with the
 * stored UniHash, and the results are returned as a set.
 */
package ai.learning.select;

import ai.dao.asynchron.FrequencyTable;
import ai.dao.joins.FactorsDao;
import ai.index.unindex.impl.UniHash;
import ai.keywords.SubstitutionUtil;
import ai.learning.AiGlobalLrn;
import ai.learning.text.SubstitutionString;

import java.util.Collection;
import java.util.HashSet;

public abstract class FullySubstitutedProbableTreeSelector extends StandardProbableTreeSelector
{
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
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

	private UniHash uniHash;

	public FullySubstitutedProbableTreeSelector(FrequencyTable<Double> structureFreq, FactorsDao factorDao,
			UniHash uniHash, NodeFilterParam param)
	{
		// The frequency table, factor DAO and filter parameters go to the parent. Only uniHash is
		// kept here, for the re-encoding step.
		super(structureFreq, factorDao, param);
		this.uniHash = uniHash;
	}
	
	@Override
	protected Collection<SubstitutionString> substituteUID(Collection<String> input)
	{
		Collection<SubstitutionString> buffer = SubstitutionUtil.substituteUID(input);
		// A HashSet, so substitutions that encode to equal results are returned once.
		Collection<SubstitutionString> result = new HashSet<SubstitutionString>();
		for (SubstitutionString substitution : buffer)
		{
			if(substitution.length()>11)
			{
				System.out.println(String.format("[DEBUG] input > max dimension, skipping %s ...", substitution.toFullString()));
				continue;
			}
			result.add(SubstitutionUtil.substituteNodeFullTextEncoding(substitution, uniHash));
		}
		return result;
	}
}
