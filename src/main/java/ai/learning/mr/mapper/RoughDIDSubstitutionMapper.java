/*
 * Supplies the lookup for RoughSubstitutionMapper by matching each batch of search text in a new
 * UniDict.
 */
package ai.learning.mr.mapper;

import ai.index.unindex.impl.UniDict;
import ai.mr.IMapper;

import java.util.Map;

public class RoughDIDSubstitutionMapper extends RoughSubstitutionMapper implements IMapper {

	@Override
	protected Map<String, Integer> lookupSearchText(String text) {		
		return new UniDict().lookupByPlainText(text);
	}

}
