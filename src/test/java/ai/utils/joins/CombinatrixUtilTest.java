/*
 * Checks CombinatrixUtil's partition lists and the counts its main prints, and runs a map-reduce
 * in which CombinatrixCountEltMapper instances feed an AggregateComboEltReducer registered by
 * class name.
 */
package ai.utils.joins;

import ai.learning.parallel.StructureBracketContainer;
import ai.mr.IMapper;
import ai.mr.IRContainer;
import ai.utils.MainOutput;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class CombinatrixUtilTest {

	@Test
	public void elementaryCombinationsAreThePartitionsOfTheSum() {
		// From the lists built for 5, the combinations for the sum 4 are its five partitions, each
		// as an ascending list.
		List<Set<List<Integer>>> combos = CombinatrixUtil.generateFullCombinationList(5);
		assertEquals(new HashSet<>(Arrays.asList(Arrays.asList(4), Arrays.asList(1, 3), Arrays.asList(2, 2),
				Arrays.asList(1, 1, 2), Arrays.asList(1, 1, 1, 1))), CombinatrixUtil.generateElementaryCombinations(combos, 4));
	}

	@Test
	public void mainPrintsTheNumberOfPartitionsUpTo13() throws Exception {
		// main prints fourteen lines: 0 first, then the partition counts of 1 to 13, ending with
		// 101.
		assertEquals(Arrays.asList("0", "1", "2", "3", "5", "7", "11", "15", "22", "30", "42", "56", "77", "101"),
				MainOutput.lines(CombinatrixUtil.class));
	}

	@Test
	public void eltMappersAreAggregatedByAReducerNamedByClass() throws Exception {
		List<Set<List<Integer>>> combos = CombinatrixUtil.generateFullCombinationList(4);
		List<?> result;
		try (IRContainer container = new StructureBracketContainer()) {
			// Two mappers, with FIRST and SEC set to 1 and 2 and then 2 and 1, each sum to 3.
			for (int first = 1; first <= 2; first++) {
				IMapper mapper = new CombinatrixCountEltMapper();
				Map<String, Object> param = new HashMap<>();
				param.put("FIRST", first);
				param.put("SEC", 3 - first);
				param.put("COMBO_LIST", combos);
				mapper.setParameters(param);
				container.registerMapper(mapper);
			}
			// The reducer is registered by its canonical class name after both mappers.
			container.registReducer(AggregateComboEltReducer.class.getCanonicalName(), 1, new HashMap<>());
			// Init is chained before running, and the results are kept past the try that closes
			// the container.
			result = container.Init().running();
		}
		// 1+2 gives [1,1,1] and [1,2]; 2+1 gives them again
		assertEquals(4, result.size());
		assertEquals(new HashSet<>(Arrays.asList(Arrays.asList(1, 1, 1), Arrays.asList(1, 2))), new HashSet<>(result));
	}
}
