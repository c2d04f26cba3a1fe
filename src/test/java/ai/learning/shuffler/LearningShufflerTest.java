/*
 * Checks how LearningShuffler.splitTarget divides a list of beans into groups, each mapped to a
 * double weight, for one list long enough to split and one short enough to stay whole.
 */
package ai.learning.shuffler;

import ai.learning.LearningBean;
import ai.learning.bean.SlopeBean;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class LearningShufflerTest {

	private final LearningShuffler<SlopeBean> shuffler = new LearningShuffler<>();

	@Test
	public void splitsALongListIntoNearEqualGroupsAndKeepsAShortOneWhole() throws Exception {
		List<LearningBean<SlopeBean>> beans = SlopeBean.arrayToList(new double[] {1, 2, 3, 4, 5, 6, 7, 8});
		// With argument 2 the eight beans come back as three groups of sizes 3, 3 and 2.
		Map<List<LearningBean<SlopeBean>>, Double> groups = shuffler.splitTarget(beans, 2);
		List<Integer> sizes = new ArrayList<>();
		for (List<LearningBean<SlopeBean>> g : groups.keySet())
			sizes.add(g.size());
		Collections.sort(sizes);
		assertEquals(List.of(2, 3, 3), sizes);
		// The last two beans, indexes 6 and 7, form the group weighted 1.0; looking it up with a
		// fresh subList works because List equality and hashing compare elements.
		assertEquals(1.0, groups.get(beans.subList(6, 8)), 0);

		List<LearningBean<SlopeBean>> shortList = beans.subList(0, 3);
		// Three beans with the same argument stay a single group weighted 1.0.
		assertEquals(Map.of(shortList, 1.0), shuffler.splitTarget(shortList, 2));
	}
}
