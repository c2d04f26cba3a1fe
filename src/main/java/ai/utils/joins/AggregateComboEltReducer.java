/*
 * Merges the combination lists emitted by mappers into one list, which getResult exposes.
 */
package ai.utils.joins;

import ai.mr.IReducer;
import ai.mr.reduce.BaseReducer;

import java.util.ArrayList;
import java.util.List;

public class AggregateComboEltReducer extends BaseReducer implements IReducer
{
  private List<List<Integer>> result = new ArrayList<>();
  
  /**
   * Does nothing, so results only come from the single-argument call.
   */
  public void myReducing(String id, List<?> list, int priority) 
  {
  }

  @Override
  public void myReducing(List<?> list) 
  {
    // Starting from an empty list keeps each call from holding earlier data; duplicates across
    // mappers are kept.
    result.clear();
    for(Object o: list)
      {
        List<List<Integer>> partial = (List<List<Integer>>)o;
        result.addAll(partial);
      }
  }

  @Override
  public List<?> getResult() 
  {
    return result;
  }
}
