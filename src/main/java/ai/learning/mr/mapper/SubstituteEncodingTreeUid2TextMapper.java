/*
 * Rewrites an encoding tree whose leaves hold uids into one whose leaves hold their plain text,
 * and stores it under the given uid in the shared RESULT map. The encoding is parsed and each
 * elementary leaf, found by depth-first traversal, is looked up as plain text. That text is split
 * by language and rebracketed so each English word and each single non-English character becomes a
 * parenthesised node. A lone root leaf is expanded without outer grouping, while a nested leaf
 * gets grouping brackets so it stays one subtree.
 */
package ai.learning.mr.mapper;

import ai.index.unindex.impl.UniHash;
import ai.index.unindex.impl.UniHashEntry;
import ai.keywords.SubstitutionUtil;
import ai.learn.struct.ElementaryEncodingTree;
import ai.learn.struct.EncodingTree;
import ai.learn.struct.EncodingTreeUtil;
import ai.learning.AiGlobalLrn;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;
import ai.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class SubstituteEncodingTreeUid2TextMapper extends BaseMapper implements IMapper {

	/**
	 * Debug flags are cumulative: the static block turns on every level up to the global debug
	 * level.
	 */
	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
	
	static{
		if(AiGlobalLrn._DEBUG_LEVEL>=5)	_DEBUG_5 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=4)	_DEBUG_4 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=3)	_DEBUG_3 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=2)	_DEBUG_2 = true;
		if(AiGlobalLrn._DEBUG_LEVEL>=1)	_DEBUG_1 = true;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<?> myMapping() {
		// RESULT is shared across calls; this call writes only the entry for its own uid.
		Map<Integer, String> result = (Map<Integer,String>)getParameters().get("RESULT");
		
		Integer uid = (Integer)getParameters().get("uid");
		String encodingString = (String)getParameters().get("encoding");
		if(_DEBUG_4)
			System.out.println("[DEBUG-4] encodingString@SubstituteEncodingTreeUid2TextMapper : " + encodingString);
		UniHash uniHash = (UniHash)getParameters().get("uniHash");
		
		EncodingTree parsed = EncodingTreeUtil.parseNodeTree(encodingString);
		// A parse that yields a single leaf is the whole phrase, so it takes the root expansion
		// instead.
		if(! (parsed instanceof ElementaryEncodingTree)){
			for(EncodingTree node : parsed.dfsTraverse()){
				if(_DEBUG_4)
					System.out.println("[DEBUG-4] dfsT@SubstituteEncodingTreeUid2TextMapper : " + node);
				if(node instanceof ElementaryEncodingTree){
					ElementaryEncodingTree elt = (ElementaryEncodingTree)node;
					// The leaf encoding, turned into plain text, must parse as an integer or a
					// NumberFormatException is thrown.
					int eltUid = Integer.parseInt(StringUtils.toPlainText(elt.getEncoding()));
					if(_DEBUG_4)
						System.out.println("[DEBUG-4] 2---eltUid@SubstituteEncodingTreeUid2TextMapper : " + eltUid);
					UniHashEntry entry = uniHash.findByUid(eltUid);
					
					if(_DEBUG_4)
						System.out.println("[DEBUG-4] 3---entry@SubstituteEncodingTreeUid2TextMapper : " + entry);
					String desc = SubstitutionUtil.getPlainText(eltUid);
					// A uid with no plain text becomes an empty leaf here, while the root case
					// below rejects it.
					if(desc==null)
						desc = "";
					// The leaf is edited inside the parsed tree, and the tree's encoding is read
					// only after every leaf is done.
					elt.setEncoding(pureDescExpandAsElement(desc));
				}
			}
		}else{//parsed is root
			ElementaryEncodingTree elt = (ElementaryEncodingTree)parsed;
			int eltUid = Integer.parseInt(StringUtils.toPlainText(elt.getEncoding()));
			
			if(_DEBUG_4)
				System.out.println("[DEBUG-4] 1---eltUid@SubstituteEncodingTreeUid2TextMapper : " + eltUid);
			String desc = SubstitutionUtil.getPlainText(eltUid);
			// At root level missing plain text is an error rather than an empty leaf.
			if(desc==null)
				throw new IllegalArgumentException("Node with no plaintext: " + eltUid);
			elt.setEncoding(pureDescExpandAsRoot(desc));
		}
		
		String newEncoding = parsed.getEncoding();
		if(_DEBUG_3)
			System.out.println("[DEBUG-3] newEncoding@SubstituteEncodingTreeUid2TextMapper : " + newEncoding);
		result.put(uid, newEncoding);
		return null;
	}

	
	/**
	 * If splitByLang returns the single English part "big dog", the words become (big)(dog) and
	 * two segments add a wrapper, giving ((big)(dog)); one part means totalSegment is 1, so no
	 * outer bracket.
	 */
	private String pureDescExpandAsElement(String pureDesc) {
		StringBuilder result = new StringBuilder();
		
		List<String> parts = StringUtils.splitByLang(pureDesc);
		int totalSegment = 0;
		for(String part : parts){
			// start marks where this part begins so the part's own grouping bracket can be
			// inserted before it.
			int start = result.length();
			if(StringUtils.isPureEnglish(part)){
				int engSegment = 0;
				// Splitting on single spaces yields empty pieces for repeated spaces; those are
				// skipped and not counted as segments.
				for(String word : part.split(" ")){
					if(word.trim().isEmpty())
						continue;	//blank string
					result.append("(").append(word).append(")");
					engSegment++;
				}
				// A part with one word stays (word); several are wrapped so the part forms one
				// subtree.
				if(engSegment>1){
					result.insert(start, '(');
					result.append(')');
				}
				totalSegment++;
			}else{
				int chSegment = 0;
				for(int i=0;i<part.length();i++){
					result.append("(").append(part.charAt(i)).append(")");
					chSegment++;
				}
				if(chSegment>1){
					result.insert(start, '(');
					result.append(')');
				}
				totalSegment++;
			}
		}
		// With two or more language parts the whole expansion is wrapped once more, keeping it a
		// single subtree.
		if(totalSegment>1){
			result.insert(0, '(');
			result.append(')');
		}
		return result.toString();
	}
	
	/**
	 * Unlike the element variant, adds no grouping brackets: each word or character becomes a
	 * sibling node, so "big dog" gives (big)(dog).
	 */
	private String pureDescExpandAsRoot(String pureDesc){
		StringBuilder result = new StringBuilder();
		List<String> parts = StringUtils.splitByLang(pureDesc);
		for(String part : parts){
			if(StringUtils.isPureEnglish(part)){
				for(String word : part.split(" ")){
					if(word.trim().isEmpty())
						continue;	//blank string
					result.append("(").append(word).append(")");
				}
			}else{
				for(int i=0;i<part.length();i++){
					result.append("(").append(part.charAt(i)).append(")");
				}
			}
		}
		return result.toString();
	}
}
