/*
 * Hands one uid list and its factor list, taken from the job parameters, to the structure
 * substitution utility. The utility fills the shared RESULT map from encoded string to factor; the
 * mapper itself returns nothing.
 */
package ai.learning.mr.mapper;

import ai.bean.joins.FactorBean;
import ai.keywords.StructSubstitutionUtil;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.List;
import java.util.Map;

public class ToBriefUidEncodingMapper extends BaseMapper implements IMapper{

	@SuppressWarnings("unchecked")
	@Override
	public List<?> myMapping() {
		List<Integer> uidList = (List<Integer>) getParameters().get("uidList");
		List<FactorBean> factors = (List<FactorBean>)getParameters().get("factorList");
		Map<String,FactorBean> result = (Map<String,FactorBean>)getParameters().get("RESULT");
		
		toBriefUidEncoding(uidList,factors,result);
		
		return null;
	}

	
	private void toBriefUidEncoding(List<Integer> uidList, List<FactorBean> factors,
			Map<String, FactorBean> subedToFactorMap){
		StructSubstitutionUtil.toBriefUidEncoding(uidList, factors, subedToFactorMap);
	}
	
}
