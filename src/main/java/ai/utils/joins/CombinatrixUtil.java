/*
 * Builds a list whose index i holds the set of sorted lists of positive parts that sum to i. Each
 * sum is built from the entries for smaller sums. For every split of the sum into two parts, a
 * mapper joins the sets at those two indices, and a reducer merges the outputs with the sum itself
 * and its splits. Example: 3 splits as [1,2], and joining {[1]} with {[1,1],[2]} plus [3] gives
 * {[1,2],[1,1,1],[3]}.
 */
package ai.utils.joins;

import ai.learning.AiGlobalLrn;
import ai.learning.parallel.StructureBracketContainer;
import ai.mr.IMapper;
import ai.mr.IRContainer;
import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CombinatrixUtil 
{
  private static boolean _DEBUG_1 = false;
  private static boolean _DEBUG_2 = false;
  private static boolean _DEBUG_3 = false;
  private static boolean _DEBUG_4 = false;
  private static boolean _DEBUG_5 = false;

  /**
   * The flags are cumulative: level 3 turns on flags 1, 2 and 3.
   */
  static
    {
      if(AiGlobalLrn._DEBUG_LEVEL>=5)
        _DEBUG_5 = true;
      if(AiGlobalLrn._DEBUG_LEVEL>=4)
        _DEBUG_4 = true;
      if(AiGlobalLrn._DEBUG_LEVEL>=3)
        _DEBUG_3 = true;
      if(AiGlobalLrn._DEBUG_LEVEL>=2)
        _DEBUG_2 = true;
      if(AiGlobalLrn._DEBUG_LEVEL>=1)
        _DEBUG_1 = true;
    }
  
  
  /**
   * Entries are added in increasing order because building index i reads indices below i from the
   * list under construction.
   */
  public static List<Set<List<Integer>>> generateFullCombinationList(int maxDimension)
  {
    List<Set<List<Integer>>> resultList = new ArrayList<>();
    for(int i=0;i<maxDimension;i++)
      resultList.add(generateElementaryCombinations(resultList, i));
    return resultList;
  }
  
  public static List<Set<List<Integer>>> generateElementaryCombinationList(int maxDimension)
  {
    List<Set<List<Integer>>> resultList = new ArrayList<>(); 
    for(int i=0; i<maxDimension; i++) 
      resultList.add(generateElementaryCombinations(resultList,i));
    return resultList;
  }
  
  @SneakyThrows
  public static Set<List<Integer>> generateElementaryCombinations(List<Set<List<Integer>>> comboList, int sum)
  {
		if(_DEBUG_3)
      System.out.println(String.format("[DEBUG-3] Generating Combinations for: %d", sum));
    // The set is backed by a concurrent map, and the same instance goes into every mapper's
    // parameters under RESULT.
    Set<List<Integer>> resultSet = Collections.newSetFromMap(new ConcurrentHashMap<List<Integer>,Boolean>());
    if(sum == 0)
      return resultSet;
    if(sum == 1)
      {
        resultSet.add(Arrays.asList(1));
        return resultSet;
      }
    Set<List<Integer>> pairs = new HashSet<>();
    for(int i=1;i<sum;i++)
      {
        List<Integer> p = Arrays.asList(i,sum-i);
        // Sorting makes [3,1] equal [1,3], so the set holds one list per split; for example, sum 4
        // gives [1,3] and [2,2].
        Collections.sort(p);
        pairs.add(p);
        if(_DEBUG_1)
          System.out.println(String.format("[DEBUG-1] Pair: %d + %d", i, sum - i));
      }
    resultSet.addAll(pairs);
    // The container is closed when the block ends, after its run result has been merged.
    try(IRContainer container = new StructureBracketContainer())
      {
        for(List<Integer> p: pairs)
          {
            int first = p.get(0);
            int sec = p.get(1);
            IMapper mapper = new CombinatrixCountDirectMapper();
            Map<String,Object> param = new HashMap<>();
            param.put("FIRST", first);
            param.put("SEC",sec);
            param.put("COMBO_LIST",comboList);
            param.put("RESULT",resultSet);
            mapper.setParameters(param);
            container.registerMapper(mapper);
          }
        container.registerReducer(new CombineCombinatorixReducer(sum));
        // Merges the first element of the run result into the pairs already added.
        resultSet.addAll((Collection<List<Integer>>)container.Init().running().get(0));
      }
    return resultSet;
  }
  
  /**
   * Prints the number of lists stored for each sum from 0 to 13.
   */
  public static void main(String [] argv)
  {
    for(Set<List<Integer>> i: CombinatrixUtil.generateFullCombinationList(14))
      System.out.println(i.size());
  }
  
}
