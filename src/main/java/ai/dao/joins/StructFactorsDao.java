/*
 * Gives BaseFactorsDao the ai_util_structs name and an empty second name, and rejects both link
 * operations with UnsupportedOperationException.
 */
package ai.dao.joins;

import ai.bean.joins.LinkBean;

import java.sql.SQLException;
import java.util.List;

public class StructFactorsDao extends BaseFactorsDao {

	public StructFactorsDao(){
		super("ai_util_structs", "");
	}
	public List<LinkBean> getLinks(int dimension)throws SQLException{
		throw new UnsupportedOperationException();
	}
	public int saveLink(int parent, int child, int direction, double factor, int dimension)throws SQLException{
		throw new UnsupportedOperationException();
	}
}
