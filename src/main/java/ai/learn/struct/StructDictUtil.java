/*
 * Finds structure dictionary entries that cover a set of node ids and renders those ids as text
 * through the best-matching entry's symbol. dictable keeps the entries whose node collection
 * contains every requested id. asText picks, among the given entries, the one whose selected
 * symbol part has the fewest '(' characters, then replaces each "(position)" marker with the
 * node's plain text. Debug flags are set from the global debug level when the class loads.
 */
package ai.learn.struct;

import ai.index.StructureDict;
import ai.index.unindex.impl.StructureDictEntry;
import ai.keywords.SubstitutionUtil;
import ai.learning.AiGlobalLrn;
import ai.utils.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class StructDictUtil extends EncodingTreeUtil{

	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
	static{
		if(AiGlobalLrn._DEBUG_LEVEL >= 5){
			_DEBUG_5 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 4){
			_DEBUG_4 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 3){
			_DEBUG_3 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 2){
			_DEBUG_2 = true;
		}
		if(AiGlobalLrn._DEBUG_LEVEL >= 1){
			_DEBUG_1 = true;
		}
	}
	
	public static Collection<StructureDictEntry> dictable(Collection<Integer> uids){
		Set<StructureDictEntry> result = new HashSet<>();
		
		StructureDict dict = new StructureDict();
		Map<Collection<Integer>, Collection<StructureDictEntry>> entries = dict.findByNodes(uids);
		
		for(Collection<Integer> nodes : entries.keySet()){
			
			// An entry with fewer nodes than requested cannot hold them all, so it is skipped
			// before the set intersection.
			if(nodes.size() < uids.size()){
				continue;
			}
			
			Set<Integer> tset = new HashSet<>(nodes);
			tset.retainAll(uids);
			
			// E.g. uids {4, 7} match an entry with nodes [2, 4, 7] but not one with [4, 9], whose
			// intersection is only {4}.
			if(tset.size() == uids.size()){
				
				result.addAll(entries.get(nodes));
				
			}
		}
		
		return result;
		
	}
	
	public static String asText(Collection<Integer> uids, Collection<StructureDictEntry> dicts){
		
		String result = "";
		
		//start above any reachable bracket count
		int minCount = uids.size() + 1073741823;
		String minSub = "";
		Map<Integer,Integer> minBits = new HashMap<>();
		
		for(StructureDictEntry dict : dicts){
			
			Map<Integer,Integer> bits = new HashMap<>();
			
			Collection<Integer> nodes = dict.getNodes();
			
			// Positions are 1-based in the entry's node order, each mapped to the requested id
			// found there; e.g. nodes [2, 4, 7] with uids {4, 7} give {2=4, 3=7}.
			int pos = 0;
			
			for(int n : nodes){
				
				pos++;
				
				if(uids.contains(n)) bits.put(pos, n);
				
			}
			
			String symbol = dict.getSymbol();
			
			String substr = StringUtils.substring(symbol, bits.keySet());
			
			int count = StringUtils.countMatches(substr, "(");
			
			if(_DEBUG_5){
				if(substr == null || substr.length() == 0 || bits == null || bits.size() == 0){
					System.out.println("[DEBUG-5] symbol : " + symbol);
					System.out.println("[DEBUG-5] nodes : " + nodes);
					System.out.println("[DEBUG-5] bits : " + bits.keySet());
					System.out.println("[DEBUG-5] substr : " + substr);
					System.out.println("[DEBUG-5] count : " + count);
				}
			}
			
			// Strict less-than keeps the earliest entry when counts tie.
			if(count < minCount){
				minCount = count;
				minSub = substr;
				minBits = bits;
			}
		}
		
		if(_DEBUG_5){
			if(minSub.length() == 0 || minBits == null || minBits.size() == 0){
				System.out.println("[DEBUG-5] myNodes : " + uids);
				System.out.println("[DEBUG-5] dicts : " + dicts);
				System.out.println("[DEBUG-5] minSub : " + minSub);
				System.out.println("[DEBUG-5] minBits : " + minBits.keySet());
			}
		}
		
		result = StringUtils.keepwith(minSub, minBits.keySet());
		
		for(Map.Entry<Integer, Integer> entry : minBits.entrySet()){
			
			int seq = entry.getKey();
			int uid = entry.getValue();
			
			String desc = SubstitutionUtil.getPlainText(uid);
			
			// Missing text becomes empty, so the marker is removed rather than left in place.
			if(desc == null){
				desc = "";
				
				if(_DEBUG_1){
					System.out.println("[DEBUG-1] Node with no representation: " + uid);
				}
			}
			
			// Replaces each literal "(seq)" marker, e.g. "(2)", with the node's text;
			// quoteReplacement stops a '$' or backslash in that text from being read as a group
			// reference.
			result = result.replaceAll("\\(" + seq + "\\)", Matcher.quoteReplacement(desc));
			
		}
		
		return result;
		
	}
	
}
