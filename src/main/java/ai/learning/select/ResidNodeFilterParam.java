/*
 * Adds a residual score to the node filter parameters and builds level-scaled parameter sets from
 * global learning settings.
 */
package ai.learning.select;

import ai.learning.AiGlobalLrn;

public class ResidNodeFilterParam extends NodeFilterParam {
	
	private double residScore;

	public ResidNodeFilterParam(int windowSize, double sigLevel, double residScore) {
		super(windowSize, sigLevel);
		this.residScore = residScore;
	}

	public double getResidScore() {
		return residScore;
	}

	public void setResidScore(double residScore) {
		this.residScore = residScore;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starting from the parent hash keeps window size and significance level in the result.
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(residScore);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The parent equals already requires the same class, window size and significance level.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ResidNodeFilterParam other = (ResidNodeFilterParam) obj;
		if (Double.doubleToLongBits(residScore) != Double.doubleToLongBits(other.residScore))
			return false;
		return true;
	}
	
	/**
	 * Each level raises the significance level by 0.05 and lowers the residual threshold by 1
	 * while the window size stays fixed; level 2 gives base sigLevel + 0.1 and base resid - 2.
	 */
	public static ResidNodeFilterParam generatepParam(int level) {
		int windowSize = AiGlobalLrn.COMBO_TREE_FILTER_SMALL_WINDOWS_SIZE;
		double sigLevel = AiGlobalLrn.COMBO_TREE_FILTER_SIG_LEVEL + 0.05 * level;
		double resid = AiGlobalLrn.MANUAL_SELECT_RESID_SCORE_THRESHOLD - level;
		
		return new ResidNodeFilterParam(windowSize, sigLevel, resid);
	}
	
}
