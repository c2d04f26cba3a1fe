/*
 * For each Integer consumed, it calls incrementEdgeWeight with that value and two fixed arguments
 * of 1. init and cleanup do nothing.
 */
package ai.learning.parallel;

import ai.dao.store.EdgeRepository;
import ai.mr.pipeline.Consumer;

public class EdgeWeightAdjustmentConsumer implements Consumer<Integer> {

	private EdgeRepository edgeRepo;
	
	public EdgeWeightAdjustmentConsumer(EdgeRepository repo){
		edgeRepo = repo;
	}
	
	@Override
	public void init() {
		
	}

	@Override
	public void consume(Integer data) throws Exception {
		edgeRepo.incrementEdgeWeight(data, 1, 1);

	}

	@Override
	public void cleanup() {
		
	}

}
