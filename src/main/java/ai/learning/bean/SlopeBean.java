/*
 * A single-value bean with an extra count. It is built from space-separated text or from a double
 * array, with each position used as the sequence index, and it prints its value truncated to an
 * int.
 */
package ai.learning.bean;

import ai.learning.LearningBean;

import java.util.ArrayList;
import java.util.List;

public class SlopeBean extends SingleValueBean<SlopeBean> {
	private static final long serialVersionUID = -255L;

	private int Count;

	public SlopeBean() {
		this(-1, 0, 0);
	}

	public SlopeBean(int index, double value, int count) {
		super(index, value);
		Count = count;
	}

	@Override
	public List<LearningBean<SlopeBean>> stringToList(String objStr) {
		List<LearningBean<SlopeBean>> result = new ArrayList<LearningBean<SlopeBean>>();
		// Splits on single spaces: "1.5 2" gives two beans with sequence 0 and 1 and values 1.5
		// and 2.0, each with count 0. A double space yields an empty token, which stringTo rejects
		// with NumberFormatException.
		String[] tmpStrs = objStr.split(" ");
		int len = tmpStrs.length;
		for (int n = 0; n < len; n++) {
			SlopeBean sb = new SlopeBean(n, 0, 0);
			sb.stringTo(tmpStrs[n]);
			result.add(sb);
		}
		return result;

	}

	public static List<LearningBean<SlopeBean>> arrayToList(double[] array) {
		List<LearningBean<SlopeBean>> result = new ArrayList<LearningBean<SlopeBean>>();
		int len = array.length;
		for (int n = 0; n < len; n++) {
			// The array index becomes the sequence number and the count is always 0.
			SlopeBean sb = new SlopeBean(n, array[n], 0);
			result.add(sb);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public String toString() {
		String result = "";
		// The int cast truncates toward zero, so 2.9 prints "2" and -2.9 prints "-2".
		result += (int) this.getValue();
		return result;
	}


}
