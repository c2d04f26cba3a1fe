/*
 * Points BracketDao at the ai_util_struct_brackets table rather than ai_util_brackets.
 */
package ai.dao.joins;

public class StructBracketDao extends BracketDao {
	private static String TABLE = "ai_util_struct_brackets";
	public StructBracketDao() {
		super(TABLE);
	}

}
