/*
 * Tests whether a value looks typical of a distribution. Subclasses turn sample statistics and the
 * value into a cumulative probability, and testCDF rejects it if either tail falls below p. Stored
 * values build up through addValue until clear is called.
 */
package ai.utils;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public abstract class RealDistributionClassifier
{
  private final DescriptiveStatistics stat;

  public RealDistributionClassifier()
  {
    stat = new DescriptiveStatistics();
  }

  public boolean classify(double value, double p)
  {
    // Fewer than two stored values give no usable spread, so the value is always rejected.
    if(stat.getN()<2)
      return false;
    double cdf = calculateCDF(stat,value);
    return testCDF(cdf,p);
  }
  
  public boolean classify(double [] sample, double value, double p)
  {
    if(sample.length<2)
      return false;
    DescriptiveStatistics calc = new DescriptiveStatistics();
    for(double d:sample)
      calc.addValue(d);
    return testCDF(calculateCDF(calc,value),p);
  }  
  
  public void addValue(double value)
  {
    stat.addValue(value);
  }
  
  public void clear()
  {
    stat.clear();
  }
  
  protected abstract double calculateCDF(DescriptiveStatistics stat, double value);
  
  private boolean testCDF(double cdf, double p)
  {
    // Example: with p 0.05, a cdf of 0.97 leaves an upper tail of 0.03, so the result is false.
    if(cdf<p || (1-cdf)<p)
      return false;
    return true;
  }
}
