/*
 * Gives BracketDao the ai_util_brackets table, the one BracketsDao uses.
 */
package ai.dao.joins;

public class NodeBracketDao extends BracketDao {
	private static final String tablename = "ai_util_brackets";
	public NodeBracketDao() {
		super(tablename);
	}
}
