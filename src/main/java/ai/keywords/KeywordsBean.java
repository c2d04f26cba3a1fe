/*
 * Holds one keyword string as a learning bean. It can also split a space-separated string into a
 * list of single-word beans.
 */
package ai.keywords;

import ai.learning.IBean;
import ai.learning.ILearner;
import ai.learning.LearningBean;
import ai.learning.bean.TextBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KeywordsBean extends TextBean<KeywordsBean> implements IBean<KeywordsBean>, Serializable {

	private String value = "";

	private static final long serialVersionUID = 2L;

	public KeywordsBean(String key) {
		value = key;
	}
	
	public String toString() {
		return value;
	}

	@Override
	public KeywordsBean stringTo(String words) {
		// Overwrites this bean's value and returns the same instance rather than a new one.
		value = words;
		return this;
	}

	@Override
	public List<LearningBean<KeywordsBean>> stringToList(String objStr) {
		List<LearningBean<KeywordsBean>> result = new ArrayList<>();
		// Splits on each single space, so repeated spaces produce empty-string beans: "a  b" gives
		// "a", "" and "b".
		String[] tmpStr = objStr.split(" ");
		for (int i = 0; i < tmpStr.length; i++) {
			KeywordsBean wb = new KeywordsBean(tmpStr[i]);
			result.add(wb);
		}
		return result;
	}

	@Override
	public ILearner getLearner() {
		return null;
	}

}
