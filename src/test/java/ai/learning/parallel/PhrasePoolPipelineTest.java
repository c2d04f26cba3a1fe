/*
 * Runs each pool-fed substitution or extraction job through a DataPoolThreadPool and checks the
 * frequency tables in the temporary database. It also checks how failures hand items back to their
 * PersistentPool. Helpers set up shared state before a run: pool empties and refills a named pool,
 * table empties a frequency table, and structFactors writes two dimension-2 struct factors. run
 * starts the runner and then shuts it down. The instance form also asserts that its handler caught
 * nothing, while the static form leaves the errors for the caller to check.
 */
package ai.learning.parallel;

import ai.bp.AiGlobalBP;
import ai.core.AiGlobalDB;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.PersistentPool;
import ai.dao.asynchron.FrequencyTable;
import ai.dao.asynchron.IndexedFrequencyTable;
import ai.dao.asynchron.PooledArticle;
import ai.dao.asynchron.PooledPhrase;
import ai.dao.asynchron.ShingleThreshold;
import ai.dao.asynchron.ShingleThresholdDao;
import ai.dao.asynchron.StructNodeFreqTable;
import ai.dao.asynchron.StructWordProbTable;
import ai.dao.joins.NodeFactorsDao;
import ai.dao.joins.StructFactorsDao;
import ai.dao.store.DictRepository;
import ai.index.AiTextDictionary;
import ai.index.IndexFixture;
import ai.index.unindex.impl.UniHash;
import ai.learning.text.SubstitutionString;
import ai.mr.pipeline.Consumer;
import ai.mr.pipeline.DataPoolThreadPool;
import ai.mr.pipeline.Producer;
import ai.mr.pipeline.ProducerConsumerErrorHandler;
import org.junit.Test;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The pool-fed jobs, each through the runner; the phrases are those of the
 * index fixture: "xx zorb yy quil" has the nodes zorb 9101 and quil 9102
 */
public class PhrasePoolPipelineTest {
	/**
	 * The frequency and shingle tables live in this database, while pools, dictionary rows and
	 * factors use the default one.
	 */
	private static final String TMP = AiGlobalDB.temporaryDB;
	private final List<Exception> errors = Collections.synchronizedList(new ArrayList<Exception>());

	/**
	 * Opens one connection to the named database and runs the statements as updates, in the order
	 * given.
	 */
	static void sql(String db, String... statements) throws Exception {
		try (IConn conn = new Conn(db)) {
			for (String s : statements)
				conn.prepareStatement(s).executeUpdate();
		}
	}

	// the rows of a query as "a b=c" -> value of the last column
	static Map<String, Double> rows(String db, String query) throws Exception {
		// A TreeMap keeps the keys sorted, so the map's toString is stable enough to compare as
		// one string.
		Map<String, Double> result = new TreeMap<String, Double>();
		try (IConn conn = new Conn(db); ResultSet rs = conn.prepareStatement(query).executeQuery()) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder key = new StringBuilder(rs.getString(1));
				// For a two-column query the loop adds nothing, so the key is the first column
				// alone, as in "9101 9102=0.75".
				for (int i = 2; i < n; i++)
					key.append('=').append(rs.getString(i));
				result.put(key.toString(), rs.getDouble(n));
			}
		}
		return result;
	}

	@SafeVarargs
	static <T extends Serializable> PersistentPool<T> pool(String name, T... items) throws Exception {
		// Removes what earlier runs left in this pool, so the producer sees only the items given
		// here.
		sql(AiGlobalDB.defaultDB, "delete from ai_pool_item where pool='" + name + "'");
		PersistentPool<T> pool = new PersistentPool<T>(name);
		for (T item : items)
			pool.returnItem(item);
		// returnItem holds items back until flush(), as failedArticleIsReturnedToItsPool shows, so
		// the flush makes them available to take.
		pool.flush();
		return pool;
	}

	static <F extends FrequencyTable<?>> F table(F table, String name) throws Exception {
		// Returns the table it was given, so a test can build and clear a table in one expression;
		// the name must be that table's own.
		sql(TMP, "delete from " + name);
		return table;
	}

	static <T> void run(Producer<T> producer, Consumer<T> consumer, ProducerConsumerErrorHandler handler) throws Exception {
		DataPoolThreadPool<T> runner = new DataPoolThreadPool<T>(producer, consumer, handler, 2, 3, 16);
		runner.start();
		// The callers read their tables right after this returns, so they rely on shutdown
		// finishing the queued work.
		runner.shutdown();
	}

	<T> void run(Producer<T> producer, Consumer<T> consumer) throws Exception {
		run(producer, consumer, new ProducerConsumerErrorHandler() {
			public void handle(Exception e) {
				errors.add(e);
			}
		});
		assertTrue(this.errors.toString(), this.errors.isEmpty());
	}

	@Test
	public void kShinglesAreCountedAndAWordSumsItsCountsOverAllPhrases() throws Exception {
		AiTextDictionary en = new DictRepository().dict("English");
		try (IConn conn = new Conn()) {
			// Deleting the word and putting it again gives qwixl a fresh did, whose shingle rows
			// are then cleared.
			en.deleteWord("qwixl", conn);
		}
		int did = en.putWord("qwixl");
		sql(TMP, "delete from ai_shingle_atom where did=" + did, "delete from ai_shingle_word where did=" + did,
				"delete from ai_shingle_word_atom where word_did=" + did);
		FrequencyTable<Double> shingles = table(new FrequencyTable<Double>("test_freq_shingle"), "test_freq_shingle");
		run(new KShingleSubstitutionProducer(en, pool("test-kshingle", new PooledPhrase("qwixl vumpo drebb"), new PooledPhrase("zeppu qwixl"))),
				new KShingleSubstitutionConsumer(shingles, new ShingleThresholdDao()));
		// Only shingles of two or more words are stored: "qwixl vumpo drebb" gives three, "zeppu
		// qwixl" one, and each is seen once.
		assertEquals("{qwixl vumpo=1.0, qwixl vumpo drebb=1.0, vumpo drebb=1.0, zeppu qwixl=1.0}",
				rows(TMP, "select key_name, frequency from test_freq_shingle").toString());
		// getThresholds returns a map keyed by did, so the atom is read back through its own did.
		ShingleThreshold atom = new ShingleThresholdDao().getThresholds(Arrays.asList(did)).get(did);
		assertEquals(3.0, atom.getSumTotal(), 1e-9); // the shingles holding qwixl
		assertEquals(2.0, atom.getMean(), 1e-9); // qwixl once in each phrase: 1 + 1, not the last 1
	}

	@Test
	public void nodeFactorsOfAPhraseAreWeightedByItsReferenceFrequency() throws Exception {
		IndexFixture.load();
		sql(AiGlobalDB.defaultDB, "delete from ai_util_factors where dimension=4");
		new NodeFactorsDao().setFactors(4, "(1)((2)(3)(4))", 0.5, 1);
		new NodeFactorsDao().setFactors(4, "((1)(2))((3)(4))", 0.25, 2);
		FrequencyTable<Double> reference = table(new FrequencyTable<Double>("test_freq_node_ref"), "test_freq_node_ref");
		reference.incrementTable(Collections.singletonMap("xx zorb yy quil", 2.0));
		// The reference count 2.0 for the phrase is synchronized before the run, so the consumer
		// finds it when it weights the factors.
		reference.synchronizeTable();
		FrequencyTable<Double> result = table(new FrequencyTable<Double>("test_freq_node"), "test_freq_node");
		run(new SelectedPhraseSubstitutionProducer(pool("test-node", new PooledPhrase("xx zorb yy quil")), new UniHash()),
				new SelectedPhraseSubstitutionConsumer(reference, result, new NodeFactorsDao()));
		// factors 0.5 and 0.25, times 2
		assertEquals("{((xx)(zorb))((yy)(quil))=0.5, (xx)((zorb)(yy)(quil))=1.0}", rows(TMP, "select key_name, frequency from test_freq_node").toString());
	}

	static void structFactors() throws Exception {
		// Clears dimension 2 in the default database and writes two factors, 0.5 and 0.25. Three
		// tests share this setup.
		sql(AiGlobalDB.defaultDB, "delete from ai_util_structs where dimension=2");
		new StructFactorsDao().setFactors(2, "(1)((2))", 0.5, 1);
		new StructFactorsDao().setFactors(2, "(2)((1))", 0.25, 2);
	}

	@Test
	public void structFactorsOfASentenceStartAtTheirFactor() throws Exception {
		IndexFixture.load();
		structFactors();
		FrequencyTable<Double> result = table(new FrequencyTable<Double>("test_freq_struct"), "test_freq_struct");
		run(new StructuredSentenceSubstitutionProducer(pool("test-struct", new PooledPhrase("xx zorb yy quil"))),
				new StructuredSentenceSubstitutionConsumer(result, new StructFactorsDao()));
		// a new encoding starts at its factor, not at 1.0
		assertEquals("{(9101)((9102))=0.5, (9102)((9101))=0.25}", rows(TMP, "select key_name, frequency from test_freq_struct").toString());
	}

	@Test
	public void nodesetsAndTheirWordsAreCountedForKnownStructures() throws Exception {
		IndexFixture.load();
		structFactors();
		IndexedFrequencyTable<Double> structs = table(new IndexedFrequencyTable<Double>("test_freq_nodeset"), "test_freq_nodeset");
		// The known structure (9101)((9102)) goes into the indexed table first, so the consumer
		// can find its kid.
		structs.incrementTable(Collections.singletonMap("(9101)((9102))", 1.0));
		structs.synchronizeTable();
		sql(TMP, "delete from ai_struct_node_freq where nodes in ('9101 9102', '9102 9101')",
				"delete from ai_struct_word_prob where ids in ('9101 9102', '9201 9202')");
		run(new StructuredNodesetExtractionProducer(pool("test-nodeset", new PooledPhrase("xx zorb yy quil"))),
				new StructuredNodesetExtractionConsumer(structs, new StructWordProbTable(), new StructNodeFreqTable(), new StructFactorsDao()));
		// 0.75 equals 0.5 + 0.25, the two factors that structFactors wrote, all on the nodeset
		// 9101 9102 and none on 9102 9101.
		assertEquals("{9101 9102=0.75}", rows(TMP, "select nodes, frequency from ai_struct_node_freq where nodes in ('9101 9102', '9102 9101')").toString());
		// the dids and the uids of the phrase, under the kid of the known structure
		assertEquals("{9101 9102=1.0, 9201 9202=1.0}", rows(TMP, "select ids, count from ai_struct_word_prob w join test_freq_nodeset f"
				+ " on f.kid=w.kid where key_name='(9101)((9102))' and ids in ('9101 9102', '9201 9202')").toString());
	}

	@Test
	public void aNodesetThatCannotBeStoredIsReportedToTheHandler() throws Exception {
		IndexFixture.load();
		structFactors();
		IndexedFrequencyTable<Double> structs = new IndexedFrequencyTable<Double>("test_freq_nodeset_gone");
		// The object exists but its database table is dropped, so storing the nodeset fails. The
		// static run is used so the handler's one error can be counted rather than asserted away.
		sql(TMP, "drop table test_freq_nodeset_gone");
		run(new StructuredNodesetExtractionProducer(pool("test-nodeset-failed", new PooledPhrase("xx zorb yy quil"))),
				new StructuredNodesetExtractionConsumer(structs, new StructWordProbTable(), new StructNodeFreqTable(), new StructFactorsDao()),
				new ProducerConsumerErrorHandler() {
					public void handle(Exception e) {
						errors.add(e);
					}
				});
		assertEquals(1, this.errors.size());
	}

	/**
	 * A consumer that drops every item, for tests that only look at what is left in the pool.
	 */
	static <T> Consumer<T> ignoring() {
		return new Consumer<T>() {
			public void init() {}
			public void consume(T data) {}
			public void cleanup() {}
		};
	}

	@Test
	public void aPhraseWithTooLongPartsIsHandedBackOnceAndYieldsNothing() throws Exception {
		// a short part, then two too long ones: fifteen CJK symbols and fourteen words
		String text = "qwixl vumpo 一二三四五六七八九十一二三四五 a b c d e f g h i j k l m n";
		PersistentPool<PooledPhrase> shingles = pool("test-long-kshingle", new PooledPhrase(text));
		PersistentPool<PooledPhrase> nodes = pool("test-long-node", new PooledPhrase(text));
		final List<SubstitutionString> yielded = Collections.synchronizedList(new ArrayList<SubstitutionString>());
		Consumer<SubstitutionString> collecting = new Consumer<SubstitutionString>() {
			public void init() {}
			public void consume(SubstitutionString data) { yielded.add(data); }
			public void cleanup() {}
		};
		run(new KShingleSubstitutionProducer(new DictRepository().dict("English"), shingles), collecting);
		run(new SelectedPhraseSubstitutionProducer(nodes, new UniHash()), collecting);
		// One collecting consumer serves both producers, and neither yields a substitution. Each
		// pool holds the phrase once afterwards.
		assertEquals("[]", yielded.toString());
		assertEquals(1, shingles.take(10).size());
		assertEquals(1, nodes.take(10).size());
	}

	@Test
	public void failedPhraseIsReturnedToItsPool() throws Exception {
		PersistentPool<PooledPhrase> pool = pool("test-failed-phrases", new PooledPhrase(null)); // delayedProduce fails on it
		// the producer's cleanup() flushes the pool
		run(new StructuredSentenceSubstitutionProducer(pool), ignoring(), new PooledPhraseProcessorErrorHandler(pool));
		Collection<PooledPhrase> left = pool.take(10);
		assertEquals(1, left.size());
		// The item handed back is the same phrase, with its null text.
		assertNull(left.iterator().next().getText());
	}

	@Test
	public void failedArticleIsReturnedToItsPool() throws Exception {
		PersistentPool<PooledArticle> pool = pool("test-failed-articles", new PooledArticle("an article"));
		run(new DelayedPoolProducer<String, PooledArticle>(8, AiGlobalBP.POOL_WAIT_UNIT, 64, pool) {
			public void init() {}
			public void cleanup() {}
			// Every article fails, so each one passes through ArticleProcessorErrorHandler, which
			// returns it to the pool.
			protected Collection<String> delayedProduce(PooledArticle item) throws Exception {
				throw new IllegalStateException(item.getText());
			}
		}, ignoring(), new ArticleProcessorErrorHandler(pool));
		assertTrue(pool.take(10).isEmpty()); // held back until flush()
		pool.flush();
		assertEquals("an article", pool.take(10).iterator().next().getText());
	}
}
