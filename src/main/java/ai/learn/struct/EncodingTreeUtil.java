/*
 * Parses bracket strings and XML maps into node trees and struct trees, and looks up a struct
 * tree's bracket id through a data-access object. parseNodeTree scans characters with two stacks,
 * using private separator markers to bound each open bracket. parseStructTree splits one level
 * into top-level bracketed parts via extractPart and recurses on the parts that still contain
 * brackets. The XML converters recurse through nested children elements, building
 * CompositeEncodingTree or StructEncodingTree nodes. Debug flags are fixed once from the global
 * debug level when the class loads, and every bracket lookup uses one shared static DAO.
 */
package ai.learn.struct;

import ai.dao.joins.BracketDao;
import ai.dao.joins.StructBracketDao;
import ai.learning.AiGlobalLrn;
import ai.utils.XmlUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class EncodingTreeUtil {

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
	private static BracketDao structBrackets = new StructBracketDao(); 
	
	public static EncodingTree parseNodeTree(String encoding){

		// parseStack holds pending characters and open brackets; resultStack holds finished trees
		// interleaved with separator markers, one per still-open bracket.
		List<Character> parseStack = new ArrayList<>();
		List<EncodingTree> resultStack = new ArrayList<>();
		
		if(_DEBUG_5){
			System.out.println("[DEBUG-5] encoding@parseNodeTree : " + encoding);
		}
		
		// Trace for "((1)(2))": both '(' push separators, then "1" and ')' replace the top
		// separator with "(1)", and likewise for "(2)". The final ')' extracts empty text, so
		// combineResult pops "(2)" and "(1)" back to the outer separator and pushes one composite
		// of both.
		for(Character ch : encoding.toCharArray()){
			
			if(ch.equals(')')){
				//pattern closing reached
				String elementary = extractSequence(parseStack);
				
				if(_DEBUG_5){
					System.out.println("[DEBUG-5] elementary@parseNodeTree : " + elementary);
				}
				
				if(elementary.length() == 0){
					//no data extracted
					//it is trying to combine arrays in result stack till last to-compare element is reached
					combineResult(resultStack);
					
				}else{
					resultStack.remove(resultStack.size() - 1);
					//If it is elementary simply replace the last separator with an elementary node
					resultStack.add(new ElementaryEncodingTree("(" + elementary + ")"));
				}
				
			}else if(ch.equals('(')){
				//start of a pattern
				
				parseStack.add(ch);
				resultStack.add(new SeparatorEncodingTree());

				//for combining child-nodes of a pattern need separator to not go beyond its limit
				
			}else{
				//normal pattern node member (its string representation)
				
				parseStack.add(ch);
				
			}
			
		}
		
		// Empty input leaves no result; several top-level groups such as "(1)(2)" are wrapped in
		// one composite, and a single group is returned as is.
		if(resultStack.size() == 0){
			throw new IllegalArgumentException("Invalid Encoding");
		}
		
		if(resultStack.size() == 1){
			return resultStack.get(0);
		}
		
		return new CompositeEncodingTree(resultStack);
		
	}
	
	public static StructEncodingTree parseStructTree(String encoding){
		
		if(_DEBUG_4){
			System.out.println("[DEBUG-4] Parsing struct tree: " + encoding);
		}
		
		if( ! encoding.contains("(")){
			throw new IllegalArgumentException(String.format("Struct encoding %s does not contain '('", encoding));
		}
		
		List<String> parts = new ArrayList<>();
		
		// Collects the inner text of each top-level bracket group and skips characters outside any
		// group; e.g. "(A)((B)((C)))" gives the parts "A" and "(B)((C))".
		for(int i = 0;i < encoding.length();i++){
			
			if(encoding.charAt(i) == '('){
				
				if(i == encoding.length() - 1){
					throw new IllegalArgumentException(String.format("Struct encoding %s has open paranthesis as final character", encoding));
				}
				
				int next = extractPart(encoding, i);
				
				parts.add(encoding.substring(i + 1, next - 1));
				
				//Move one element back as the for loop also increments once
				i = next - 1;
			}
			
		}
		
		if(_DEBUG_4){
			System.out.println(String.format("[DEBUG-4] From encoding %s, found current level nodes %s",encoding, parts));
		}
		
		String root = null;
		List<StructEncodingTree> childs = new ArrayList<>();
		
		for(String part : parts){
			
			// A part without brackets is this level's root, and the last such part wins if there
			// are several; each bracketed part becomes a child subtree.
			if( ! part.contains("(")){
				root = part;
				if(_DEBUG_5){
					System.out.println("[DEBUG-5] found root: " + root);
				}
				
				continue;
			}
			
			if(_DEBUG_5){
				System.out.println(String.format("[DEBUG-5] recursively parsing %s from %s", part,encoding));
			}
			
			childs.add(parseStructTree(part));
		}
		
		// A level made only of bracketed parts, e.g. "((A))", has no root and is rejected.
		if(root == null){
			throw new IllegalArgumentException(String.format("Failed to find root for struct encoding %s", encoding));
		}
		
		return new StructEncodingTree(root, childs);
		
	}
	
	public static List<Integer> encoding2NodeList(String encoding){
		
		// Brackets become spaces so only the numeric tokens remain; e.g. "(3)((1)(2))" gives [1,
		// 2, 3] after sorting. A non-numeric token makes parseInt throw NumberFormatException.
		encoding = encoding.replaceAll("\\(", " ");
		encoding = encoding.replaceAll("\\)", " ");
		
		List<Integer> result = new ArrayList<>();
		
		for(String token : encoding.split(" ")){
			
			if( ! token.trim().isEmpty()){
				
				result.add(Integer.parseInt(token));
				
			}
			
		}
		
		Collections.sort(result);
		
		return result;
		
	}
	
	public static EncodingTree xml2NodeEncoding(Map<String, Collection<String>> xmlMap){
		
		// Expects "children" and "value" keys; empty children text marks a leaf whose value
		// becomes "(value)".
		String children = xmlMap.get("children").iterator().next();
		
		if(children.trim().length() == 0){
			
			String val = xmlMap.get("value").iterator().next();
			
			if(val == null){
				throw new IllegalArgumentException("Invalid XML for Node");
			}
			
			return new ElementaryEncodingTree("(" + val + ")");
			
		}
		
		// Wraps the children fragment in a root element so that sibling node elements parse as one
		// document; each collected node entry is then rewrapped in node tags and converted
		// recursively.
		String childXML = "<root>" + children + "</root>";
		
		Map<String, Collection<String>> childMap = XmlUtil.xml2MapWithDuplicates(childXML);
		
		if( ! childMap.containsKey("node")){
			throw new IllegalArgumentException("Invalid XML");
		}
		
		List<EncodingTree> childs = new ArrayList<>();
		
		for(String c : childMap.get("node")){
			c = "<node>" + c + "</node>";
			Map<String, Collection<String>> childParsedMap = XmlUtil.xml2MapWithDuplicates(c);
			
			childs.add(xml2NodeEncoding(childParsedMap));
			
		}
		
		return new CompositeEncodingTree(childs);
		
	}
	
	public static StructEncodingTree xml2TreeEncoding(Map<String, Collection<String>> xmlMap){
		
		String children = xmlMap.get("children").iterator().next();
		// Unlike the node variant, the value is read for inner levels too and becomes each
		// struct's root.
		String val = xmlMap.get("value").iterator().next();
		
		if(children.trim().length() == 0){
			
			if(val == null){
				throw new IllegalArgumentException("Invalid XML for Node");
			}
			
			return new StructEncodingTree(val, new ArrayList<>());
			
		}
		
		String childXML = "<root>" + children + "</root>";
		
		Map<String, Collection<String>> childMap = XmlUtil.xml2MapWithDuplicates(childXML);
		
		if( ! childMap.containsKey("struct")){
			throw new IllegalArgumentException("Invalid XML");
		}
		
		List<StructEncodingTree> childs = new ArrayList<>();
		
		for(String c : childMap.get("struct")){
			c = "<struct>" + c + "</struct>";
			Map<String, Collection<String>> childParsedMap = XmlUtil.xml2MapWithDuplicates(c);
			
			childs.add(xml2TreeEncoding(childParsedMap));
			
		}
		
		return new StructEncodingTree(val, childs);
		
	}
	
	public static Collection<EncodingTree> parseAsNodeEncodingTrees(Collection<String> input){
		
		// The insertion-ordered set drops any tree equal to an earlier one.
		Set<EncodingTree> result = new LinkedHashSet<>();
		
		for(String xml : input){
			
			result.add(xml2NodeEncoding(XmlUtil.xml2MapWithDuplicates(xml)));
			
		}
		
		return result;
		
	}
	
	public static Map<Integer, EncodingTree> parseAsNodeEncodingTrees(Map<String, String> input){
		
		Map<Integer, EncodingTree> result = new HashMap<>();
		
		for(Map.Entry<String, String> entry : input.entrySet()){
			
			// Keys must be integer strings, or parseInt throws.
			result.put(Integer.parseInt(entry.getKey()), xml2NodeEncoding(XmlUtil.xml2MapWithDuplicates(entry.getValue())));
			
		}
		
		return result;
		
	}
	
	public static Collection<Pair<String, StructEncodingTree>> parseAsStructEncodingTrees(Map<String, String> input){
		
		// A HashSet gives no particular order to the pairs.
		Set<Pair<String, StructEncodingTree>> result = new HashSet<>();
		
		for(Map.Entry<String, String> entry : input.entrySet()){
			
			StructEncodingTree tree = xml2TreeEncoding(XmlUtil.xml2MapWithDuplicates(entry.getValue()));
			
			result.add(new ImmutablePair<>(entry.getKey(), tree));
			
		}
		
		return result;
		
	}
	
	public static int getBracketId(StructEncodingTree tree) throws IOException{
		
		String bracketStr = tree.getBracketEncoding();
		
		if(_DEBUG_5){
			System.out.println("[DEBUG-5]Before -- bracketStr@getBracketId() : " + bracketStr);
		}
		
		if(_DEBUG_5){
			System.out.println("[DEBUG-5]After  -- bracketStr@getBracketId() : " + bracketStr);
		}
		
		try{
		
			Integer id = structBrackets.findByBracket(bracketStr);
			
			// A lookup result of -1 is returned as -2, and any other id is returned unchanged; SQL
			// failures surface as IOException.
			if(id == -1){
				id = -2;
			}
			
			return id;
			
		}catch(SQLException e){
			throw new IOException(e);
		}
		
	}
	
	/**
	 * Returns the index just past the bracket that closes the one at start, tracking nesting
	 * depth; e.g. "(a(b))x" with start 0 returns 6. A stray ')' or reaching the end unmatched
	 * throws.
	 */
	private static int extractPart(String encoding, int start){

		List<Character> trackingStack = new ArrayList<>();
		
		for(int i = start;i < encoding.length();i++){
			
			if(encoding.charAt(i) == '('){
				trackingStack.add('(');
			}else if(encoding.charAt(i) == ')'){
				
				if(trackingStack.size() == 0){
					throw new IllegalArgumentException(String.format("Struct encoding %s has paranthesis mismatch starting from %d", encoding, start));
				}
				
				trackingStack.remove(trackingStack.size() - 1);
				
				if(trackingStack.isEmpty()){
					//Found matching close paranthesis for this level
					return i + 1;
				}
				
			}
			
		}
		
		throw new IllegalArgumentException(String.format("Struct encoding %s has paranthesis mismatch starting from %d", encoding, start));
		
	}
	
	/**
	 * Pops characters down to the nearest '(' and consumes it, returning them in their original
	 * order; e.g. stack ['(', '1', '2'] yields "12".
	 */
	private static String extractSequence(List<Character> stack){
		
		char next = stack.remove(stack.size() - 1);
		StringBuilder result = new StringBuilder();
		
		while(next != '('){
			
			result.insert(0, next);
			next = stack.remove(stack.size() - 1);
			
		}
		
		return result.toString();
		
	}
	
	/**
	 * Pops trees down to the nearest separator and consumes it, then pushes them back as one tree:
	 * a single tree unchanged, several as a composite in their original order.
	 */
	private static void combineResult(List<EncodingTree> stack){
		
		EncodingTree next = stack.remove(stack.size() - 1);
		List<EncodingTree> childList = new ArrayList<>();
		
		while( ! (next instanceof SeparatorEncodingTree)){
			
			childList.add(0, next);
			next = stack.remove(stack.size() - 1);
			
		}
		
		if(childList.size() == 1){
			
			stack.add(childList.get(0));
			
		}else{
			
			stack.add(new CompositeEncodingTree(childList));
			
		}
		
	}
	
	/**
	 * Marks where an open bracket began on the result stack so that combineResult knows where to
	 * stop; it carries no data, so its getters return null.
	 */
	private static class SeparatorEncodingTree implements EncodingTree{

		@Override
		public String getEncoding() {
			return null;
		}

		@Override
		public List<EncodingTree> children() {
			return null;
		}

		@Override
		public EncodingTree compact() {
			return this;
		}

		@Override
		public List<EncodingTree> dfsTraverse() {
			return null;
		}

		@Override
		public boolean isHashDictable() {
			return false;
		}

		@Override
		public String getRoot() {
			return null;
		}
		
	}
	
	/**
	 * Prints the encodings of three sample struct trees parsed by parseStructTree.
	 */
	public static void main(String[] argv){
		
		String inOrderTree = "(A)((B)((C))((D)))";
		
		StructEncodingTree parsedInOrder = parseStructTree(inOrderTree);
		System.out.println(parsedInOrder.getEncoding());
		
		String outOrderTree = "((A))(B)((C)((D)))";
		
		StructEncodingTree parsedOutOrder = parseStructTree(outOrderTree);
		System.out.println(parsedOutOrder.getEncoding());
		
		String bracketTest = "(,)((,)((,)((,)))((,)))((,)((,)((,))((,))))((,)((,)))";
		
		StructEncodingTree bracketTree = parseStructTree(bracketTest);
		System.out.println(bracketTree.getEncoding());
	}
	
}
