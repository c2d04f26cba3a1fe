/*
 * Turns a list of two-element lists, each a root pattern String followed by a Double weight, into
 * immutable pairs in input order. getResult returns the list from the latest myReducing call.
 */
package ai.learning.parallel;

import ai.mr.IReducer;
import ai.mr.reduce.BaseReducer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class CalculateTreeWeightReducer extends BaseReducer implements IReducer
{
    private List<Pair<String, Double>> result = new ArrayList<Pair<String, Double>>();

    public CalculateTreeWeightReducer()
    {

    }

    /**
     * Left empty. The list-only overload does the work.
     */
    public void myReducing(String id, List<?> list, int priority)
    {
    }

    @Override
    public void myReducing(List<?> list)
    {
        result.clear();
        // An item that is not a list of a String then a Double makes the casts throw
        // ClassCastException.
        for (Object po : list)
        {
            List<?> pair = (List<?>) po;

            String rootPattern = (String) pair.get(0);
            Double weight = (Double) pair.get(1);

            result.add(new ImmutablePair<String, Double>(rootPattern, weight));
        }
    }

    @Override
    public List<?> getResult()
    {
        return result;
    }

}
