/*
 * Both overloads hand a list to a new BracketUtil and return what its addBrackets produces; the
 * priority argument is not read in either.
 */
package ai.simulate.shuffler;

import ai.learning.LearningBean;
import ai.learning.bean.WordsBean;
import ai.learning.shuffler.LearningShuffler;
import ai.utils.joins.BracketUtil;

import java.util.List;

/**
 * 洗牌器。<br>
 */
public class SimulateShuffler<T> extends LearningShuffler<T> {
	
	/**
	 * 为列表中的元素添加括号<br>
	 */
	public List<String> myShuffling(List<LearningBean<T>> orgList, int priority) {
		//	初始化格式类
		BracketUtil<T> brktUtil = new BracketUtil<T>();
		return brktUtil.addBrackets(orgList);
	}

	/**
	 * 将字符串拆分为列表后添加括号<br>
	 */
	public List<String> myShuffling(String oldStr, int priority) {
		//	初始化格式类
		WordsBean wb = new WordsBean(oldStr);
		BracketUtil<WordsBean> brktUtil = new BracketUtil<WordsBean>();
		// The string is wrapped in a WordsBean, and its stringToList result for that same string
		// is what gets bracketed.
		return brktUtil.addBrackets(wb.stringToList(oldStr));
	}
}
