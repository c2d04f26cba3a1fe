/*
 * Passes the ai_util_factors and ai_util_links names to BaseFactorsDao.
 */
package ai.dao.joins;

public class NodeFactorsDao extends BaseFactorsDao { 
	public NodeFactorsDao(){
		super("ai_util_factors", "ai_util_links");
	}
}
