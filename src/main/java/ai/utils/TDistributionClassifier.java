/*
 * Supplies the cumulative probability from Student's t with n-1 degrees of freedom, centred on the
 * sample mean.
 */
package ai.utils;

import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class TDistributionClassifier extends RealDistributionClassifier
{
  @Override
  protected double calculateCDF(DescriptiveStatistics stat, double value)
  {
    TDistribution tDist = new TDistribution(stat.getN()-1);
    double tValue = tValue(stat.getMean(),stat.getStandardDeviation(),stat.getN(),value);
    return tDist.cumulativeProbability(tValue);
  }
  
  private double tValue(double popMean, double std, double n, double value)
  {
    // Widens the spread for a single new observation: n 4 and std 2 give 2*sqrt(1.25), about
    // 2.236.
    double samplingDistributionStd = std*Math.sqrt(1+1/n);
    double difference = value-popMean;
    return difference/samplingDistributionStd;
  }
}
