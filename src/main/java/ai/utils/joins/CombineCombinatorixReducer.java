/*
 * Merges mapper outputs for one target sum into a single set. It also adds the sum on its own and
 * every two-part split, so those appear even when the mappers return nothing. The set is wrapped
 * as the only element of the result list.
 */
package ai.utils.joins;

import ai.mr.IReducer;
import ai.mr.reduce.BaseReducer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CombineCombinatorixReducer extends BaseReducer implements IReducer
{
  private List<Set<List<Integer>>> combos;
  private int number;
  
  public CombineCombinatorixReducer(int number)
  {
    this.number = number;
  }
  
  /**
   * Throws UnsupportedOperationException, so this reducer only supports the single-argument form.
   */
  public void myReducing(String id, List<?> list, int priority) 
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void myReducing(List<?> list) 
  {
    // A fresh list on each call means getResult reflects only the latest reduction.
    combos = new ArrayList<>();
    Set<List<Integer>> temp = new HashSet<>();
    for(Object o: list)
      {
        List<List<Integer>> l = (List<List<Integer>>)o;
        temp.addAll(l);
      }
		// Example: number 3 adds [3], [1,2] and [1,2] again, and the set keeps one copy of [1,2].
		temp.add(Arrays.asList(number));
		for(int j=1;j<number;j++)
      {
        List<Integer> p = Arrays.asList(j,number-j);
        Collections.sort(p);
        temp.add(p);
      }
    combos.add(temp);
  }

  @Override
  public List<?> getResult() 
  {
    return combos;
  }
  
}
