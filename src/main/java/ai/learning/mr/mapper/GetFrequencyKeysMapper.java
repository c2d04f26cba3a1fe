package ai.learning.mr.mapper;

import ai.dao.asynchron.FrequencyTable;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;
import ai.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This mapper is used to reduce the number of keys to query.
 * 
 * It takes keys as input and keeps the ones with a positive entry in the frequency
 * table, caching the result for each regularized key.
 */
public class GetFrequencyKeysMapper extends BaseMapper implements IMapper {

	@SuppressWarnings("unchecked")
	@Override
	public List<?> myMapping() {
		final List<String> keys = (List<String>)this.getParameters().get("factorList");
		final Set<String> result = (Set<String>)this.getParameters().get("RESULT");
		final Map<String, Boolean> modifier = (Map<String, Boolean>)this.getParameters().get("modifier");
		final FrequencyTable<Double> freqTable = (FrequencyTable<Double>)this.getParameters().get("frequencyTable");
		
		for(String key: keys){			
			String rk = regular(key);
			// The cache is keyed by the regularized form, so different keys with the same form
			// share one answer. Negative answers are cached as well.
			Boolean isExist = modifier.get(rk);
			if(isExist != null){
				if(isExist){
					result.add(key);
				}
				continue;
			}
			
			// The table is checked with the regularized form, but the original key is what gets
			// kept.
			if(freqTable.checkFTS(rk)){
				modifier.put(rk, true);
				result.add(key);
			}else{
				modifier.put(rk, false);
			}
		}
		
		return null;
	}
	
	private String regular(String org){
		return StringUtils.parenthese2Plus(org, true);
	}
}
