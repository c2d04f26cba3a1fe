/*
 * Direction codes 0 to 3, whose values index Direct_String; for example, DIRECT_DOWN, 2, maps to
 * "->".
 */
package ai.utils.joins;

public class DirectionUtil
{
  public static final int DIRECT_NONE = 0;
  public static final int DIRECT_UP = 1;
  public static final int DIRECT_DOWN = 2;
  public static final int DIRECT_BOTH = 3;
  public static final String [] Direct_String = {"-","<-","->","<->"};
}
