/*
 * Builds every combination that takes one candidate tree per bracket division, reading the
 * divisions and a per-division candidate map from the job parameters. A depth-first recursion
 * walks one counter per division like an odometer. Each full combination lands in a set so
 * duplicate lists collapse before being returned as a list.
 */
package ai.learning.mr.mapper;

import ai.learn.struct.StructEncodingTree;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class StructBracketCalcMapper extends BaseMapper implements IMapper{

	@SuppressWarnings("unchecked")
	@Override
	public List<?> myMapping() {
		List<Integer> divisions = (List<Integer>) getParameters().get("bracketDiv");
		Map<Integer,Collection<StructEncodingTree>> structureTracker = (Map<Integer,Collection<StructEncodingTree>>) getParameters().get("structTracker");
		
		Set<List<StructEncodingTree>> possibleChilds = new HashSet<>();
		List<List<StructEncodingTree>> possibilities = new ArrayList<>();
		for(Integer i : divisions){
			// Each division must have an entry in the tracker map; a missing key makes the
			// ArrayList constructor throw a NullPointerException.
			possibilities.add(new ArrayList<>(structureTracker.get(i)));
		}
		//list of possibilities for each sub-phrase, do dfs on them
		
		List<AtomicInteger> trackers = new ArrayList<>();
		for(int i=0;i<possibilities.size();i++){
			trackers.add(new AtomicInteger(0));
		}
		recursivePermutePossibilities(0, trackers, possibilities, possibleChilds);
		return new ArrayList<>(possibleChilds);
	}

	private void recursivePermutePossibilities(int layer, List<AtomicInteger> trackers, List<List<StructEncodingTree>> possibilities, 
			Collection<List<StructEncodingTree>> results){
		// With divisions holding 2 and 3 candidates, this base case fires 6 times, each time
		// reading every counter's current index; with no divisions it fires once and yields one
		// empty list.
		if(layer==possibilities.size()){
			List<StructEncodingTree> possibility = new ArrayList<>();
			for(int i=0;i<trackers.size();i++){
				AtomicInteger pos = trackers.get(i);
				possibility.add(possibilities.get(i).get(pos.get()));
			}
			results.add(possibility);
			return;
		}
		// A division with no candidates never recurses, so no combination is produced at all.
		while(trackers.get(layer).get()<possibilities.get(layer).size()){
			recursivePermutePossibilities(layer+1, trackers, possibilities, results);
			trackers.get(layer).incrementAndGet();
		}
		// Resetting to 0 lets the enclosing layer reuse this counter from the start on its next
		// step.
		trackers.get(layer).set(0);
	}
	
	
}
