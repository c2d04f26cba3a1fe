/*
 * Cuts a list of learning beans into consecutive sublist views of at most 2*dimension-1 items,
 * each weighted 1.0, and hands them to mergeDupTarget.
 */
package ai.learning.shuffler;

import ai.exception.SizeException;
import ai.learning.LearningBean;
import ai.utils.ShuffleUtil;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class LearningShuffler<T> extends ShuffleUtil<LearningBean<T>> {

	@Override
	public Map<List<LearningBean<T>>,Double> splitTarget(List<LearningBean<T>> objectList, int dimension)throws SizeException{
		
		IdentityHashMap<List<LearningBean<T>>,Double> tmpResult = new IdentityHashMap<>();
		
		// If the input is larger than dimension * 2 - 1, split it into groups of roughly equal size
		int maxStep = 2*dimension-1;
		int size = objectList.size();
		
		if(size>maxStep){
			// The group count is size divided by maxStep rounded up, and the step is size divided
			// by groups rounded up: dimension 3 with 11 beans gives maxStep 5, 3 groups and step
			// 4, so the sublists are [0,4), [4,8) and [8,11).
			int groups = size/maxStep;
			if(size%maxStep!=0) ++groups;
			int curStep = size / groups;
			if(size%groups!=0) ++curStep;
			
			int count = 0;
			
			for(int i=0;i<groups-1;i++){
				List<LearningBean<T>> tmpList = objectList.subList(i*curStep, (i+1)*curStep);
				tmpResult.put(tmpList, 1.0);
				++count;
			}
			
			List<LearningBean<T>> finList = objectList.subList(count*curStep, size);
			tmpResult.put(finList, 1.0);
			
		}else{
			tmpResult.put(objectList, 1.0);
		}
		
		return mergeDupTarget(tmpResult);
	}
	
}
