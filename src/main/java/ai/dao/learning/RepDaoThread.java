/*
 * Repeatedly copies RepDao's bean indexes and counts under the RepDao.class lock, and saves them
 * whenever the count total rose. Idle passes back off longer each time, and MaxCount idle passes
 * in a row end the loop and give up the daemon.
 */
package ai.dao.learning;

import ai.dao.asynchron.HashCacheDaoThread;
import ai.learning.LearningBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RepDaoThread extends HashCacheDaoThread {

	protected static Long TIME_SLICE_GRANULARITY = 1024L;
	protected static int MaxCount = 8;

	protected RepDao rdao = new RepDao();
	protected long lastSum = 0;
	protected int myCount = 0;

	public void run() {
		try {
			while(myCount<MaxCount) {
				List<Long> indexList = new ArrayList<Long>();
				List<LearningBean> beanList = new ArrayList<LearningBean>();
				List<Integer> countList = new ArrayList<Integer>();
				long sum = 0;
				
				/* 加载数据到列表中（与RepDao.saveToMap互斥） */
				synchronized(RepDao.class) {
					for(Map.Entry<LearningBean, Long> entry : RepDao.repMapIndex.entrySet()) {
						int count = RepDao.repMapCount.get(entry.getKey());
						indexList.add(entry.getValue());
						beanList.add(entry.getKey());
						countList.add(count);
						sum += count;
					}
				}
				
				myCount++;
				
				/* 有新对象或计数增长时保存并重置空闲计数 */
				if(sum>lastSum) {
					rdao.save2DB(indexList, beanList, countList);
					lastSum = sum;
					myCount = 0;
				} else {
					// Idle pass k waits 1024 * k plus the 1024 below, so eight idle passes wait 44
					// * 1024 in all.
					sleep(TIME_SLICE_GRANULARITY * myCount);
				}
				
				sleep(TIME_SLICE_GRANULARITY);
			}
			
			RepDao.giveupDaemon();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
