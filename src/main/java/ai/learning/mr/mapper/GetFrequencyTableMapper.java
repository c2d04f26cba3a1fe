/*
 * Looks up the frequencies for one chunk of keys and merges them into the RESULT map shared with
 * the other chunks. getFrequencyByMR creates one of these for each chunk.
 */
package ai.learning.mr.mapper;

import ai.dao.asynchron.FrequencyTable;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.List;
import java.util.Map;

public class GetFrequencyTableMapper extends BaseMapper implements IMapper {

	@SuppressWarnings("unchecked")
	@Override
	public List<?> myMapping() {
		final List<String> keys = (List<String>)this.getParameters().get("factorList");
		final FrequencyTable<Double> freqTable = (FrequencyTable<Double>)this.getParameters().get("frequencyTable");
		final Map<String, Double> result = (Map<String, Double>)this.getParameters().get("RESULT");
		result.putAll(freqTable.getFrequency(keys));
		return null;
	}

}
