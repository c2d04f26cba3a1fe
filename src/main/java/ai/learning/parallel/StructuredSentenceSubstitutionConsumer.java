/*
 * Turns each substituted sentence into weighted structure counts. consume converts the
 * SubstitutionString to a uid list and loads the factor patterns for that list's size. It
 * substitutes the uids into each pattern, parses the result into a struct encoding tree, and sums
 * the factors per tree encoding in a local map before handing the map to incrementTable. Pending
 * work is synchronized once 640 or more entries are delayed, and cleanup synchronizes the rest, so
 * cleanup must run after the last consume.
 */
package ai.learning.parallel;

import ai.bean.joins.FactorBean;
import ai.dao.asynchron.FrequencyTable;
import ai.dao.joins.FactorsDao;
import ai.keywords.SubstitutionUtil;
import ai.learn.struct.EncodingTreeUtil;
import ai.learn.struct.StructEncodingTree;
import ai.learning.AiGlobalLrn;
import ai.learning.text.SubstitutionString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StructuredSentenceSubstitutionConsumer extends DelayedSubstitutionConsumer
{
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
	/**
	 * Each flag is set when the global level reaches its number. For example, level 3 turns on
	 * _DEBUG_1 to _DEBUG_3 and leaves _DEBUG_4 and _DEBUG_5 off.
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

	private FactorsDao factorDao;

	public StructuredSentenceSubstitutionConsumer(final FrequencyTable<Double> resultTable,final FactorsDao factorDao)
	{
		super(resultTable);
		this.factorDao = factorDao;
	}
	
	public void init()
	{

	}

	@Override
	public void consume(SubstitutionString data) throws Exception
	{
		// The check runs before the new item is processed, so a flush here covers only work
		// delayed by earlier items.
		if (delayedSize() >= 640)
		{
			synchronizeTable();
		}
		if (_DEBUG_3)
			System.out.println("[DEBUG-3] data@consume() : " + data + " -- with Length : " + data.length());
		List<Integer> subSymbolList = SubstitutionUtil.substitutedStringtoUidList(data);
		List<String> uidStringList = new ArrayList<String>();
		for (Integer symbol : subSymbolList)
		{
			uidStringList.add(symbol.toString());
			if (_DEBUG_4)
				System.out
						.println("[DEBUG-4] subSymbolList@consume() : " + symbol + " as total : " + uidStringList.size());
		}
		Map<String, Double> buffer = new HashMap<String, Double>();
		// The uid count selects the patterns, so a sentence with three uids only gets the factor
		// beans stored for dimension 3.
		List<FactorBean> factors = factorDao.getFactorBeans(uidStringList.size());// as dimension
		for (FactorBean factorBean : factors)
		{
			String result = factorBean.getPattern();
			if (_DEBUG_5)
				System.out.println("[DEBUG-5] 1@consume()--resultPattern from DB : " + result);
			result = SubstitutionUtil.substituteStruct(uidStringList, result);
			if (_DEBUG_5)
				System.out.println("[DEBUG-5] 2@consume()--result after Substitute : " + result);
			StructEncodingTree encodingTree = EncodingTreeUtil.parseStructTree(result);
			if (_DEBUG_5)
				System.out.println("[DEBUG-5] 3@consume()--encodingTree as parseStructTree : " + encodingTree);
			// Patterns that parse to the same encoding share one buffer entry, so their factors
			// add up instead of overwriting each other.
			increment(buffer, encodingTree, factorBean.getFactor());// buffer replica for add up the factors
		}
		if (_DEBUG_3)
			System.out.println("[DEBUG-3] Preparing incrementTable @ consume() with buffer size : " + buffer.size());
		incrementTable(buffer);
		buffer.clear();
	}

	public void cleanup()
	{
		// Pushes whatever is still delayed below the 640 threshold, which consume alone would
		// leave unsynchronized.
		synchronizeTable();
	}

	/**
	 * Starts an absent encoding at the given factor and adds to it otherwise. For example, factors
	 * 0.5 and then 0.25 for one encoding leave 0.75 in the buffer.
	 */
	private synchronized void increment(Map<String, Double> buffer, final StructEncodingTree tree, Double factor)
	{
		String encoding = tree.getEncoding();
		Double current = buffer.get(encoding);
		if (current == null)
		{
			current = factor;
		} else
		{
			current += factor;
		}
		if (_DEBUG_5)
			System.out.println("[DEBUG-5] encoding @increment() : " + encoding + " with count : " + current);
		buffer.put(encoding, current);
	}

}
