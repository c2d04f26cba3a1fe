/*
 * Reduces mapper outputs into FactorBean rows. Each input item is a three-element list: a
 * dimension, a map of string frequencies and a count. merge sums the counts and the frequencies
 * for each dimension into two concurrent maps. myReducing then divides each summed frequency by
 * its dimension's summed count and adds one bean per dimension and string. The input list and both
 * working maps are emptied as they are walked. getResult returns whatever the latest myReducing
 * call built.
 */
package ai.learning.parallel;

import ai.bean.joins.FactorBean;
import ai.learning.AiGlobalLrn;
import ai.mr.IReducer;
import ai.mr.reduce.BaseReducer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CalculateBracketFactorMergeReducer extends BaseReducer implements
        IReducer
{
    /**
     * Debug flags are set once by the static block from AiGlobalLrn._DEBUG_LEVEL. A level of n
     * turns on flags 1 through n.
     */
    private static boolean _DEBUG_1 = false;
    private static boolean _DEBUG_2 = false;
    private static boolean _DEBUG_3 = false;
    private static boolean _DEBUG_4 = false;
    private static boolean _DEBUG_5 = false;
    
    static
    {   
        if(AiGlobalLrn._DEBUG_LEVEL >= 5)
        {_DEBUG_5 = true;}
        
        if(AiGlobalLrn._DEBUG_LEVEL >= 4)
        {_DEBUG_4 = true;}
        
        if(AiGlobalLrn._DEBUG_LEVEL >= 3)
        {_DEBUG_3 = true;}
        
        if(AiGlobalLrn._DEBUG_LEVEL >= 2)
        {_DEBUG_2 = true;}
        
        if(AiGlobalLrn._DEBUG_LEVEL >= 1)
        {_DEBUG_1 = true;}
    }
    
    /**
     * Cleared at the start of each myReducing call and returned directly by getResult, so a later
     * reduction overwrites what an earlier caller received.
     */
    private List<FactorBean> beans = new ArrayList<FactorBean>();

    public CalculateBracketFactorMergeReducer()
    {

    }

    /**
     * Left empty. Reduction goes through the list-only overload.
     */
    public void myReducing(String id, List<?> list, int priority)
    {
    }

    @Override
    public void myReducing(List<?> list)
    {
        beans.clear();
        
        if(_DEBUG_5){System.out.println("[DEBUG-5] List size@myReducing: " + list.size());}
        
        ConcurrentMap<Integer, AtomicInteger> countTracker = new ConcurrentHashMap<Integer, AtomicInteger>();
        ConcurrentMap<Integer, ConcurrentMap<String, AtomicInteger>> freqTracker = new ConcurrentHashMap<Integer, ConcurrentMap<String, AtomicInteger>>();
        merge(countTracker, freqTracker, list);

        // Normalize, write out
        Iterator<Map.Entry<Integer, ConcurrentMap<String, AtomicInteger>>> trackerIter = freqTracker
                .entrySet().iterator();
        while (trackerIter.hasNext())
        {
            Map.Entry<Integer, ConcurrentMap<String, AtomicInteger>> e = trackerIter
                    .next();
            trackerIter.remove();// to preserve memory
            // A key in freqTracker always has a countTracker entry, because merge adds both for
            // every item. Example: if dimension 3 receives counts 4 and 6, and string "a" has
            // frequencies 2 and 3, then the bean value for "a" is 5 / 10 = 0.5.
            Map<String, Double> normalized = normalize(e.getValue(),
                    countTracker.get(e.getKey()).get());
            Iterator<Map.Entry<String, Double>> factorIter = normalized.entrySet()
                    .iterator();
            while (factorIter.hasNext())
            {
                Map.Entry<String, Double> factor = factorIter.next();
                factorIter.remove();// to preserve memory
                FactorBean bean = new FactorBean(e.getKey(), factor.getKey(),
                        factor.getValue(), -1);
               
                beans.add(bean);
            
            }
        }
    }

    private void merge(
            ConcurrentMap<Integer, AtomicInteger> countTracker,
            ConcurrentMap<Integer, ConcurrentMap<String, AtomicInteger>> freqTracker,
            List<?> list)
    {
        // Removes every item from the caller's list, so the list is empty afterwards and its
        // iterator must support remove.
        Iterator<?> listIter = list.iterator();
        while (listIter.hasNext())
        {
            Object o = listIter.next();
            listIter.remove();// to preserve memory
            // Unchecked casts. Element 0 must be an Integer, element 1 a ConcurrentMap of counters
            // and element 2 an Integer, or a ClassCastException is thrown.
            List<Object> mapperResult = (List<Object>) o;

            int dimension = (int) mapperResult.get(0);

            ConcurrentMap<String, AtomicInteger> freqs = (ConcurrentMap<String, AtomicInteger>) mapperResult
                    .get(1);
            int count = (int) mapperResult.get(2);

            // Update the countTracker
            AtomicInteger countNum = countTracker.putIfAbsent(dimension,
                    new AtomicInteger(count));
            if (countNum != null)
            {
                countNum.addAndGet(count);
            }

            // Update the freqTracker
            ConcurrentMap<String, AtomicInteger> freqNum = freqTracker
                    .putIfAbsent(dimension, freqs);
            if (freqNum != null)
            {
                for (Map.Entry<String, AtomicInteger> e : freqs.entrySet())
                {
                    AtomicInteger freqCount = freqNum.putIfAbsent(e.getKey(),
                            e.getValue());
                    if (freqCount != null)
                    {
                        freqCount.addAndGet(e.getValue().get());
                    }
                }
            }
        }
    }

    /**
     * Divides as doubles. A count of zero gives Infinity, or NaN for a zero frequency, instead of
     * throwing.
     */
    private Map<String, Double> normalize(Map<String, AtomicInteger> counter,
            int count)
    {
        Map<String, Double> result = new HashMap<String, Double>();
        for (Map.Entry<String, AtomicInteger> e : counter.entrySet())
        {
            result.put(e.getKey(), e.getValue().doubleValue() / count);
        }
        return result;
    }

    @Override
    public List<?> getResult()
    {
        return beans;
    }
}
