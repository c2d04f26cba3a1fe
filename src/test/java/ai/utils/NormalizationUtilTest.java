/*
 * Checks that NormalizationUtil scales an array in place, and each field of a bean array, into the
 * range -1 to 1.
 */
package ai.utils;

import ai.learning.bean.NormalizableBean;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class NormalizationUtilTest {

	@Test
	public void normalizesAnArrayIntoMinusOneToOne() {
		double[] data = {2, 4, 6};
		NormalizationUtil.normalize(data);
		// With minimum 2 and maximum 6, 2 maps to -1, the midpoint 4 to 0 and 6 to 1.
		assertArrayEquals(new double[] {-1, 0, 1}, data, 1e-9);
	}

	@Test
	public void normalizesCopiesOfTheBeansFieldByField() {
		// Each field is scaled across the two beans: initial values 1 and 3 become -1 and 1, and
		// max values 20 and 40 likewise end at 1 for the second bean.
		NormalizableBean[] beans = {new NormalizableBean(1, 10, 20, 0), new NormalizableBean(3, 30, 40, 0)};
		List<NormalizableBean> result = NormalizationUtil.normalize(beans);
		assertEquals(-1, result.get(0).getInitialValue(), 1e-9);
		assertEquals(1, result.get(1).getFinalValue(), 1e-9);
		assertEquals(1, result.get(1).getMaxValue(), 1e-9);
		assertEquals(0, result.get(0).getMinValue(), 1e-9);	// equal minima give 0
		assertEquals(1, beans[0].getInitialValue(), 0);		// the input is left as it was
	}
}
