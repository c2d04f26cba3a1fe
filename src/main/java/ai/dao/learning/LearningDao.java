/*
 * Persists text items as rows of ai_learning_node, whose count grows by a weight factor, and
 * directed links between two node ids as rows of ai_learning_aspect, whose weights grow the same
 * way. saveObject picks a write path by mode. It can insert if absent and then update the count,
 * do the same while returning the node id, try a plain insert with an update on failure, or add to
 * the static shuffledMap. The map path starts a KeywordsDaoThread daemon and moves the map onto
 * toStoreMapList once it grows large. The per-call paths share one connection per instance through
 * resetConn and hold the instance lock while using it, while saveToDB and extractFrequencies open
 * their own connections.
 */
package ai.dao.learning;

import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.asynchron.HashCacheDao;
import ai.dao.asynchron.HashCacheDaoThread;
import ai.dao.keywords.KeywordsDaoThread;
import ai.keywords.KeywordsUtil;
import ai.utils.ShuffleUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LearningDao extends HashCacheDao {

    // FIELDs =======================================================================================================>
    protected static final String Object_Table_Name = "ai_learning_node";
    protected static final String Link_Table_Name = "ai_learning_aspect";

    /**
     * Mode values for saveObject; any other value, LINK_OBJECT_ASYN_SAVE included, matches no
     * branch there, so the call writes nothing and returns 0.
     */
    public static final int PURE_OBJECT_SYN_SAVE = 1;
    public static final int LINK_OBJECT_SYN_SAVE = 2;
    public static final int PURE_OBJECT_ASYN_SAVE = 3;
    public static final int LINK_OBJECT_ASYN_SAVE = 4;
    public static final int PURE_OBJECT_MAP_SAVE = 5;

    // 13.631488M
    protected static final int NUM_GRANULARITY = 13;
    /**
     * Number of calls one shared connection serves in resetConn, and of rows per connection in
     * saveToDB's update and insert passes, before the connection is closed and reopened.
     */
    protected static final int NUM_LOOP_MAX = 1024;
    protected static final int CONCURRENCY_LEVEL = 1;
    /**
     * Initial capacity of every shuffledMap created here, used with load factor 0.8 and
     * concurrency level 1.
     */
    protected static final int INN_MAP_MAX = 13631488;

    // init==>
    protected static final String connName = AiGlobalDB.defaultDB;
    protected static final boolean dbBySelf = false;
    /**
     * The single keyword daemon set by startupDaemon; null until the first map save and again
     * after giveupDaemon hands it off.
     */
    protected static KeywordsDaoThread ldThread = null;

    // dump ==>
    public static ConcurrentHashMap<String, Double> shuffledMap = new ConcurrentHashMap<String, Double>(INN_MAP_MAX, 0.8f, CONCURRENCY_LEVEL);
    /**
     * Full maps queued by dumpMapToList, in the order they were dumped.
     */
    public static LinkedList<ConcurrentHashMap<String, Double>> toStoreMapList = new LinkedList<ConcurrentHashMap<String, Double>>();

    // utils add ====>
    protected int count = 0;
    /**
     * Connection shared by the per-call writes of this instance; resetConn opens it lazily and
     * recycles it, and finalize closes it.
     */
    protected IConn insConn = null;
    protected PreparedStatement insPs = null;
    /**
     * Inserts the name only when no row with that name exists, so a repeated name inserts nothing
     * and yields no generated key; describ repeats the name.
     */
    String insSql = "insert into ai_learning_node(name, describ, dimension) select ?,?,? from dual where not exists (select node_id from ai_learning_node where name=?)";

    @Override
    protected void finalize() throws Throwable {
        try {
            if ( insPs != null ) {
                insPs.close();
                insPs = null;
            }
            if ( insConn != null ) {
                insConn.close();
                insConn = null;
            }
            count = 0;
        } catch ( Throwable t ) {
            throw t;
        } finally {
            super.finalize();
        }
    }

    // METHODs ======================================================================================================>
    public long saveObject( Object object, double factor, int mode ) throws SQLException {
        long result = -1;
        long tid = -1;
        String words = object == null ? null : object + "";
        IConn conn = null;
        // Text comes from the object's string form; text that is empty or contains a bracketed
        // number, e.g. "item[3]", is skipped with result 0.
        if ( words == null || words.equals("") || words.matches("^.*\\[\\d+\\].*") ) result = 0;
        else {
            result = 0;
            if ( mode == PURE_OBJECT_SYN_SAVE ) {
                synchronized (this) {
                    conn = resetConn();
                    // The insert sets no count, so the following update is what adds factor, to a
                    // new row and an existing one alike.
                    result = insertObjectSyn( conn, words );
                    updateObject( conn, words, factor );
                }
            } else if ( mode == LINK_OBJECT_SYN_SAVE ) {
                synchronized (this) {
                    conn = resetConn();
                    // A repeated name inserts nothing and returns -1, so the id is looked up
                    // instead; the count is raised only once a positive id is known.
                    tid = insertObjectSyn( conn, words );
                    if ( tid <= 0 )
                        tid = findObject( conn, words );

                    if ( tid > 0 )
                        updateObject( conn, words, factor );
                }
                result = tid;
            } else if ( mode == PURE_OBJECT_ASYN_SAVE ) {
                synchronized (this) {
                    conn = resetConn();
                    // A failed plain insert is treated as the row already existing: factor is
                    // added to it by name and result stays 0.
                    try {
                        result = insertObjectAsyn( conn, words, factor );
                    } catch ( SQLException e ) {
                        updateObject( conn, words, factor );
                    }
                }
            } else if ( mode == PURE_OBJECT_MAP_SAVE ) {
                saveToMap( words, factor );
                // Ensures the keyword daemon runs; startupDaemon returns the existing thread when
                // one is set.
                synchronized (LearningDao.class) { ldThread = startupDaemon(); }
                // dump once the map reaches three quarters of its initial capacity
                if ( LearningDao.shuffledMap.size() > 10223616 ) {
                    // dumpMapToList already installs the new empty map and returns it, so this
                    // assignment stores the same reference.
                    LearningDao.shuffledMap = dumpMapToList();
                }
            }
        }
        return result;
    }

    /**
     * Returns 0 when either id is not positive, the new edge id when the edge is created, or -1
     * when it already existed; with positive ids factor is then added to both weights of the
     * matching edge.
     */
    public long saveLink( long parent, long child, int direction, double factor ) throws SQLException {
        long result = -1;
        IConn conn = null;
        if ( parent <= 0 || child <= 0 ) result = 0;
        else {
            synchronized (this) {
                conn = resetConn();
                result = insertLink( conn, parent, child, direction );
                updateLink( conn, direction, parent, child, factor );
            }
        }
        return result;
    }

    /**
     * Prepares insSql again on the given connection for each call, closing the previous statement,
     * and keeps it in insPs so resetConn and finalize can close it. Returns the generated node id,
     * or -1 when the name already existed and nothing was inserted.
     */
    private long insertObjectSyn( IConn conn, String name ) throws SQLException {
        long result = -1;
        // Dimension comes from ShuffleUtil here, while insertObjectAsyn counts words itself.
        int dimension = ShuffleUtil.getDimension( name );
        if ( insPs != null ) insPs.close();
        insPs = conn.prepareStatement( insSql, Statement.RETURN_GENERATED_KEYS );
        ResultSet rs = null;
        try {
            insPs.setString( 1, name );
            insPs.setString( 2, name );
            insPs.setInt( 3, dimension );
            insPs.setString( 4, name );
            insPs.executeUpdate();
            rs = insPs.getGeneratedKeys();
            while ( rs.next() ) {
                result = rs.getLong( 1 );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new SQLException( e );
        } finally {
            if ( rs != null ) rs.close();
        }
        return result;
    }

    /**
     * Plain insert with count set to factor; unlike insertObjectSyn it does not check for an
     * existing name, so the caller's catch decides what a failure means, and it prints no trace
     * before rethrowing.
     */
    private long insertObjectAsyn( IConn conn, String name, double factor ) throws SQLException {
        long result = -1;
        // Dimension is the word count after parentheses become spaces: "(big red) car" becomes "
        // big red  car", then " big red car", trimmed to "big red car", giving 3; text of only
        // parentheses gives 1, since splitting an empty string yields one element.
        int dimension = name.replaceAll( "[\\(\\)]", " " ).replaceAll( "\\s{2,}", " " ).trim().split( " " ).length;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = "insert into " + Object_Table_Name + "(name, describ, count, dimension) values(?,?,?,?)";
        try {
            ps = conn.prepareStatement( sql, Statement.RETURN_GENERATED_KEYS );
            ps.setString( 1, name );
            ps.setString( 2, name );
            ps.setDouble( 3, factor );
            ps.setInt( 4, dimension );
            ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            while ( rs.next() ) {
                result = rs.getLong( 1 );
            }
        } catch ( Exception e ) {
            throw new SQLException( e );
        } finally {
            if ( rs != null ) rs.close();
            if ( ps != null ) ps.close();
        }
        return result;
    }

    /**
     * Applies the same skip rule as saveObject, returning 0 for such names; otherwise returns the
     * node id, or -1 when absent, read over the shared connection under the instance lock.
     */
    public long findObject( String name ) throws SQLException {
        long result = -1;
        if ( name == null || name.equals("") || name.matches("^.*\\[\\d+\\].*") ) result = 0;
        else {
            IConn conn = null;
            synchronized (this) {
                conn = resetConn();
                result = findObject( conn, name );
            }
        }
        return result;
    }

    /**
     * When several rows share the name, the id of the last one read is returned.
     */
    private long findObject( IConn conn, String name ) throws SQLException {
        long result = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = "select node_id from " + Object_Table_Name + " where name=?";
        try {
            ps = conn.prepareStatement( sql );
            ps.setString( 1, name );
            rs = ps.executeQuery();
            while ( rs.next() ) {
                result = rs.getLong( "node_id" );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new SQLException( e );
        } finally {
            if ( rs != null ) rs.close();
            if ( ps != null ) ps.close();
        }
        return result;
    }

    /**
     * Adds factor to the count of every row with this name and returns how many rows changed, 0
     * when the name is absent.
     */
    private int updateObject( IConn conn, String name, double factor ) throws SQLException {
        int result = -1;
        PreparedStatement ps = null;
        String sql = "update " + Object_Table_Name + " set count=count+? where name=?";
        try {
            ps = conn.prepareStatement( sql );
            ps.setDouble( 1, factor );
            ps.setString( 2, name );
            result = ps.executeUpdate();
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new SQLException( e );
        } finally {
            if ( ps != null ) ps.close();
        }
        return result;
    }

    /**
     * Adds 1 to the count of each listed item, inserting it with count 1 when absent, and returns
     * node ids in input order, with -1 when an insert returns no key. Text comes from string
     * concatenation, so a null element is stored as "null", and no skip rule applies.
     */
    public List<Integer> saveObjects( List objectList ) throws SQLException {
        List<Integer> result = new ArrayList<Integer>();
        Object[] inputArray = objectList.toArray();
        String[] wordArray = new String[inputArray.length];
        for ( int k = 0; k < inputArray.length; k++ ) {
            wordArray[k] = inputArray[k] + "";
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql1 = "select node_id from " + Object_Table_Name + " where name=?";
        String sql2 = "insert into " + Object_Table_Name + "(name, describ, count) values(?,?,1)";
        String sql3 = "update " + Object_Table_Name + " set count=count+1 where node_id=?";
        // Called once to open or recycle insConn; the loop then uses the field directly for every
        // item, with no recycling inside the batch.
        synchronized (this) { resetConn(); }
        try {
            synchronized ( this ) {
                for ( String words : wordArray ) {
                    ps = insConn.prepareStatement( sql1 );
                    ps.setString( 1, words );
                    rs = ps.executeQuery();
                    int tid = -1;
                    // Only the first matching row is taken here, unlike findObject.
                    if ( rs.next() ) {
                        tid = rs.getInt( "node_id" );
                    }
                    rs.close();
                    ps.close();
                    if ( tid > 0 ) {
                        ps = insConn.prepareStatement( sql3 );
                        ps.setInt( 1, tid );
                        ps.executeUpdate();
                        result.add( tid );
                    } else {
                        ps = insConn.prepareStatement( sql2, Statement.RETURN_GENERATED_KEYS );
                        ps.setString( 1, words );
                        ps.setString( 2, words );
                        ps.executeUpdate();
                        rs = ps.getGeneratedKeys();
                        if ( rs.next() ) {
                            tid = rs.getInt( 1 );
                        }
                        result.add( tid );
                    }
                    rs.close();
                    ps.close();
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new SQLException( e );
        } finally {
            if ( rs != null ) rs.close();
            if ( ps != null ) ps.close();
        }
        return result;
    }

    /**
     * Inserts the edge only when no edge with the same direction, parent and child exists; returns
     * its generated id, or -1 when the edge was already there and nothing was inserted.
     */
    private long insertLink( IConn conn, long parent, long child, int direction ) throws SQLException {
        long result = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = "insert into " + Link_Table_Name + "(direction, parent_nid, child_nid) select ?,?,? from dual where not exists (select edge_id from " + Link_Table_Name + " where direction=? and parent_nid=? and child_nid=?)";
        try {
            ps = conn.prepareStatement( sql, Statement.RETURN_GENERATED_KEYS );
            ps.setInt( 1, direction );
            ps.setLong( 2, parent );
            ps.setLong( 3, child );
            ps.setInt( 4, direction );
            ps.setLong( 5, parent );
            ps.setLong( 6, child );

            ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            while ( rs.next() ) {
                result = rs.getInt( 1 );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new SQLException( e );
        } finally {
            if ( rs != null ) rs.close();
            if ( ps != null ) ps.close();
        }
        return result;
    }

    /**
     * Returns the id of the last edge read that matches parent, child and direction, or -1 when
     * none does.
     */
    private long findLink( IConn conn, long parent, long child, int direction ) throws SQLException {
        long result = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = "select edge_id from " + Link_Table_Name + " where parent_nid=? and child_nid=? and direction=?";
        try {
            ps = conn.prepareStatement( sql );
            ps.setLong( 1, parent );
            ps.setLong( 2, child );
            ps.setInt( 3, direction );
            rs = ps.executeQuery();
            while ( rs.next() ) {
                result = rs.getLong( "edge_id" );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new SQLException( e );
        } finally {
            if ( rs != null ) rs.close();
            if ( ps != null ) ps.close();
        }
        return result;
    }

    private int updateLink( IConn conn, int direction, long parent, long child, double factor ) throws SQLException {
        int result = -1;
        PreparedStatement ps = null;
        // The same factor is added to both the parent and the child weight of the edge.
        String sql = "update " + Link_Table_Name + " set parent_weight=parent_weight+?, child_weight=child_weight+? where direction=? and parent_nid=? and child_nid=?";
        try {
            ps = conn.prepareStatement( sql );
            ps.setDouble( 1, factor );
            ps.setDouble( 2, factor );
            ps.setInt( 3, direction );
            ps.setLong( 4, parent );
            ps.setLong( 5, child );
            result = ps.executeUpdate();
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new SQLException( e );
        } finally {
            if ( ps != null ) ps.close();
        }
        return result;
    }

    /**
     * Opens insConn on first use; each later call counts one use and on the 1024th opens a fresh
     * connection, so each connection serves 1024 calls: the opening call plus 1023 more. Callers
     * hold the instance lock, since count, insConn and insPs are plain fields.
     */
    private IConn resetConn() throws SQLException {
        if ( insConn == null ) {
            insConn = new Conn( connName );
            insPs = null;
            count = 0;
        } else if ( ++count >= NUM_LOOP_MAX ) {
            // insPs belongs to the old connection, so it is closed before that connection is.
            if ( insPs != null ) {
                insPs.close();
                insPs = null;
            }
            insConn.close();
            insConn = new Conn( connName );
            count = 0;
        }
        return insConn;
    }

    // UTILS ===>
    public synchronized static ConcurrentHashMap<String, Double> dumpMapToList() {
        ConcurrentHashMap<String, Double> result = shuffledMap;
        if ( shuffledMap != null && shuffledMap.size() > 0 ) {
            toStoreMapList.addLast( shuffledMap );
            shuffledMap = new ConcurrentHashMap<>( INN_MAP_MAX, 0.8f, CONCURRENCY_LEVEL );
            result = shuffledMap;
        }
        return result;
    }

    public synchronized static int getMapSize() {
        return shuffledMap.size();
    }

    /**
     * Adds factor to the text's running total, e.g. a stored 2.0 plus 0.5 becomes 2.5. It passes
     * the new total to KeywordsUtil.saveKeyToMap when it exceeds the threshold for the text's
     * dimension. Being locked on the class like dumpMapToList, it never writes while the map is
     * being swapped; it returns the map written to.
     */
    private synchronized static ConcurrentHashMap<String, Double> saveToMap( String words, double factor ) {
        ConcurrentHashMap<String, Double> result = shuffledMap;
        if ( shuffledMap.containsKey( words ) ) {
            factor += shuffledMap.get( words );
            shuffledMap.replace( words, factor );
        } else shuffledMap.put( words, factor );
        int dimension = ShuffleUtil.getDimension( words );
        if ( factor > KeywordsUtil.getThreshHold( dimension ) ) {
            KeywordsUtil.saveKeyToMap( words, factor, dimension );
        }
        return result;
    }

    /**
     * Uses its own connection, closed before returning, rather than insConn, so it needs no
     * instance lock. Returns name-to-count for rows of the given dimension with count at or above
     * threshold; the result is a HashMap, so the query's descending order is not kept.
     */
    public Map<String, Double> extractFrequencies( double threshold, int dimension ) throws SQLException {
        Map<String, Double> result = new HashMap<String, Double>();
        IConn conn = new Conn( connName );
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = "select name, count from " + Object_Table_Name + " where count>=? and dimension=? order by count desc";
        try {
            ps = conn.prepareStatement( sql );
            ps.setDouble( 1, threshold );
            ps.setInt( 2, dimension );
            rs = ps.executeQuery();
            while ( rs.next() ) {
                result.put( rs.getString( "name" ), rs.getDouble( "count" ) );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new SQLException( e );
        } finally {
            if ( rs != null ) rs.close();
            if ( ps != null ) ps.close();
            if ( conn != null ) conn.close();
        }
        return result;
    }

    /**
     * Hands the daemon reference to the caller and clears it, so the next map save starts a new
     * thread; returns null when none is set.
     */
    public synchronized static KeywordsDaoThread giveupDaemon() {
        KeywordsDaoThread result = ldThread;
        ldThread = null;
        return result;
    }

    /**
     * Creates and starts the daemon only when none is set; as a daemon thread it does not keep the
     * JVM alive.
     */
    private synchronized static KeywordsDaoThread startupDaemon() {
        if ( ldThread == null ) {
            ldThread = new KeywordsDaoThread();
            ldThread.setDaemon( true );
            ldThread.start();
        }
        return ldThread;
    }

    // down to db ==>
    public List<Long> saveToDB( List<String> strList, List<Double> factorList ) throws SQLException {
        List<Long> result = new ArrayList<Long>();
        int myCount = 0;
        int totalCount = strList.size();
        long[] myMark = new long[totalCount];
        IConn conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql1 = "select node_id from " + Object_Table_Name + " where name=?";
        String sql2 = "insert into " + Object_Table_Name + "(name, describ, dimension, count) values(?,?,?,?)";
        String sql3 = "update " + Object_Table_Name + " set count=count+? where node_id=?";
        String sql4 = "update " + Object_Table_Name + " set count=count+? where name=?";
        try {
            conn = new Conn( connName );
            ps = conn.prepareStatement( sql1 );
            for ( int i = 0; i < totalCount; i++ ) {
                String words = strList.get( i );
                ps.setString( 1, words );
                rs = ps.executeQuery();
                long nid = -1L;
                while ( rs.next() ) {
                    nid = rs.getLong( "node_id" );
                }
                // -1 marks a name not yet in the table; otherwise this is the id of the last
                // matching row.
                myMark[i] = nid;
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
                long nid = myMark[i];
                if ( nid > 0 ) {
                    double factor = factorList.get( i );
                    ps.setDouble( 1, factor );
                    ps.setLong( 2, nid );
                    ps.executeUpdate();
                }
                // myCount counts every row, updated or not, and the connection is reopened after
                // each 1024; it is not reset between passes, so the insert pass continues the same
                // tally.
                if ( ++myCount >= NUM_LOOP_MAX ) {
                    if ( ps != null ) ps.close();
                    if ( conn != null ) conn.close();
                    conn = new Conn( connName );
                    ps = conn.prepareStatement( sql3 );
                    myCount = 0;
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new SQLException( e );
        } finally {
            if ( ps != null ) ps.close();
            if ( conn != null ) conn.close();
        }
        List<String> bakStrList = new ArrayList<String>();
        List<Double> bakFtrList = new ArrayList<Double>();
        boolean toBeContinue = true;
        int pos = 0;
        // Each pass resumes at pos; an exception ends the pass, and finally moves pos past the
        // failing row, so the next pass starts one row later on a new connection.
        while ( toBeContinue ) {
            toBeContinue = false;
            String words = "";
            double factor = 1.0;
            try {
                conn = new Conn( connName );
                ps = conn.prepareStatement( sql2, Statement.RETURN_GENERATED_KEYS );
                for ( int i = pos; i < totalCount; i++ ) {
                    // pos tracks the row being handled so the catch block knows which row failed.
                    pos = i;
                    long nid = myMark[i];
                    if ( nid < 0 ) {
                        factor = factorList.get( i );
                        words = strList.get( i );
                        int dimension = ShuffleUtil.getDimension( words );
                        ps.setString( 1, words );
                        ps.setString( 2, words );
                        ps.setInt( 3, dimension );
                        ps.setDouble( 4, factor );
                        ps.executeUpdate();
                        rs = ps.getGeneratedKeys();
                        while ( rs.next() ) {
                            nid = rs.getLong( 1 );
                        }
                    }
                    // Stored only after the insert succeeds, so a failing row keeps its negative
                    // mark.
                    myMark[i] = nid;
                    if ( ++myCount >= NUM_LOOP_MAX ) {
                        if ( rs != null ) rs.close();
                        if ( ps != null ) ps.close();
                        if ( conn != null ) conn.close();
                        conn = new Conn( connName );
                        ps = conn.prepareStatement( sql2, Statement.RETURN_GENERATED_KEYS );
                        myCount = 0;
                    }
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                // words and factor still hold the failing row's values when its mark is negative;
                // a failure after the row's mark was set, such as during the reconnect, backs
                // nothing up.
                if ( pos < totalCount && myMark[pos] < 0 ) {
                    bakStrList.add( words );
                    bakFtrList.add( factor );
                }
                System.out.println( "Pos: ----" + pos );
                toBeContinue = true;
            } finally {
                pos++;
                if ( rs != null ) rs.close();
                if ( ps != null ) ps.close();
                if ( conn != null ) conn.close();
            }
        }
        // Factors of rows whose insert failed are added by name to any row with that name now
        // present; a name still absent changes nothing.
        try {
            conn = new Conn( connName );
            ps = conn.prepareStatement( sql4 );
            for ( int i = 0; i < bakStrList.size(); i++ ) {
                String sndWords = bakStrList.get( i );
                double sndFactor = bakFtrList.get( i );
                ps.setDouble( 1, sndFactor );
                ps.setString( 2, sndWords );
                ps.executeUpdate();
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
