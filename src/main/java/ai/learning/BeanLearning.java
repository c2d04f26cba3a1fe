/*
 * Runs one learning phase chosen by a phase constant from AiGlobalLrn, dispatching to the abstract
 * preLearn, doLearn or postLearn hooks. Their return values are discarded, and an unknown phase
 * runs nothing. The debug flags come from AiGlobalLrn._DEBUG_LEVEL, but only _DEBUG_3 is read. The
 * returned string stays empty unless that flag is set.
 */
package ai.learning;

import java.util.List;
import java.util.Map;

public abstract class BeanLearning<T> {
	
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	static {
		if (AiGlobalLrn._DEBUG_LEVEL >= 3) {
			_DEBUG_3 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 2) {
			_DEBUG_2 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 1) {
			_DEBUG_1 = true;
		}
	}

	/**
	 * doLearn gets this fixed window in place of the caller's window argument.
	 */
	protected static final int _SLIDE_WINDOW = 13;

	public String learn(List<LearningBean<T>> lbList, int approach, int window, int[] weight) {
		
		// Grows only when _DEBUG_3 is on, and is also printed in that case.
		String result = "";
		if(approach==AiGlobalLrn.PHASE_PRE_LEARN){
			
			//Pre-Learning
			this.preLearn(lbList, window);
			if (_DEBUG_3) {
				result += "[DEBUG-3]Into PRE-Learning@learn() with lbList size : " + lbList.size();
			}
		}
		else if(approach==AiGlobalLrn.PHASE_DO_LEARN){
			
			//Do Learning
			this.doLearn(lbList, _SLIDE_WINDOW, weight);
			if (_DEBUG_3) {
				result += "[DEBUG-3]Into DO-Learning@learn() with lbList size : " + lbList.size();
			}
		}
		else if(approach==AiGlobalLrn.PHASE_POST_LEARN){

			//Post-Learning
			this.postLearn();
			if (_DEBUG_3) {
				result += "[DEBUG-3]Into POST-Learning@learn() with lbList : " + lbList;
			}
		}
		
		if (_DEBUG_3) {
			System.out.println(result);
		}
		return result;
	}
	
	public abstract Map<String, Double> preLearn(List<LearningBean<T>> dataMatrix, int window);

	public abstract Map<String, Integer> doLearn(List<LearningBean<T>> subList, int slideWindow, int[] weight);

	public abstract Map<String, Double> postLearn();
	
	public abstract double[] analysis(List<LearningBean<T>> lbList, int window, int approach);
}
