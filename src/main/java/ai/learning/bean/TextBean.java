/*
 * Static helpers that convert between a space-separated string and a list of words, for text-based
 * learning beans.
 */
package ai.learning.bean;

import ai.learning.LearningBean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public abstract class TextBean<T> extends LearningBean<T> implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static List<String> string2List(String objStr){
		// Arrays.asList returns a fixed-size list, so adding to or removing from the result throws
		// UnsupportedOperationException.
		return Arrays.asList(objStr.split(" "));
		
	}
	
	public static String list2String(List<String> objList){
		String result="";
		for(int j=0;j<objList.size();j++){
			result+=objList.get(j)+" ";
			}
		// Collapses each run of two or more whitespace characters into one space and trims. For
		// example, ["a", " ", "b"] first joins to "a   b " and then becomes "a b".
		result=result.replaceAll("\\s{2,}", " ").trim();
		return result;
	}
	
}
