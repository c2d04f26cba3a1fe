/*
 * Turns each pair of dictionary ids and their id-to-node weight table into structure frequency
 * counts in the database. The dids are expanded to node uids, and the factor patterns stored for
 * that uid count are loaded. Each pattern has the uids substituted into it, and its factor is
 * added to two buffers, one keyed by encoding string and one keyed by node list. When the encoding
 * buffer grows past TEMP_STRUCT_FREQUENCY_BATCH_SIZE, its encodings are resolved to ids, the node
 * counts are written, and the work is committed. The remainder is written at the end together with
 * per-span word entries for both the did and the uid sequences. All writes go through one
 * manual-commit connection, with retries for restartable transactions and for closed connections.
 */
package ai.learning.parallel;

import ai.bean.joins.FactorBean;
import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.asynchron.IndexedFrequencyTable;
import ai.dao.asynchron.StructNodeFreqTable;
import ai.dao.asynchron.StructWordProbTable;
import ai.dao.joins.FactorsDao;
import ai.index.BaseIndex;
import ai.keywords.SubstitutionUtil;
import ai.learn.struct.EncodingTreeUtil;
import ai.learn.struct.StructEncodingTree;
import ai.learning.AiGlobalLrn;
import ai.mr.pipeline.Consumer;
import ai.utils.joins.StructureUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class StructuredNodesetExtractionConsumer implements Consumer<Pair<Collection<Integer>,Map<Integer,Map<Integer,Double>>>> {

	private IndexedFrequencyTable<Double> freqTable;
	private StructWordProbTable wordTable;
	private StructNodeFreqTable nodeTable;
	private FactorsDao dao;
	
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
	
	protected String dbFreq = AiGlobalDB.temporaryDB;
	protected String dbData = AiGlobalDB.defaultDB;
	
	static
	{
		if (AiGlobalLrn._DEBUG_LEVEL >= 5)
			_DEBUG_5 = true;
		
		if (AiGlobalLrn._DEBUG_LEVEL >= 4)
			_DEBUG_4 = true;
		
		if (AiGlobalLrn._DEBUG_LEVEL >= 3)
			_DEBUG_3 = true;
		
		if (AiGlobalLrn._DEBUG_LEVEL >= 2)
			_DEBUG_2 = true;
		
		if (AiGlobalLrn._DEBUG_LEVEL >= 1)
			_DEBUG_1 = true;
	}
	
	
	
	public StructuredNodesetExtractionConsumer(IndexedFrequencyTable<Double> freqTable, StructWordProbTable wordTable, StructNodeFreqTable nodeTable, FactorsDao dao)
	{
		this.freqTable = freqTable;
		this.wordTable = wordTable;
		this.dao = dao;
		this.nodeTable = nodeTable;
	}
	
	public void init() {}

	@Override
	public void consume(Pair<Collection<Integer>, Map<Integer, Map<Integer, Double>>> p)
			throws Exception {
		
		// The buffers live only for one consume() call: freqBuffer sums factors per encoding,
		// nodeBuffer sums them per node list, and registeredWords gathers node lists that resolved
		// to an id.
		Map<String,Double> freqBuffer = new HashMap<String, Double>();
		Map<List<Integer>,Double> nodeBuffer = new HashMap<List<Integer>, Double>();
		Collection<Pair<List<Integer>,Long>> registeredWords = new HashSet<Pair<List<Integer>,Long>>();
		
		
		IConn conn = null;
		IConn aiConn = null;
		// The dids are copied into a List so that the spans from generatePossibleWords can be cut
		// out with subList by position.
		List<Integer> dids = new ArrayList<Integer>(p.getKey());
		try
		{
			conn = new Conn(this.dbFreq);
			aiConn = new Conn(this.dbData);
			// Only conn runs in a manual transaction; aiConn is used just to read the factor
			// patterns.
			conn.setAutoCommit(false);
			
			// One did can expand to several uids, or to a single UID_NONE entry, so uids can be
			// longer than dids.
			List<Integer> uids = convert2Uids(dids, p.getValue());
			List<String> uidString = SubstitutionUtil.uidToString(uids);
			if (uidString.size() > AiGlobalLrn.PILE_STRUCTS_MAX_DIMENSION)
				return;
			Map<List<Integer>,Collection<Pair<Integer,Integer>>> possibleWords = StructureUtil.generatePossibleWords(dids,p.getValue());
			
			
			List<FactorBean> factors = dao.getFactorBeans(uidString.size(),aiConn);
			for (FactorBean f : factors)
			{
				// For each factor pattern substitute with uidString
				String result = f.getPattern();
				if (_DEBUG_5)
					System.out.println("[DEBUG-5] 1@consume()--resultPattern from DB : " + result);
				result = SubstitutionUtil.substituteStruct(uidString,result);
				if (_DEBUG_5)
				{
					System.out.println("[DEBUG-5] 2@consume()--result after Substitute : " + result);
					StructEncodingTree encodingTree = EncodingTreeUtil.parseStructTree(result);
					System.out.println("[DEBUG-5] 3@consume()--encodingTree as parseStructTree : " + encodingTree);
				}
				// The check runs before the current pattern is added, so the buffer is flushed
				// once it holds more than TEMP_STRUCT_FREQUENCY_BATCH_SIZE entries, that is, at
				// batch size + 1.
				if (freqBuffer.size() > AiGlobalLrn.TEMP_STRUCT_FREQUENCY_BATCH_SIZE)
				{
					try {
						Map<String, Long> idx = syncFreqTable(freqBuffer,conn);
						registeredWords.addAll(transform(idx,possibleWords));
						nodeTable.incrementTable(nodeBuffer, conn);
						nodeBuffer.clear();
						freqBuffer.clear();
						conn.commit();
					} catch (SQLException e) {
						// The batch is rolled back and the exception is rethrown to the outer
						// handler; the buffers are not cleared in this case.
						conn.rollback();
						throw e;
					}
				}
				
				List<Integer> nodes = EncodingTreeUtil.encoding2NodeList(result);
				increment(freqBuffer,result,f.getFactor());
				incrementNodes(nodeBuffer,nodes,f.getFactor());
			}
			
			// The final flush covers whatever the batch flushes left in the buffers, even if no
			// batch flush happened.
			try {
				Map<String, Long> idx = syncFreqTable(freqBuffer,conn);
				registeredWords.addAll(transform(idx,possibleWords));
				
				Map<Pair<String,Long>,Double> wordFreqs = syncWords(dids,possibleWords,registeredWords);
				Map<Pair<String,Long>,Double> nodeFreqs = syncWords(uids,possibleWords,registeredWords);
				
				nodeTable.incrementTable(nodeBuffer, conn);
				wordTable.update(wordFreqs,conn);
				wordTable.update(nodeFreqs,conn);
				conn.commit();
				
			} catch (SQLException e) {
				// The loop only runs while the message contains "try restarting transaction"; any
				// other message leaves error unchanged, and the exception is rethrown below. Each
				// retry sleeps, rolls back and redoes the whole final write from the buffers. A
				// later failure with a different message also ends the loop, and after
				// POOL_RETRY_TIME retries error becomes "failure".
				int retry = 0;
				String error = e.getMessage();
				while (error.contains("try restarting transaction"))
				{
					if (retry++ >= AiGlobalDB.POOL_RETRY_TIME)
					{
						error = "failure";
						break;
					}
					
					try {
						TimeUnit.SECONDS.sleep(AiGlobalDB.POOL_RETRY_INTERVAL);
						System.out.println(String.format("SQL Failure: %s, retrying in %d seconds", e.getMessage(), AiGlobalDB.POOL_RETRY_INTERVAL));
						conn.rollback();
						registeredWords.addAll(transform(syncFreqTable(freqBuffer,conn),possibleWords));
						nodeTable.incrementTable(nodeBuffer, conn);
						wordTable.update(syncWords(dids,possibleWords,registeredWords),conn);
						wordTable.update(syncWords(uids,possibleWords,registeredWords),conn);
						conn.commit();
						error = "successful";
						break;
					} catch (InterruptedException ie) {
						error = "interrupted";
						break;
					} catch (SQLException se) {
						error = se.getMessage();
					}					
				}
				
				if (!error.equals("successful"))
				{
					// This new SQLException is thrown inside the outer try, so it also passes
					// through the outer catch below.
					throw new SQLException(error);
				}
			}
			
			
		}catch (SQLException e) {
			// A "Connection is closed" message leads to a sleep and conn.reset(). Otherwise the
			// handler tries a rollback and leaves the loop once the rollback succeeds; a failed
			// rollback replaces error with its message, and the loop runs again, up to
			// POOL_RETRY_TIME times.
			int retry = 0;
			String error = e.getMessage();
			while (true)
			{
				if (retry++ >= AiGlobalDB.POOL_RETRY_TIME)
				{
					error = "failure";
					break;
				}
				
				if (error.contains("Connection is closed")){
					try {
						TimeUnit.SECONDS.sleep(AiGlobalDB.POOL_RETRY_INTERVAL);
						System.out.println(String.format("SQL Failure: %s, retrying in %d seconds", e.getMessage(), AiGlobalDB.POOL_RETRY_INTERVAL));
						conn.reset();
						error = "successful";
						break;
					} catch (InterruptedException ie) {
						error = "interrupted";
						break;
					}
				}
				
				try {
					conn.rollback();
					break;
				} catch (SQLException se) {
					error = se.getMessage();
				}
			}
			if (!error.equals("successful"))
			{
				try {
					e.printStackTrace();
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			// The original exception is always rethrown, so even after a successful reset this
			// call's data is not written again here.
			throw e;
		}
		finally
		{
			// Both connections are closed on every exit path, including the early return and the
			// rethrow.
			BaseIndex.closeConnection(conn);
			BaseIndex.closeConnection(aiConn);
		}
	}

	public void cleanup() {
	}
	

	
	/**
	 * Retries the increment and the commit, sleeping between failed attempts; with POOL_RETRY_TIME
	 * = 3 it gives up at the fourth failure. When it gives up or is interrupted, it returns an
	 * empty map instead of throwing.
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	private Map<String, Long> syncNode2DB(IConn conn, Map<List<Integer>,Double> nodesBuffer, Map<String, Double> freqBuffer) {
		int retry = 0;
		while (true)
		{
			try {
				conn.setAutoCommit(false);
				Map<String, Long> kids = freqTable.incrementTableWithIdx(freqBuffer, conn);
				nodeTable.incrementTable(nodesBuffer, conn);
				
				conn.commit();
				return kids;
			} catch (SQLException e) {
				if (retry++ >= AiGlobalDB.POOL_RETRY_TIME)
				{
					e.printStackTrace();
					return new HashMap<String, Long>();
				}
				try {
					TimeUnit.SECONDS.sleep(AiGlobalDB.POOL_RETRY_INTERVAL);
					System.out.println(String.format("SQL Failure: %s, retrying in %d seconds", e.getMessage(), AiGlobalDB.POOL_RETRY_INTERVAL));
				} catch (InterruptedException e1) {
					return new HashMap<String, Long>();
				}
			}
		}
	}
	
	/**
	 * Retries the word-table update and commit in the same way, but ends silently when it gives up
	 * or is interrupted.
	 */
	@Deprecated
	private void syncWord2DB(IConn conn, Map<Pair<String,Long>,Double> wordsBuffer) {
		int retry = 0;
		while (true)
		{
			try {
				conn.setAutoCommit(false);
				
				wordTable.update(wordsBuffer,conn);
				conn.commit();
				return;
			} catch (SQLException e) {
				if (retry++ >= AiGlobalDB.POOL_RETRY_TIME)
				{
					e.printStackTrace();
					return;
				}
				try {
					TimeUnit.SECONDS.sleep(AiGlobalDB.POOL_RETRY_INTERVAL);
					System.out.println(String.format("SQL Failure: %s, retrying in %d seconds", e.getMessage(), AiGlobalDB.POOL_RETRY_INTERVAL));
				} catch (InterruptedException e1) {
					return;
				}
				
			}
		}
	}

	
	/**
	 * Each did with a translation adds all of its uid keys, in the map's key order; a did without
	 * one adds UID_NONE. For example, dids [5, 7] with {5: {11, 12}} give [11, 12, UID_NONE].
	 */
	private List<Integer> convert2Uids(List<Integer> dids, Map<Integer, Map<Integer, Double>> translate) {
		List<Integer> result = new ArrayList<Integer>();
		for (Integer d : dids)
		{
			if (translate.containsKey(d))
				result.addAll(translate.get(d).keySet());
			else
				result.add(AiGlobalLrn.UID_NONE);
		}
		return result;
	}
	
	/**
	 * The first occurrence of an encoding stores the factor, and later ones add to it; for
	 * example, factors 0.5 and 1.5 give 2.0.
	 */
	private void increment(Map<String, Double> buffer, String encoding, Double factor) {
		Double current = buffer.get(encoding);
		if (null == current)
			current = factor;
		else
			current += factor;
		
		if (_DEBUG_5)
			System.out.println("[DEBUG-5] encoding @increment() : " + encoding + " with count : " +current);

		buffer.put(encoding, current);
	}
	
	/**
	 * List keys compare by content, so equal node lists from different patterns add into the same
	 * entry.
	 */
	private void incrementNodes(Map<List<Integer>, Double> buffer, List<Integer> nodes, Double factor) {
		Double current = buffer.get(nodes);
		if (null == current)
			current = factor;
		else
			current += factor;
		
		buffer.put(nodes, current);
	}
	
	/**
	 * Only encodings whose decoded node list is a key of wordsBuffer are kept, each paired with
	 * the id returned for it.
	 */
	private Collection<Pair<List<Integer>,Long>> transform(Map<String, Long> idx,
			Map<List<Integer>, Collection<Pair<Integer, Integer>>> wordsBuffer) {
		Collection<Pair<List<Integer>,Long>> result = new HashSet<Pair<List<Integer>,Long>>();
		
		for (Map.Entry<String,Long> e : idx.entrySet())
		{
			List<Integer> nodes = EncodingTreeUtil.encoding2NodeList(e.getKey());
			if (wordsBuffer.containsKey(nodes))
				result.add(new ImmutablePair<List<Integer>,Long>(nodes, e.getValue()));
		}
		
		return result;
	}
	

	private Map<Pair<String, Long>, Double> syncWords(
			List<Integer> uids,
			Map<List<Integer>, Collection<Pair<Integer, Integer>>> possibleWords,
			Collection<Pair<List<Integer>, Long>> registeredWords) 
	{
		Map<Pair<String, Long>, Double> freq = new HashMap<Pair<String, Long>, Double>();
		for (Pair<List<Integer>,Long> w : registeredWords)
		{
			//w.getKey() => Node List, w.getValue() => Kid
			Collection<Pair<Integer,Integer>> texts = possibleWords.get(w.getKey());
			for (Pair<Integer,Integer> p : texts)
			{
				StringBuilder sb = new StringBuilder();
				// Each (left, right) pair is a half-open span over the given list; for example,
				// [11, 12, 13] with (0, 2) gives "11 12".
				for (Integer i : uids.subList(p.getLeft(), p.getRight()))
					sb.append(i).append(" ");
				String uidStr = sb.toString().trim();
				
				// Spans whose joined text contains UID_NONE are skipped, and every kept span gets
				// the value 1, so repeated spans collapse into one entry.
				if (uidStr.indexOf(Integer.toString(AiGlobalLrn.UID_NONE)) == -1)
					freq.put(new ImmutablePair<String, Long>(uidStr, w.getValue()), 1d);
			}
		}
		return freq;
	}

	/**
	 * Only the keys of the buffer are looked up; ids of 0 or less are dropped, so those encodings
	 * never become registered words.
	 */
	private Map<String, Long> syncFreqTable(Map<String,Double> buffer, IConn conn) throws SQLException
	{
		Map<String,Long> result = new HashMap<String, Long>();
		Map<String,Long> idx = freqTable.getKid(buffer.keySet(),conn);
		for (Map.Entry<String,Long> id : idx.entrySet())
		{
			if (id.getValue() > 0)
				result.put(id.getKey(), id.getValue());
		}
		
		return result;
		
	}

}
