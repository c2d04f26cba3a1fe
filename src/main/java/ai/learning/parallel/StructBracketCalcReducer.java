/*
 * Merges candidate child lists into a deduplicated list of StructEncodingTree nodes, each built
 * with the "," label. Each call to myReducing(List) replaces the previous result. The overload
 * that takes an id and a priority does nothing.
 */
package ai.learning.parallel;

import ai.learn.struct.StructEncodingTree;
import ai.mr.IReducer;
import ai.mr.reduce.BaseReducer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StructBracketCalcReducer extends BaseReducer implements IReducer {

	private List<StructEncodingTree> result = new ArrayList<StructEncodingTree>();
	
	public StructBracketCalcReducer()
	{
	}
	
	
	public void myReducing(String id, List<?> list, int priority)
	{
		
	}
	
	@Override
	public void myReducing(List<?> list) 
	{
		Set<StructEncodingTree> filter = new HashSet<StructEncodingTree>();
		for (Object o : list)
		{
			@SuppressWarnings("unchecked")
			List<List<StructEncodingTree>> possibleChilds = (List<List<StructEncodingTree>>)o;
			for (List<StructEncodingTree> childs : possibleChilds)
				filter.add(new StructEncodingTree(",",childs));
		}
		
		// Clearing the list makes each call replace the previous result instead of adding to it;
		// getResult() returns this same list.
		result.clear();
		result.addAll(filter);
	}
	
	@Override
	public List<?> getResult() {
		return result;
	}
	
	
}
