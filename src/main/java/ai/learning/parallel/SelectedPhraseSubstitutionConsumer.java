/*
 * Turns each substitution string into weighted pattern entries for a result frequency table. Each
 * factor for the string's length yields one pattern, filled in with the string's symbols. Its
 * weight is the factor times the string's frequency in a reference table, and that frequency is
 * raised to 1 if it is lower. The weights are summed per result and added to the table at once.
 */
package ai.learning.parallel;

import ai.bean.joins.FactorBean;
import ai.dao.asynchron.FrequencyTable;
import ai.dao.joins.FactorsDao;
import ai.keywords.SubstitutionUtil;
import ai.learning.text.SubstitutionString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedPhraseSubstitutionConsumer extends DelayedSubstitutionConsumer {

	private FrequencyTable<Double> referenceTable;
	private FactorsDao factorDao;

	public SelectedPhraseSubstitutionConsumer(FrequencyTable<Double> referenceTable, FrequencyTable<Double> resultTable, FactorsDao factorDao) {
		super(resultTable);
		this.referenceTable = referenceTable;
		this.factorDao = factorDao;
	}

	@Override
	public void init() {

	}

	@Override
	public void consume(SubstitutionString data) throws Exception {
		// Pushes delayed entries to the table once 2560 have built up, before new data is added.
		if (this.delayedSize() >= 10 * 256) {
			this.synchronizeTable();
		}
		Map<String, Double> buffer = new HashMap<String, Double>();
		double multiplier = this.referenceTable.getFrequency(data.toFullString());
		// A frequency of 0 or a fraction still gives multiplier 1, so every string adds at least
		// its bare factor.
		if (multiplier < 1) {
			multiplier = 1;
		}
		// Factors are chosen by the string's length alone.
		List<FactorBean> factors = this.factorDao.getFactorBeans(data.length());
		for (FactorBean f : factors) {
			String result = f.getPattern();
			result = SubstitutionUtil.substituteNode(data.fullSymbols(), result);
			// For example, factor 0.5 and a reference frequency of 4 add 2.0 to the filled-in
			// pattern.
			double freq = f.getFactor() * multiplier;
			// Patterns that resolve to the same string are summed in the local buffer before one
			// table increment.
			this.increment(result, freq, buffer);
		}
		this.incrementTable(buffer);
		buffer.clear();
	}
 
	
	@Override
	public void cleanup() {
		this.synchronizeTable();
	}
	private void increment(String key, Double amount, Map<String, Double> buffer) {
		Double current = buffer.get(key);
		if (current == null) {
			current = 0.0;
		}
		current = current + amount;
		buffer.put(key, current);
	}
}
