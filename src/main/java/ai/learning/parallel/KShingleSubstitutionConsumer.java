/*
 * Counts, for each substitution string it receives, how often it occurs and how often each of its
 * k-shingles occurs, and writes these counts in batches to a frequency table and a shingle
 * threshold store. The consume step fills three in-memory buffers, and size limits decide when
 * each buffer is flushed. Shingle counts go to the frequency table and become per-atom total sums.
 * Whole-string counts become per-word sums and per-word diffs, written in one database
 * transaction. Flushes copy and clear a buffer while holding the object's lock, then do the
 * heavier work on the copy.
 */
package ai.learning.parallel;

import ai.core.AiGlobalCore;
import ai.core.AiGlobalDB;
import ai.learning.AiGlobalLrn;
import ai.dao.Conn;
import ai.dao.IConn;
import ai.dao.asynchron.FrequencyTable;
import ai.dao.asynchron.ShingleThresholdDao;
import ai.dao.asynchron.ShingleThresholdDiff;
import ai.dao.asynchron.ShingleThresholdSumAdjustment;
import ai.learning.select.ShingleThresholdUtil;
import ai.learning.text.SubstitutionString;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.tuple.Pair;

public class KShingleSubstitutionConsumer extends DelayedSubstitutionConsumer {
	/**
	 * Shingle full string to its occurrence count since the last shingle flush.
	 */
	private ConcurrentMap<String, AtomicInteger> buffer;
	/**
	 * Whole substitution string to its occurrence count since the last status flush.
	 */
	private ConcurrentMap<SubstitutionString, AtomicInteger> thresholdBuffer;
	/**
	 * Number of shingle increments since the last status flush; this count, not the size of
	 * thresholdBuffer, triggers the status flush.
	 */
	private AtomicInteger incrementCount;
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;

	static {
		if (AiGlobalCore._DEBUG_LEVEL >= 5) {
			_DEBUG_5 = true;
		}
		if (AiGlobalCore._DEBUG_LEVEL >= 4) {
			_DEBUG_4 = true;
		}
		if (AiGlobalCore._DEBUG_LEVEL >= 3) {
			_DEBUG_3 = true;
		}
		if (AiGlobalCore._DEBUG_LEVEL >= 2) {
			_DEBUG_2 = true;
		}
		if (AiGlobalCore._DEBUG_LEVEL >= 1) {
			_DEBUG_1 = true;
		}
	}

	protected String wordsPool = AiGlobalDB.temporaryDB;

	private ShingleThresholdDao thresholdDao;

	public KShingleSubstitutionConsumer(FrequencyTable<Double> table, ShingleThresholdDao dao) {
		super(table);
		this.thresholdDao = dao;
	}

	@Override
	public void init() {
		this.buffer = new ConcurrentHashMap<String, AtomicInteger>();
		this.thresholdBuffer = new ConcurrentHashMap<SubstitutionString, AtomicInteger>();
		this.incrementCount = new AtomicInteger(0);
	}

	@Override
	public synchronized void consume(SubstitutionString data) throws Exception {

		// Flush limits are 1280 delayed table entries, 20480 shingle increments, and 20480
		// distinct shingles; each check runs before the new data is counted.
		if (this.delayedSize() >= 10 * 128) {
			this.synchronizeTable();
		}
		if (this.incrementCount.get() >= 10 * 2048) {
			this.synchronizeStatus();
		}
		if (this.buffer.size() >= 10 * 2048) {
			this.synchronizeBuffer();
		}

		//threshold.
		AtomicInteger thresholdCounter = this.thresholdBuffer.putIfAbsent(data, new AtomicInteger(0));
		// putIfAbsent returns null when it inserts, so the call repeats to fetch the counter now
		// stored in the map.
		while (thresholdCounter == null) {
			thresholdCounter = this.thresholdBuffer.putIfAbsent(data, new AtomicInteger(0));
		}
		thresholdCounter.incrementAndGet();
		//end threshold
		
		//K-shingle!
		if (data.length() != 1) {
			// Shingle sizes run from 2 up to one less than the smaller of length+1 and the
			// dimension limit; for a length-4 string and a limit of 10, sizes 2, 3 and 4 are
			// counted.
			for (int i = 2; i < Math.min(data.length() + 1, AiGlobalLrn.PILE_SENTENCE_MAX_DIMENSION); i++) {
				for (SubstitutionString k : data.kshingles(i)) {
					String fullString = k.toFullString();
					this.buffer.putIfAbsent(fullString, new AtomicInteger(0));
					AtomicInteger counter = this.buffer.get(fullString);
					counter.incrementAndGet();
					this.incrementCount.incrementAndGet();
				}
			}
		} else {
			// A one-element string has no shingles of size 2 or more, so the string itself is
			// counted as the only shingle.
			String fullString = data.toFullString();
			this.buffer.putIfAbsent(fullString, new AtomicInteger(0));
			AtomicInteger counter = this.buffer.get(fullString);
			counter.incrementAndGet();
			this.incrementCount.incrementAndGet();
		}
	}

	@Override
	public void cleanup() {
		// Runs all three flushes so nothing buffered is lost when the consumer ends.
		this.synchronizeBuffer();
		this.synchronizeTable();
		this.synchronizeStatus();
	}

	private void synchronizeBuffer() {
		if (_DEBUG_3) {
			System.out.println("[DEBUG-3] Coming into synchronizeBuffer with buffer size : " + this.buffer.size());
		}
		Map<String, Double> intTable = new HashMap<String, Double>();
		// Copy and clear happen together under the lock, so an increment made by consume lands
		// either in this snapshot or in the next one.
		synchronized (this) {
			for (Entry<String, AtomicInteger> e : this.buffer.entrySet()) {
				intTable.put(e.getKey(), (double) e.getValue().get());
			}
			this.buffer.clear();
		}
		this.incrementTable(intTable);
		this.adjustShingles(intTable);
	}

	private void synchronizeStatus() {
		if (_DEBUG_3) {
			System.out.println("[DEBUG-3] Coming into updateStats with buffer size : " + this.thresholdBuffer.size());
		}
		Map<SubstitutionString, AtomicInteger> intTable = new HashMap<SubstitutionString, AtomicInteger>();
		synchronized (this) {
			intTable.putAll(this.thresholdBuffer);
			this.thresholdBuffer.clear();
			// The increment counter is reset here, not in synchronizeBuffer, so a shingle flush
			// alone never delays the next status flush.
			this.incrementCount.set(0);
		}

		this.processWords(intTable);

	}

	private void processWords(Map<SubstitutionString, AtomicInteger> intTable) {
		// word -> multiplied count, used for the sum adjustments
		Map<String, Double> wordStringTable = new HashMap<String, Double>();
		// did -> word, used for the diff adjustments
		Map<Integer, String> wordTable = new HashMap<Integer, String>();
		// to speed up the process
		Map<String, Collection<Integer>> atoms = new HashMap<String, Collection<Integer>>();

		for (Entry<SubstitutionString, AtomicInteger> e : intTable.entrySet()) {
			// get the substitution positions and substitution words.
			Map<Integer, SubstitutionString> substitutedWords = e.getKey().getSubstitutionWords();
			Map<Integer, Integer> substitutedPositions = e.getKey().getSubsitutionPositions();
			// There could be multiple word matches for 1 substitution position (uncertainty of
			// matching).
			// 1) count the number of words matched per position.
			// 2) cross-multiply the results of each position with the original substitutionString
			// count.
			// Count the positions.
			Map<Integer, Integer> counts = this.countAppearances(substitutedPositions.values());
			// Remove duplicates
			Set<Integer> dids = new HashSet<Integer>(substitutedPositions.values());

			for (int did : dids) {
				// get the actual string from substitutionString
				String word = substitutedWords.get(did).toFullString();
				// put the string into words caches.
				wordTable.put(did, word);
				// create a multiplied result.
				Double sum = wordStringTable.get(word);
				// Each distinct word adds the string's count times the number of positions it
				// fills; a string seen 3 times with a word in 2 positions adds 6 for that word.
				wordStringTable.put(word, e.getValue().doubleValue() * counts.get(did) + (sum == null ? 0 : sum));
				// get atoms based on the word.
				Collection<Integer> atomsCol = ShingleThresholdUtil.getAtomsFromWord(word);
				// put to the atoms cache.
				atoms.put(word, atomsCol);
			}
		}
		// now sync to process the result.
		synchronized (this) {
			// Try with resources.
			try (IConn conn = new Conn(this.wordsPool)) {
				// Sums and diffs are written in one transaction; an SQLException drops the whole
				// batch after it has already been cleared from the buffer.
				conn.setAutoCommit(false);
				this.adjustWordSums(wordStringTable, atoms, conn);
				this.adjustWordDiffs(wordStringTable, wordTable, atoms, conn);
				conn.commit();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	private Map<Integer, Integer> countAppearances(Collection<Integer> dids) {
		Map<Integer, Integer> result = new HashMap<Integer, Integer>();
		// Counts how often each did occurs; for [5, 7, 5] the result is {5=2, 7=1}.
		for (int did : dids) {
			if (!result.containsKey(did)) {
				result.put(did, 0);
			}
			result.put(did, result.get(did) + 1);
		}
		return result;
	}

	private void adjustWordSums(Map<String, Double> wordTable, Map<String, Collection<Integer>> atoms, IConn conn) throws SQLException {
		if (wordTable.isEmpty()) {
			return;
		}
		this.thresholdDao.adjustSums(this.generateWordSumAdjustments(wordTable, atoms), conn);

	}

	private void adjustShingleSums(Map<String, Double> wordTable, Map<String, Collection<Integer>> atoms, IConn conn) throws SQLException {
		this.thresholdDao.adjustSums(this.generateShingleSumAdjustments(wordTable, atoms), conn);

	}

	/**
	 * Every atom of a word gets that word's value; atoms shared by several words add those values
	 * together.
	 */
	private Collection<ShingleThresholdSumAdjustment> generateShingleSumAdjustments(Map<String, Double> wordTable, Map<String, Collection<Integer>> atoms) {
		Map<Integer, ShingleThresholdSumAdjustment> adjustments = new HashMap<Integer, ShingleThresholdSumAdjustment>();
		for (Entry<String, Double> e : wordTable.entrySet()) {
			for (Integer a : atoms.get(e.getKey())) {
				if (!adjustments.containsKey(a)) {
					ShingleThresholdSumAdjustment newAdj = new ShingleThresholdSumAdjustment();
					newAdj.setDid(a);
					adjustments.put(a, newAdj);
				}
				ShingleThresholdSumAdjustment adj = adjustments.get(a);
				adj.setTotalSumAdjustment(adj.getTotalSumAdjustment() + e.getValue());
			}
		}
		return new ArrayList<ShingleThresholdSumAdjustment>(adjustments.values());
	}

	private Collection<ShingleThresholdSumAdjustment> generateWordSumAdjustments(Map<String, Double> wordTable, Map<String, Collection<Integer>> atoms) {
		Collection<ShingleThresholdSumAdjustment> result = this.generateShingleSumAdjustments(wordTable, atoms);
		for (ShingleThresholdSumAdjustment adj : result) {
			// The per-atom value moves from the total sum into the word sum, so word flushes never
			// change total sums.
			adj.setWordSumAdjustment(adj.getTotalSumAdjustment());
			adj.setTotalSumAdjustment(0.0);
		}
		return result;
	}

	private void adjustWordDiffs(Map<String, Double> wordTable, Map<Integer, String> lookupTable, Map<String, Collection<Integer>> atoms,
			IConn conn) throws SQLException {
		if (wordTable.isEmpty()) {
			return;
		}
		// Turns did-to-word into word-to-did, which every later lookup here uses.
		Map<String, Integer> invertLookup = ShingleThresholdUtil.invertMap(lookupTable);

		// STEP 0: check if all words exist.
		this.addNewWordEntries(wordTable, lookupTable, invertLookup, atoms, conn);

		// Same key-values as wordTable, but keyed by did.
		Map<Integer, Double> adjTable = new HashMap<Integer, Double>();
		for (Entry<String, Double> update : wordTable.entrySet()) {
			adjTable.put(invertLookup.get(update.getKey()), update.getValue());

		}
		// This is the atoms.
		Map<Integer, Collection<Integer>> atomDidMap = new HashMap<Integer, Collection<Integer>>();
		for (Entry<String, Collection<Integer>> atom : atoms.entrySet()) {
			atomDidMap.put(invertLookup.get(atom.getKey()), atom.getValue());

		}
		this.thresholdDao.adjustDiffs(adjTable, atomDidMap, conn);
	}

	private void addNewWordEntries(Map<String, Double> wordTable, Map<Integer, String> lookup, Map<String, Integer> invertLookup,
			Map<String, Collection<Integer>> atoms, IConn conn) throws SQLException {
		Map<Integer, Collection<Integer>> atomMap = new HashMap<Integer, Collection<Integer>>();
		for (Entry<String, Collection<Integer>> e : atoms.entrySet()) {
			atomMap.put(invertLookup.get(e.getKey()), e.getValue());
		}

		// Left = id, Right = count.
		Collection<Pair<Integer, Integer>> newEntries = this.thresholdDao.lockAndIncrementCount(atomMap, conn);

		Collection<String> words2Lookup = new HashSet<String>();
		// Turn those IDs to words.
		for (Pair<Integer, Integer> p : newEntries) {
			words2Lookup.add(lookup.get(p.getLeft()));
		}
		// This returns old values.
		Map<String, Double> currentValues = this.getFrequency(words2Lookup);
		Collection<ShingleThresholdDiff> diffs = new HashSet<ShingleThresholdDiff>();
		for (Pair<Integer, Integer> p : newEntries) {
			String word = lookup.get(p.getLeft());
			Double oldVal = currentValues.get(word);
			if (oldVal == null) {
				oldVal = 0.0;
			}
			diffs.add(new ShingleThresholdDiff(p.getLeft(), p.getRight(), oldVal));
		}

		// set values.
		this.thresholdDao.setDiffs(diffs, conn);
	}

	/**
	 * Shingle counts only change per-atom total sums, in a transaction of their own that is
	 * separate from the word transaction.
	 */
	private void adjustShingles(Map<String, Double> shingles) {
		// get atoms.
		Map<String, Collection<Integer>> atoms = new HashMap<String, Collection<Integer>>();

		for (Entry<String, Double> e : shingles.entrySet()) {
			// get atoms based on the word.
			Collection<Integer> atomsCol = ShingleThresholdUtil.getAtomsFromWord(e.getKey());
			// put to the atoms cache.
			atoms.put(e.getKey(), atomsCol);
		}
		synchronized (this) {
			// Try with resources.
			try (IConn conn = new Conn(this.wordsPool)) {
				conn.setAutoCommit(false);
				this.adjustShingleSums(shingles, atoms, conn);
				conn.commit();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
