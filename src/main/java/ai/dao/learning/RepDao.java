/*
 * Counts occurrences of LearningBean objects in two static maps and later writes the counts to
 * ai_temp_objects. saveRepObjects gives each bean a sequence index the first time it is seen and
 * raises its count on every sighting. It returns the indexes and makes sure a RepDaoThread daemon
 * is running. save2DB takes parallel lists of indexes, beans and counts, updates rows already
 * stored under each bean's text and inserts the rest using the index as tid.
 */
package ai.dao.learning;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.asynchron.HashCacheDao;
import ai.dao.asynchron.HashCacheDaoThread;
import ai.learning.LearningBean;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RepDao extends HashCacheDao {

    // FIELDs =======================================================================================================>
    protected static final String REP_TEMP_Table_Name = "ai_temp_objects";

    /**
     * Occurrences per bean, keyed by the bean's equals and hashCode; updated in saveToMap under
     * the class lock.
     */
    public static ConcurrentHashMap<LearningBean, Integer> repMapCount = new ConcurrentHashMap<>( 65536, 0.75f, 1 );
    /**
     * Index given to each bean on first sight; saveToMap never changes it for that bean
     * afterwards.
     */
    public static ConcurrentHashMap<LearningBean, Long> repMapIndex = new ConcurrentHashMap<>( 65536, 0.75f, 1 );
    /**
     * Last index handed out; the first bean seen gets 1.
     */
    protected static long seq = 0;
    protected static RepDaoThread rpThread = null;


    // METHODs ======================================================================================================>
    public List<Long> saveRepObjects( List<LearningBean> beans ) throws SQLException {
        List<Long> result = saveToMap( beans );
        synchronized (RepDao.class) { rpThread = startupDaemon(); }
        return result;
    }

    /**
     * Locked on the class so seq and both maps change together. With empty maps and beans A, B, A:
     * A gets index 1, B gets 2, and the second A reuses 1, so the result is [1, 2, 1] and A's
     * count is 2.
     */
    private synchronized static List<Long> saveToMap( List<LearningBean> beans ) throws SQLException {
        List<Long> result = new ArrayList<Long>();
        int count = 0;
        for ( LearningBean k : beans ) {
            if ( repMapCount.containsKey( k ) ) {
                count = repMapCount.get( k ) + 1;
                repMapCount.replace( k, count );
            } else {
                count = 1;
                repMapIndex.put( k, ++seq );
                repMapCount.put( k, count );
            }
            result.add( repMapIndex.get( k ) );
        }
        return result;
    }

    public synchronized static RepDaoThread giveupDaemon() {
        RepDaoThread result = rpThread;
        rpThread = null;
        return result;
    }

    /**
     * Creates and starts the daemon only when none is set; giveupDaemon clears it so a later save
     * starts a new one.
     */
    private synchronized static RepDaoThread startupDaemon() {
        if ( rpThread == null ) {
            rpThread = new RepDaoThread();
            rpThread.setDaemon( true );
            rpThread.start();
        }
        return rpThread;
    }

    // down to db =======>
    public List<Long> save2DB( List<Long> indexList, List<LearningBean> beans, List<Integer> countList ) throws SQLException {
        List<Long> result = new ArrayList<Long>();
        int totalCount = indexList.size();
        long[] myMark = new long[totalCount];
        IConn conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql1 = "select tid from " + REP_TEMP_Table_Name + " where rep_object=?";
        String sql2 = "insert into " + REP_TEMP_Table_Name + "(tid, rep_object, description, count) values(?,?,?,?)";
        String sql3 = "update " + REP_TEMP_Table_Name + " set count=? where tid=?";
        try {
            conn = new Conn( connName );
            ps = conn.prepareStatement( sql1 );
            for ( int i = 0; i < totalCount; i++ ) {
                LearningBean k = beans.get( i );
                // Rows are matched by the bean's string form, which also fills rep_object and
                // description on insert.
                ps.setString( 1, k + "" );
                rs = ps.executeQuery();
                long tid = -1;
                while ( rs.next() ) {
                    tid = rs.getLong( "tid" );
                }
                myMark[i] = tid;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new SQLException( e );
        } finally {
            if ( rs != null ) rs.close();
            if ( ps != null ) ps.close();
            if ( conn != null ) conn.close();
        }
        try {
            conn = new Conn( connName );
            ps = conn.prepareStatement( sql3 );
            for ( int i = 0; i < totalCount; i++ ) {
                long tid = myMark[i];
                if ( tid > 0 ) {
                    int count = countList.get( i );
                    ps.setInt( 1, count );
                    ps.setLong( 2, tid );
                    ps.executeUpdate();
                }
                // The statement is closed and prepared again after every row, found or not.
                ps.close();
                ps = conn.prepareStatement( sql3 );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new SQLException( e );
        } finally {
            if ( ps != null ) ps.close();
            if ( conn != null ) conn.close();
        }
        try {
            conn = new Conn( connName );
            ps = conn.prepareStatement( sql2 );
            for ( int i = 0; i < totalCount; i++ ) {
                long tid = myMark[i];
                if ( tid < 0 ) {
                    int count = countList.get( i );
                    long index = indexList.get( i );
                    LearningBean k = beans.get( i );
                    // tid is taken from the in-memory index, so the stored row's tid equals the
                    // index saveRepObjects returned.
                    ps.setLong( 1, index );
                    ps.setString( 2, k + "" );
                    ps.setString( 3, k + "" );
                    ps.setInt( 4, count );
                    ps.executeUpdate();
                    tid = index;
                }
                myMark[i] = tid;
                ps.close();
                ps = conn.prepareStatement( sql2 );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new SQLException( e );
        } finally {
            if ( ps != null ) ps.close();
            if ( conn != null ) conn.close();
        }
        for ( int i = 0; i < totalCount; i++ ) {
            result.add( myMark[i] );
        }
        return result;
    }

    // interface methods ===>
    public static HashCacheDaoThread giveupDaemon_2() {
        return giveupDaemon();
    }

}
