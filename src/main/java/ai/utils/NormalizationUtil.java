/*
 * Rescales candlestick beans and plain double arrays into the range [-1, 1] using min-max feature
 * scaling. The bean version makes one pass to find the extremes of each field across all beans. It
 * then makes a second pass that writes the scaled values into copies returned by copy(), reading
 * the inputs from the given beans. The double[] version rescales the array in place. Every path
 * scales each value through normalizeSingle.
 */
package ai.utils;

import ai.learning.LearningBean;
import ai.learning.bean.KStickBean;

import java.util.LinkedList;
import java.util.List;

public final class NormalizationUtil
{
  public static <S extends KStickBean> List<S> normalize(S [] nb)
  {
    // The extremes start at opposite ends, so the first bean sets both bounds; -Double.MAX_VALUE
    // is used because Double.MIN_VALUE is positive.
    double greatestMax = -Double.MAX_VALUE;
    double greatestMin = -Double.MAX_VALUE;
    double greatestInitial = -Double.MAX_VALUE;
    double greatestFinal = -Double.MAX_VALUE;
    double smallestMax = Double.MAX_VALUE;
    double smallestMin = Double.MAX_VALUE;
    double smallestInitial = Double.MAX_VALUE;
    double smallestFinal = Double.MAX_VALUE;
    List<S> result = new LinkedList<>();
    for(S curve: nb)
      {
	if(curve.getInitialValue()>greatestInitial)
	  greatestInitial = curve.getInitialValue();
	if(curve.getInitialValue()<smallestInitial)
	  smallestInitial = curve.getInitialValue();
	if(curve.getFinalValue()>greatestFinal)
	  greatestFinal = curve.getFinalValue();
	if(curve.getFinalValue()<smallestFinal)
	  smallestFinal = curve.getFinalValue();
	if(curve.getMaxValue()>greatestMax)
	  greatestMax = curve.getMaxValue();
	if(curve.getMaxValue()<smallestMax)
	  smallestMax = curve.getMaxValue();
	if(curve.getMinValue()>greatestMin)
	  greatestMin = curve.getMinValue();
	if(curve.getMinValue()<smallestMin)
	  smallestMin = curve.getMinValue();
      }
    // Each field is scaled against its own range only; for example, initial values 10, 20 and 30
    // become -1, 0 and 1, whatever the max or min fields hold.
    for(S curve: nb)
      {
	S copy = (S)curve.copy();
	copy.setInitialValue(normalizeSingle(smallestInitial,greatestInitial,curve.getInitialValue()));
	copy.setFinalValue(normalizeSingle(smallestFinal,greatestFinal,curve.getFinalValue()));
	copy.setMaxValue(normalizeSingle(smallestMax,greatestMax,curve.getMaxValue()));
	copy.setMinValue(normalizeSingle(smallestMin,greatestMin,curve.getMinValue()));
	result.add(copy);
      }
    return result;
  }
  
  /**
   * Casts every element to KStickBean, so any element of another type throws ClassCastException
   * before any scaling happens.
   */
  @Deprecated
  public static List<KStickBean> legacyNormalize(LearningBean [] nb)
  {
    List<KStickBean> result = new LinkedList<KStickBean>();
    KStickBean [] beans = new KStickBean[nb.length];
    for(int i=0;i<beans.length;i++)
      beans[i] = (KStickBean)nb[i];
    for(KStickBean n:normalize(beans))
      result.add(n);
    return result;
  }

  /**
   * Scales the array in place; an empty array passes through both loops untouched.
   */
  public static void normalize(double [] dataset)
  {
    double min = Double.MAX_VALUE;
    double max = -Double.MAX_VALUE;
    for(double d:dataset)
      {
	if(d>max)
	  max = d;
	if(d<min)
	  min = d;
      }
    for(int i=0;i<dataset.length;i++)
      dataset[i] = normalizeSingle(min,max,dataset[i]);
  }

  // Scales data from [min, max] into [-1, 1]
  private static double normalizeSingle(double min, double max, double data)
  {
    // Equal bounds would divide by zero, so every value maps to 0. Example: with min 10, max 30
    // and data 20, posData is 10 and range is 20, giving -1 + 2*0.5 = 0.
    if(max==min)
      return 0.0;
    double range = max-min;
    double posData = data - min;
    double featureScaling = -1 + 2*(posData/range);
    return featureScaling;
  }
}
