/*
 * Background thread that copies in-memory keyword weights from KeywordsUtil.myKeywords into the
 * database through KeywordsDao.saveToDB. Each round it checks the dimension maps for new keys or
 * changed weights against savedWeights; on a change it flushes every dimension, sending only the
 * weight added since the last flush. Without changes it sleeps longer each round, and after
 * MaxCount idle rounds it releases the KeywordsDao and LearningDao daemons and ends. The buffers
 * are static and shared by all instances; only the idle counter belongs to each thread.
 */
package ai.dao.keywords;

import ai.dao.asynchron.HashCacheDaoThread;
import ai.dao.learning.LearningDao;
import ai.keywords.KeywordsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeywordsDaoThread extends HashCacheDaoThread {
	
	/**
	 * Base sleep in milliseconds; idle round k sleeps k slices plus one more, e.g. round 3 sleeps
	 * 3072 + 1024 ms and round 8 sleeps 9216 ms before the loop ends.
	 */
	protected static Long TIME_SLICE_GRANULARITY = 1024L;
	public static final int NUM_MATRIX_MAX = 64;
	
	/**
	 * The same map objects KeywordsUtil holds; the loops index them from 0 to NUM_MATRIX_MAX - 1,
	 * so there must be at least that many, each non-null for the change check.
	 */
	protected static ConcurrentHashMap<String, Double>[] myKeywords = KeywordsUtil.myKeywords;
	
	protected static List<String>[] keyStrList = new List[NUM_MATRIX_MAX];
	protected static List<Double>[] keyWghList = new List[NUM_MATRIX_MAX];
	protected static int[] lastCount = new int[NUM_MATRIX_MAX];
	/**
	 * Last weight sent per key and dimension, used to turn current weights into increments.
	 */
	protected static ConcurrentHashMap<String, Double>[] savedWeights = new ConcurrentHashMap[NUM_MATRIX_MAX];
	
	protected static KeywordsDao kdao = new KeywordsDao();
	protected static int MaxCount = 8;
	protected int myCount = 0;
	
	static {
		for(int i=0; i<NUM_MATRIX_MAX; i++) {
			keyStrList[i] = new ArrayList<String>();
			keyWghList[i] = new ArrayList<Double>();
			lastCount[i] = 0;
			savedWeights[i] = new ConcurrentHashMap<String, Double>();
		}
	}

	public void run() {
		// Any exception, including one from saveToDB, lands in the catch below and ends the thread
		// without the two giveupDaemon calls.
		try {
			while(myCount<MaxCount) {
				/* 有新关键字或权重增长时重置空闲计数 */
				for(int i=0; i<lastCount.length; i++) {
					// A change is a map larger than last seen, or any key missing from
					// savedWeights or holding a different weight; the first change sets myCount to
					// -1, so the increment below makes it 0 and triggers a flush.
					if(lastCount[i]<myKeywords[i].size() || !savedWeights[i].entrySet().containsAll(myKeywords[i].entrySet())) {
						lastCount[i]=myKeywords[i].size();
						myCount=-1;
						break;
					}
				}
				
				myCount++;
				
				if(myCount<=0) {
					for(int i=0; i<keyStrList.length; i++) {
						keyStrList[i].clear();
						keyWghList[i].clear();
						
						/* 加载数据到列表中 */
						if(myKeywords[i]!=null && myKeywords[i].size()>0) {
							Iterator<Map.Entry<String, Double>> iter = myKeywords[i].entrySet().iterator();
							while(iter.hasNext()) {
								Map.Entry<String, Double> entry = iter.next();
								String key = entry.getKey();
								Double weight = entry.getValue();
								// put returns the previous saved weight, so a key saved at 3.0 and
								// now at 5.0 sends 2.0, which saveToDB adds to the stored row; a
								// new key sends its full weight.
								Double saved = savedWeights[i].put(key, weight);	// 只保存上次保存以来增加的权重
								keyStrList[i].add(key);
								keyWghList[i].add(saved == null ? weight : weight - saved);
							}
						}
						
						if(keyStrList[i]!=null && keyStrList[i].size()>0) {
							/* 将新加入的关键字保存到数据库中 */
							kdao.saveToDB(i, keyStrList[i], keyWghList[i]);
						}
					}
				} else {
					sleep(TIME_SLICE_GRANULARITY * myCount);
				}
				
				sleep(TIME_SLICE_GRANULARITY);
			}
			
			// Reached only after MaxCount consecutive idle rounds; clearing the KeywordsDao
			// registration lets its startupDaemon create a new thread later.
			KeywordsDao.giveupDaemon();
			LearningDao.giveupDaemon();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
