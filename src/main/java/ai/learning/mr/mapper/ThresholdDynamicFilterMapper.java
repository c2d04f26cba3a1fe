/*
 * Decides whether one substitution string with its frequency passes the shingle thresholds of its
 * atoms, appending the pair to the shared RESULT collection when it does. Each atom's threshold
 * gives a minimum share of that atom's total. The string's frequency over that total must beat it,
 * and the fraction of atoms beaten must exceed passRate.
 */
package ai.learning.mr.mapper;

import ai.dao.asynchron.ShingleThreshold;
import ai.dao.asynchron.ShingleThresholdDao;
import ai.learning.select.ShingleThresholdUtil;
import ai.learning.text.SubstitutionString;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class ThresholdDynamicFilterMapper extends BaseMapper implements IMapper{

	@Override
	public List<?> myMapping() {
		double passRate = (double)getParameters().get("passRate");
		double stdev = (double)getParameters().get("stdev");
		ShingleThresholdDao dao = (ShingleThresholdDao)getParameters().get("thresholdDao");
		Pair<SubstitutionString, Double> original = (Pair<SubstitutionString, Double>)getParameters().get("originalStr");
		Collection<Pair<SubstitutionString, Double>> result = (Collection<Pair<SubstitutionString, Double>>)getParameters().get("RESULT");
		
		String fullStr = original.getKey().toFullString();
		Double freq = original.getValue();
		
		Collection<Integer> atoms = ShingleThresholdUtil.getAtomsFromWord(fullStr);
		Map<Integer, ShingleThreshold> threshold = dao.getThresholds(atoms);
		
		int count = 0;
		for(Map.Entry<Integer, ShingleThreshold> entry : threshold.entrySet()){
			double minPercentage = calculateMinPercentage(entry.getValue(),stdev);
			// A zero sum total makes this share infinite or NaN instead of throwing.
			double currentPercentage = freq/entry.getValue().getSumTotal();	//may be infinite
			if(currentPercentage>minPercentage)
				count++;
		}
		
		// With no thresholds found the string is kept unconditionally; otherwise, for example, 3
		// of 4 atoms passing with passRate 0.5 gives 0.75 and keeps it.
		if(threshold.isEmpty()){
			result.add(original);
		}else if((double)count / threshold.size() > passRate)
			result.add(original);
		
		return null;
	}
	
	private double calculateMinPercentage(ShingleThreshold threshold, double stdev){
		// Mean shifted by stdev multiples, as a share of the total: mean 10, stdev 2, factor 1.5
		// and sum 100 give (10+3)/100 = 0.13.
		double meanAbsolute = threshold.getMean() + threshold.getStdev()*stdev;
		double meanRelative = meanAbsolute / threshold.getSumTotal();
		return meanRelative;
	}

}
