/*
 * Reads and writes keyword rows in the ai_keywords_learning table, each row keyed by kid and
 * looked up either by key_name or by a hash digest from KeywordsUtil. Instance methods open a Conn
 * on the inherited connName for each call and close the result set, statement and connection in
 * finally blocks, while the two static saveKeywords overloads use a DBUtil connection instead.
 * saveToDB is the batch path used by KeywordsDaoThread: it looks up existing ids, adds weights to
 * those rows, inserts the rest and returns one id per input. A single background KeywordsDaoThread
 * is held in kdThread and handed out or cleared by the synchronized startupDaemon and
 * giveupDaemon.
 */
package ai.dao.keywords;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.asynchron.HashCacheDao;
import ai.dao.asynchron.HashCacheDaoThread;
import ai.exception.DBException;
import ai.keywords.KeywordsUtil;
import ai.utils.core.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeywordsDao extends HashCacheDao {
	
	/**
	 * Concatenated into every SQL statement below; only the values are bound as parameters.
	 */
	protected static final String KEYWORDS_Table_Name = "ai_keywords_learning";
	
	/**
	 * The one flushing thread, or null when none runs; it is read and written only inside the
	 * static synchronized methods, which all lock KeywordsDao.class.
	 */
	protected static KeywordsDaoThread kdThread = null;
	
	/**
	 * 检索关键字
	 * @param keyword
	 * @return
	 * @throws SQLException 
	 */
	public double searchKeyword(String keyword) throws SQLException {
		// Stays -1 when no row has this digest; if several rows match, the loop leaves the weight
		// of the last row read.
		double result = -1D;
		// Lookup is by digest, not by key_name, so a row is found only if it was stored with the
		// same value hashKeywords gives for this keyword.
		long hashcode = KeywordsUtil.hashKeywords(keyword);
		
		IConn conn = new Conn(connName);
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select weight from " + KEYWORDS_Table_Name + " where hash_digest=?";
		
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, hashcode);
			rs = ps.executeQuery();
			
			while(rs.next()) {
				result = rs.getDouble("weight");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and rethrown as an SQLException wrapping the cause; the
			// finally block still closes whatever was opened.
			throw new SQLException(e);
		} finally {
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
			if(conn!=null) conn.close();
		}
		
		return result;
	}
	
	/**
	 * 根据关键字获取关键字id 
	 * @param keyword
	 * @return
	 * @throws SQLException 
	 */
	public int getKeywordUid(String keyword) throws SQLException {
		// -1 when no row matches; as in searchKeyword, the last matching row wins.
		int result = -1;
		long hashcode = KeywordsUtil.hashKeywords(keyword);
		
		IConn conn = new Conn(connName);
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select kid from " + KEYWORDS_Table_Name + " where hash_digest=?";
		
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, hashcode);
			rs = ps.executeQuery();
			
			while(rs.next()) {
				result = rs.getInt("kid");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
			if(conn!=null) conn.close();
		}
		
		return result;
	}
	
	/**
	 * 关键字总数 
	 * @return
	 * @throws SQLException 
	 */
	public int getKeywordsTotalCount() throws SQLException {
		// count(*) yields exactly one row, so -1 is returned only if the query returns none.
		int result = -1;
		
		IConn conn = new Conn(connName);
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select count(*) from " + KEYWORDS_Table_Name;
		
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			
			while(rs.next()) {
				result = rs.getInt(1);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
			if(conn!=null) conn.close();
		}
		
		return result;
	}
	
	/**
	 * 获得指定维度的关键字 
	 * @return
	 * @throws SQLException 
	 */
	public ConcurrentHashMap<String, Double> getKeywords(int dimension) throws SQLException {
		ConcurrentHashMap<String, Double> result = new ConcurrentHashMap<String, Double>();
		
		IConn conn = new Conn(connName);
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select key_name, weight from " + KEYWORDS_Table_Name + " where dimension=? order by map_id asc";
		
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, dimension);
			rs = ps.executeQuery();
			
			while(rs.next()) {
				// Keys are key_name, so if two rows of this dimension share a name, the later row
				// in map_id order overwrites the earlier weight.
				result.put(rs.getString("key_name"), rs.getDouble("weight"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
			if(conn!=null) conn.close();
		}
		
		return result;
	}
	
	/**
	 * 保存关键字 
	 * @param keyword
	 * @param weight
	 * @return
	 * @throws DBException 
	 */
	public static int saveKeywords(String keyword, double weight, int dimension) throws DBException {
		// Starts at -1 and adds the update count, so a successful single insert returns 0.
		int result = -1;
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "insert into " + KEYWORDS_Table_Name + "(key_name, weight, dimension, hash_digest) values(?,?,?,?)";
		
		// Uses DBUtil's connection rather than Conn(connName), so no instance is needed; rs is
		// never assigned here and is passed to DBUtil.close as null.
		Connection conn = DBUtil.getConnection();
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, keyword);
			ps.setDouble(2, weight);
			ps.setInt(3, dimension);
			ps.setLong(4, KeywordsUtil.hashKeywords(keyword));
			
			result += ps.executeUpdate();
			
		} catch (Exception e) {
			e.printStackTrace();
			// The cause is printed but not attached to the DBException.
			throw new DBException();
		} finally {
			DBUtil.close(rs, ps, conn);
		}
		
		return result;
	}
	
	/**
	 * 保存关键字 
	 * @param kmap
	 * @return
	 * @throws DBException 
	 */
	public static int saveKeywords(Map<String, Double> kmap) throws DBException {
		// Starts at -1 and each insert adds its count, so a map of three new keywords returns 2
		// and an empty map returns -1.
		int result = -1;
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "insert into " + KEYWORDS_Table_Name + "(key_name, weight, dimension, hash_digest) values(?,?,?,?)";
		
		Connection conn = DBUtil.getConnection();
		try {
			// One prepared statement serves every entry; its parameters are overwritten before
			// each executeUpdate.
			ps = conn.prepareStatement(sql);
			
			Iterator<Map.Entry<String, Double>> iter = kmap.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String, Double> entry = iter.next();
				String keyword = entry.getKey();
				double weight = entry.getValue();
				// Unlike the single-keyword overload, the dimension is derived from the keyword by
				// KeywordsUtil.countKey instead of being passed in.
				int dimension = KeywordsUtil.countKey(keyword);
				
				ps.setString(1, keyword);
				ps.setDouble(2, weight);
				ps.setInt(3, dimension);
				ps.setLong(4, KeywordsUtil.hashKeywords(keyword));
				// An exception on any entry stops the loop and becomes a DBException; entries
				// already executed are not undone by this method.
				result += ps.executeUpdate();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException();
		} finally {
			DBUtil.close(rs, ps, conn);
		}
		
		return result;
	}
	
	/**
	 * 保存单个关键字 
	 * @param keyword
	 * @param factor
	 * @param hashcode
	 * @return
	 * @throws SQLException 
	 */
	public int saveKeywords(String keyword, double factor, long hashcode) throws SQLException {
		int result = -1;
		// Counts space-separated tokens, e.g. "red apple" gives 2; two adjacent spaces produce an
		// empty token that is counted too.
		int dimension = keyword.split(" ").length;
		
		IConn conn = new Conn(connName);
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Existing rows are matched by key_name, while an inserted row stores the caller's
		// hashcode argument as its digest.
		String sql1 = "select kid from " + KEYWORDS_Table_Name + " where key_name=?";
		String sql2 = "update " + KEYWORDS_Table_Name + " set weight=weight+? where kid=?";
		String sql3 = "insert into " + KEYWORDS_Table_Name + "(key_name, key_desc, weight, hash_digest, dimension) values(?,?,?,?,?)";
		
		try {
			ps = conn.prepareStatement(sql1);
			ps.setString(1, keyword);
			rs = ps.executeQuery();
			int kid=-1;
			if(rs.next()) {
				kid = rs.getInt("kid");
			}
			rs.close();
			ps.close();
			
			// kid stays -1 when no row matched, so only a positive id takes the update path, which
			// adds factor to the stored weight instead of replacing it.
			if(kid>0) { //update
				ps = conn.prepareStatement(sql2);
				ps.setDouble(1, factor);
				ps.setInt(2, kid);
				ps.executeUpdate();
				result = kid;
			} else { //insert
				// RETURN_GENERATED_KEYS lets the new kid be read back; if the driver returns no
				// key, the method returns -1.
				ps = conn.prepareStatement(sql3, PreparedStatement.RETURN_GENERATED_KEYS);
				ps.setString(1, keyword);
				ps.setString(2, keyword);
				ps.setDouble(3, factor);
				ps.setLong(4, hashcode);
				ps.setInt(5, dimension);
				
				ps.executeUpdate();
				rs = ps.getGeneratedKeys();
				if(rs.next()) {
					kid = rs.getInt(1);
				}
				result = kid;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
			if(conn!=null) conn.close();
		}
		
		return result;
	}
	
    /**
     * Returns the registered thread and clears the field so the next startupDaemon call creates a
     * fresh one; the returned thread is not stopped.
     */
    public static synchronized KeywordsDaoThread giveupDaemon() {
    	KeywordsDaoThread result = kdThread;
        kdThread = null;
        return result;
    }

	/**
	 * Creates and starts the daemon only when none is registered; sharing the class lock with
	 * giveupDaemon keeps two callers from both starting one.
	 */
	private static synchronized KeywordsDaoThread startupDaemon() {
		if(kdThread == null) {
			kdThread = new KeywordsDaoThread();
			kdThread.setDaemon(true);
			kdThread.start();
		}
		return kdThread;
	}
	
	/**
	 * 保存关键字集合
	 * @param dimension
	 * @param strList
	 * @param weightList
	 * @return
	 */
	public List<Long> saveToDB(int dimension, List<String> strList, List<Double> weightList) throws SQLException {
		// Holds one id per input position, in strList order; weightList must be aligned with
		// strList by index and be at least as long.
		List<Long> result = new ArrayList<Long>();
		int totalCount = strList.size();
		// The kid for each position, -1 while unknown; later phases read and fill it in place.
		long[] myMark = new long[totalCount];
		
		IConn conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql1 = "select kid from " + KEYWORDS_Table_Name + " where key_name=?";
		String sql2 = "insert into " + KEYWORDS_Table_Name + "(key_name, key_desc, dimension, weight, hash_digest) values(?,?,?,?,?)";
		String sql3 = "update " + KEYWORDS_Table_Name + " set weight=weight+? where kid=?";
		String sql4 = "update " + KEYWORDS_Table_Name + " set weight=weight+? where key_name=?";
		
		try {
			conn = new Conn(connName);
			// Phase one: looks up every keyword by key_name on one reused statement, keeping the
			// last kid returned, or -1.
			ps = conn.prepareStatement(sql1);
			for(int i=0; i<totalCount; i++) {
				String words = strList.get(i);
				
				ps.setString(1, words);
				rs = ps.executeQuery();
				
				long kid = -1L;
				while(rs.next()) {
					kid = rs.getLong("kid");
				}
				
				myMark[i] = kid;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		}  finally {
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
			if(conn!=null) conn.close();
		}
		
		try {
			conn = new Conn(connName);
			// Phase two: adds the given weight to every row that already existed; the statement is
			// closed and prepared again after each position.
			ps = conn.prepareStatement(sql3);
			for(int i=0; i<totalCount; i++) {
				long kid = myMark[i];
				if(kid>0) {
					double factor = weightList.get(i);
					
					ps.setDouble(1, factor);
					ps.setLong(2, kid);
					ps.executeUpdate();
				}
				
				ps.close();
				ps = conn.prepareStatement(sql3);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		}  finally {
			if(ps!=null) ps.close();
			if(conn!=null) conn.close();
		}
		
		List<String> bakStrList = new ArrayList<String>();
		List<Double> bakFtrList = new ArrayList<Double>();
		
		// Phase three inserts each position still marked negative and stores its generated kid.
		// When an attempt throws, the catch records the keyword and weight, finally moves pos past
		// that position, and the loop opens a new connection and resumes there; it stops after a
		// pass that runs to totalCount without an exception.
		boolean toBeContinue=true;
		int pos=0;
		while(toBeContinue) {
			toBeContinue=false;
			String words = "";
			double factor = 1D;
			
			try {
				conn = new Conn(connName);
				ps = conn.prepareStatement(sql2, PreparedStatement.RETURN_GENERATED_KEYS);
				for(int i=pos; i<totalCount; i++) {
					pos = i;
					long kid = myMark[i];
					
					if(kid<0) {
						factor = weightList.get(i);
						words = strList.get(i);
						
						ps.setString(1, words);
						ps.setString(2, words);
						ps.setInt(3, dimension);
						ps.setDouble(4, factor);
						ps.setLong(5, KeywordsUtil.hashKeywords(words));
						ps.executeUpdate();
						
						rs = ps.getGeneratedKeys();
						while(rs.next()) {
							kid = rs.getLong(1);
						}
					}
					
					// Positions that already had a kid keep it; newly inserted ones take the
					// generated key.
					myMark[i] = kid;
					if(rs!=null) rs.close();
					ps.close();
					ps = conn.prepareStatement(sql2, PreparedStatement.RETURN_GENERATED_KEYS);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// When the insert at pos threw, words and factor still hold that position's
				// values, and myMark[pos] stays -1 in the returned list.
				if(pos<totalCount && myMark[pos]<0) {
					bakStrList.add(words);
					bakFtrList.add(factor);
				}
				System.out.println("Pos: ----" + pos);
				toBeContinue=true;
			} finally {
				pos++;
				
				if(rs!=null) rs.close();
				if(ps!=null) ps.close();
				if(conn!=null) conn.close();
			}
		}
		
		// Phase four: adds each recorded weight to whatever row now has that key_name; if no row
		// has it, the update changes nothing.
		try {
			conn = new Conn(connName);
			ps = conn.prepareStatement(sql4);
			
			for(int i=0; i<bakStrList.size(); i++) {
				String sndWords = bakStrList.get(i);
				double sndFactor = bakFtrList.get(i);
				
				ps.setDouble(1, sndFactor);
				ps.setString(2, sndWords);
				ps.executeUpdate();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		}  finally {
			if(ps!=null) ps.close();
			if(conn!=null) conn.close();
		}
		
		for(int i=0; i<totalCount; i++) {
			result.add(myMark[i]);
		}
		return result;
	}
	
	
	/////////////////////////////////////////////////////////////////////////////
	
	public static HashCacheDaoThread giveupDaemon_2() {
		// Same as giveupDaemon, typed as the HashCacheDaoThread superclass.
		return giveupDaemon();
	}

}
