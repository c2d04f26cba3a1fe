package ai.learning.mr.mapper;

import static org.junit.Assert.assertEquals;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.asynchron.FrequencyTable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class GetFrequencyKeysMapperTest {

	@Test
	public void keepsTheKeysWhoseTermsAllOccurInAPositiveStoredKey() throws Exception {
		FrequencyTable<Double> table = new FrequencyTable<>("ai_freq_g6_keys_test");
		try (IConn conn = new Conn(AiGlobalDB.temporaryDB)) {
			conn.prepareStatement("delete from ai_freq_g6_keys_test").executeUpdate();
		}
		Map<String, Double> inc = new HashMap<>();
		inc.put("(12)((3)(4))", 1.0);
		inc.put("(5)(6)", 0.0);
		table.incrementTable(inc);
		table.synchronizeTable();
		Set<String> result = new HashSet<>();
		Map<String, Boolean> modifier = new HashMap<>();
		Map<String, Object> param = new HashMap<>();
		param.put("factorList", Arrays.asList("(4)((3)(12))", "(12)(4)", "(5)(6)", "(1)(2)", "(12)(4)"));
		param.put("frequencyTable", table);
		param.put("RESULT", result);
		param.put("modifier", modifier);
		GetFrequencyKeysMapper mapper = new GetFrequencyKeysMapper();
		mapper.setParameters(param);
		mapper.myMapping();
		// whole terms only ("1" is not "12"), and only keys with a positive frequency
		assertEquals(new HashSet<>(Arrays.asList("(4)((3)(12))", "(12)(4)")), result);
		assertEquals(Boolean.FALSE, modifier.get("+5 +6"));
		assertEquals(4, modifier.size());
	}
}
