/*
 * Runs each edge-weight producer through a DataPoolThreadPool that feeds an
 * EdgeWeightAdjustmentConsumer, then checks the rows left in ai_store_edge. Each test owns a block
 * of 100 uids (9100, 9200 or 9300). sql clears and seeds that block before the run, and edges
 * reads it back sorted by parent and child. The handler that start installs collects errors from
 * either side into one list. shutdown stops the pool and then asserts that the list is empty, so
 * an exception inside the pool still fails the test.
 */
package ai.learning.parallel;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.store.EdgeRepository;
import ai.dao.store.NodeRepository;
import ai.edge.impl.EdgeData;
import ai.edge.impl.EdgeDirection;
import ai.index.unindex.impl.UniHash;
import ai.learning.AiGlobalLrn;
import ai.mr.pipeline.Consumer;
import ai.mr.pipeline.DataPoolThreadPool;
import ai.mr.pipeline.Producer;
import ai.mr.pipeline.ProducerConsumerErrorHandler;
import org.junit.Test;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EdgeWeightPipelineTest {

	/**
	 * The pool calls the handler, possibly from its own threads, so the list is wrapped as
	 * synchronized to take concurrent adds.
	 */
	private final List<Exception> errors = Collections.synchronizedList(new ArrayList<Exception>());
	private final EdgeRepository repo = new EdgeRepository();

	// clears the vertices, groups and edges of the uids from..from+99, then runs the statements
	static void sql(int from, String... stmts) throws Exception {
		try (IConn conn = new Conn()) {
			// "between" is inclusive: from 9100 this covers the 100 uids 9100 to 9199.
			String range = " between " + from + " and " + (from + 99);
			conn.prepareStatement("delete from ai_store_vertex where uid" + range).executeUpdate();
			conn.prepareStatement("delete from ai_store_group where gid" + range).executeUpdate();
			// Edges are cleared by their parent only, so an edge whose parent lies outside the
			// block is kept.
			conn.prepareStatement("delete from ai_store_edge where parent_uid" + range).executeUpdate();
			for (String s : stmts)
				conn.prepareStatement(s).executeUpdate();
		}
	}

	/**
	 * Formats each edge as "store parent>child parentWeight/childWeight", ordered by parent and
	 * then child, and returns the list's toString, for example "[s 9301>9302 2.0/2.0]".
	 */
	static String edges(int from) throws Exception {
		List<String> result = new ArrayList<>();
		try (IConn conn = new Conn(); ResultSet rs = conn.prepareStatement("select store, parent_uid, child_uid, parent_weight, child_weight"
				+ " from ai_store_edge where parent_uid between " + from + " and " + (from + 99) + " order by parent_uid, child_uid").executeQuery()) {
			while (rs.next())
				result.add(rs.getString(1) + " " + rs.getInt(2) + ">" + rs.getInt(3) + " " + rs.getDouble(4) + "/" + rs.getDouble(5));
		}
		return result.toString();
	}

	// the runner with the library's weights for edges
	private <T> DataPoolThreadPool<T> start(Producer<T> producer, Consumer<T> consumer) {
		DataPoolThreadPool<T> pool = new DataPoolThreadPool<T>(producer, consumer, new ProducerConsumerErrorHandler() {
			public void handle(Exception e) {
				errors.add(e);
			}
		}, AiGlobalLrn.AUTO_EDGE_PRODUCER_WEIGHT, AiGlobalLrn.AUTO_EDGE_CONSUMER_WEIGHT, 16);
		pool.start();
		return pool;
	}

	private void shutdown(DataPoolThreadPool<?> pool) throws Exception {
		pool.shutdown();
		// errors.toString() is the failure message, so the collected exceptions show when the list
		// is not empty.
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void everySubmittedPairBecomesOneCandidateEdge() throws Exception {
		sql(9100, "insert into ai_store_vertex(uid, description) values(9101,'abc'),(9102,'ab'),(9103,'a'),(9104,'abcd')");
		AddOrIncrementCandidateProducer producer = new AddOrIncrementCandidateProducer(new NodeRepository(), repo);
		DataPoolThreadPool<Integer> pool = start(producer, new EdgeWeightAdjustmentConsumer(repo));
		// the shorter description becomes the parent; the pair given three times is added once, then raised twice
		producer.submit(9101, 9102);
		producer.submit(9101, 9102);
		producer.submit(9102, 9101);
		producer.submit(9101, 9103);
		producer.submit(9104, 9101);
		producer.submit(9103, 9104);
		producer.submit(9102, 9104);
		producer.submit(9103, 9102);
		shutdown(pool);
		// Six distinct pairs give six rows. The pair given three times reads 3.0/3.0, one add plus
		// two raises, and every other pair reads 1.0/1.0.
		assertEquals("[candidates 9101>9104 1.0/1.0, candidates 9102>9101 3.0/3.0, candidates 9102>9104 1.0/1.0,"
				+ " candidates 9103>9101 1.0/1.0, candidates 9103>9102 1.0/1.0, candidates 9103>9104 1.0/1.0]", edges(9100));
	}

	@Test
	public void hybridEdgesToMembersAndNeighbourMembersAreIncremented() throws Exception {
		// 9201 joins the hybrid 9204, which joins 9299, a uid without vertex
		sql(9200, "insert into ai_store_vertex(uid, description, hybrid, gid) values(9201,'ab',1,9201),(9204,'cd',1,9204),(9202,'a',0,null)",
				"insert into ai_store_group(gid, uid) values(9201,9202),(9201,9203),(9204,9205)",
				"insert into ai_store_edge(store, parent_uid, child_uid, direction) values('s',9201,9202,0),('s',9201,9203,0),('s',9201,9205,0),('s',9204,9205,0)",
				"replace into ai_index_hash(uid, long_encoding, short_encoding) values(9201,'(9204)','(9204)'),(9204,'(9299)','(9299)')");
		HybridWeightAdjustmentProducer producer = new HybridWeightAdjustmentProducer(new NodeRepository(), repo, new UniHash());
		DataPoolThreadPool<Integer> pool = start(producer, new EdgeWeightAdjustmentConsumer(repo));
		// The edges were inserted without weights. After the run, 9201>9202, 9201>9203 and
		// 9204>9205 are expected at 1.0, while 9201>9205 stays at 0.0.
		producer.submit(9201);
		producer.submit(9202);
		shutdown(pool);
		assertEquals("[s 9201>9202 1.0/1.0, s 9201>9203 1.0/1.0, s 9201>9205 0.0/0.0, s 9204>9205 1.0/1.0]", edges(9200));
	}

	@Test
	public void plainEdgeWeightsAreIncrementedPerSubmittedEid() throws Exception {
		sql(9300);
		// The eid from addEdge is the item this producer takes, so submitting it twice brings both
		// weights to 2.0.
		int eid = repo.addEdge("s", new EdgeData(-1, 9301, 9302, EdgeDirection.PARENT_TO_CHILD));
		PlainEdgeWeightProducer producer = new PlainEdgeWeightProducer();
		DataPoolThreadPool<Integer> pool = start(producer, new EdgeWeightAdjustmentConsumer(repo));
		producer.submit(eid);
		producer.submit(eid);
		shutdown(pool);
		assertEquals("[s 9301>9302 2.0/2.0]", edges(9300));
	}
}
