/*
 * Joins two entries of a combination list. It reads the sets at indices FIRST and SEC and
 * concatenates every list from the first with every list from the second. The joined lists are
 * sorted and collected without repeats.
 */
package ai.utils.joins;

import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CombinatrixCountDirectMapper extends BaseMapper implements IMapper
{
  public List<?> myMapping() 
  {
    // Needs FIRST, SEC and COMBO_LIST in the parameters; the RESULT entry from CombinatrixUtil is
    // not read.
    int first = (Integer)getParameters().get("FIRST");
    int sec = (Integer)getParameters().get("SEC");
    List<Set<List<Integer>>> comboList = (List<Set<List<Integer>>>)getParameters().get("COMBO_LIST");
    Set<List<Integer>> result = new HashSet<>();
    for(List<Integer> f: comboList.get(first))
      for(List<Integer> s: comboList.get(sec))
        {
          List<Integer> combinedList = new ArrayList<>(f);
          combinedList.addAll(s);
          // Sorting makes the join order-insensitive: [1,2]+[1] and [1]+[1,2] both become [1,1,2],
          // which the set then stores once.
          Collections.sort(combinedList);
          result.add(combinedList);
        }
    return new ArrayList<>(result);
  }    
}
