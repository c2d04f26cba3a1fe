/*
 * Declares a per-dimension store of factor beans, pattern-to-factor maps and links, with calls to
 * save or find patterns, set factors, save links and reset a sequence. StandardCachingFactorsDao
 * implements it by caching reads over another FactorsDao.
 */
package ai.dao.joins;

import ai.bean.joins.FactorBean;
import ai.bean.joins.LinkBean;
import ai.dao.IConn;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface FactorsDao {
	List<FactorBean> getFactorBeans(int dimension)throws SQLException;
	List<FactorBean> getFactorBeans(int dimension, IConn conn)throws SQLException;
	Map<String, Double> getFactors(int dimension)throws SQLException;
	List<LinkBean> getLinks(int dimension)throws SQLException;
	int saveObject(String pattern, double factor, int dimension)throws SQLException;
	int findObject(String pattern, int dimension)throws SQLException;
	int setFactors(int dimension, String pattern, double factor, int seq)throws SQLException;
	int saveLink(int parent, int child, int direction, double factor, int dimension)throws SQLException;
	int resetSeq();
}
