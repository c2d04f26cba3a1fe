/*
 * Wraps one string of text. stringTo replaces that text in place and returns the same bean, while
 * stringToList builds a new bean for each space-separated token.
 */
package ai.learning.bean;

import ai.learning.IBean;
import ai.learning.ILearner;
import ai.learning.LearningBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WordsBean extends TextBean<WordsBean> implements IBean<WordsBean>,Serializable {
	private String value="";
	private static final long serialVersionUID = 1L;

	public WordsBean(String key){
		
		super();
		this.value=key;
		
	}
	
	@Override
	public String toString(){
		return this.value;
	}
	@Override
	public WordsBean stringTo(String words) {
		this.value=words;
		return this;
	}
	@Override
	public List<LearningBean<WordsBean>> stringToList(String objStr) {
		List<LearningBean<WordsBean>> result=new ArrayList<LearningBean<WordsBean>>();
		// split drops trailing empty tokens but keeps inner ones, so "a  b" yields the beans "a",
		// "" and "b".
		String tmpStr[]=objStr.split(" ");
		for(int i=0;i<tmpStr.length;i++){
			WordsBean wb= new WordsBean(tmpStr[i]);
			result.add(wb);
			
		}
		return result;
	}
	@Override
	public ILearner getLearner() {
		
		return null;
	}

}
