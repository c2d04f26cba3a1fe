/*
 * A single-value bean with no extra state. It is built from space-separated text or from a double
 * array, with each position used as the sequence index, and it prints its value truncated to an
 * int.
 */
package ai.learning.bean;

import ai.learning.LearningBean;

import java.util.ArrayList;
import java.util.List;

public class SlotBean extends SingleValueBean<SlotBean> {

	private static final long serialVersionUID = -23L;

	public SlotBean() {
		this(-1, 0.0);
	}

	public SlotBean(int index, double value) {
		super(index, value);
	}

	@Override
	public List<LearningBean<SlotBean>> stringToList(String objStr) {
		List<LearningBean<SlotBean>> result = new ArrayList<LearningBean<SlotBean>>();
		// Splitting "3 4.5" gives beans with sequence 0 and 1 and values 3.0 and 4.5. Consecutive
		// spaces produce an empty token, and parsing that token throws NumberFormatException.
		String[] tmpStrs = objStr.split(" ");
		int len = tmpStrs.length;
		for (int n = 0; n < len; n++) {
			SlotBean sb = new SlotBean(n, 0.0);
			sb.stringTo(tmpStrs[n]);
			result.add(sb);

		}
		return result;
	}

	public static List<LearningBean<SlotBean>> arrayToList(double[] array) {
		List<LearningBean<SlotBean>> result = new ArrayList<LearningBean<SlotBean>>();
		int len = array.length;
		for (int n = 0; n < len; n++) {
			// Each element keeps its array position as its sequence number.
			SlotBean sb = new SlotBean(n, array[n]);
			result.add(sb);
		}
		return result;
	}
	@SuppressWarnings("unchecked")
	public String toString(){
		String result="";
		// Truncates toward zero, so 4.5 prints "4".
		result+=(int)this.getValue();
		return result;
	}
}
