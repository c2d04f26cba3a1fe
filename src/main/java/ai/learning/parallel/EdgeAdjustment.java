/*
 * Serializable value object holding a source, a target and an amount as ints fixed at
 * construction. equals and hashCode use all three fields. So adjustments with the same endpoints
 * but different amounts are distinct, for example as set members or map keys.
 */
package ai.learning.parallel;

import java.io.Serializable;

public class EdgeAdjustment implements Serializable
{
    private static final long serialVersionUID = 3446963152786647425L;
    private int src;
    private int target;
    private int amount;

    public EdgeAdjustment(int src, int target, int amount)
    {
        this.src = src;
        this.target = target;
        this.amount = amount;
    }

    public int getSrc()
    {
        return src;
    }

    public int getTarget()
    {
        return target;
    }

    public int getAmount()
    {
        return amount;
    }

    @Override
    public int hashCode()
    {
        // Example: amount 3, src 1, target 2 gives 31 * 1 + 3 = 34, then 31 * 34 + 1 = 1055, then
        // 31 * 1055 + 2 = 32707.
        final int prime = 31;
        int result = 1;
        result = prime * result + amount;
        result = prime * result + src;
        result = prime * result + target;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // An exact class comparison, not instanceof, keeps subclass instances unequal to this
        // class and keeps equals symmetric.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        EdgeAdjustment other = (EdgeAdjustment) obj;
        if (amount != other.amount)
        {
            return false;
        }
        if (src != other.src)
        {
            return false;
        }
        if (target != other.target)
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "EdgeAdjustment [src=" + src + ", target=" + target
                + ", amount=" + amount + "]";
    }
}
