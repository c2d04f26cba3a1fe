/*
 * Holds an ordered list of child encoding trees and renders them as one bracket string, wrapping
 * any child that has children of its own in an extra pair of parentheses. compact walks the
 * children and compacts the non-elementary ones recursively. When every child is elementary but at
 * least one is not hash-dictable, it merges them into a single elementary node by stripping each
 * child's outer brackets. getRoot is the encoding with all parentheses removed, and equality and
 * hashing depend only on the child list, so composites with equal children in the same order are
 * equal.
 */
package ai.learn.struct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class CompositeEncodingTree extends TraversableTree{

	private List<EncodingTree> childs;
	
	public CompositeEncodingTree(List<EncodingTree> childs){
		
		// Copies the given list so later changes to the caller's list do not alter this tree.
		this.childs = new ArrayList<>(childs);
		
	}
	
	@Override
	public String getEncoding() {

		StringBuilder result = new StringBuilder();
		
		for(EncodingTree e : this.childs){
			
			// A child without children is appended as is, while one with children gets an extra
			// wrapper; e.g. children "(3)" and a composite rendering "(4)(5)" give "(3)((4)(5))".
			if(e.children().isEmpty()){
				result.append(e.getEncoding());
			}else{
				result.append("(").append(e.getEncoding()).append(")");
			}
			
		}
		
		return result.toString();
		
	}

	@Override
	public List<EncodingTree> children() {
		// Returns a copy, so callers cannot change this tree's child list through it.
		return new ArrayList<>(this.childs);
	}

	@Override
	public EncodingTree compact() {
		
		List<EncodingTree> newChild = new ArrayList<>();
		boolean allElementary = true;
		boolean allDictable = true;
		
		for(EncodingTree t : this.childs){
			
			// Any non-elementary child is compacted recursively and rules out merging at this
			// level.
			if(! (t instanceof ElementaryEncodingTree)){
				
				allElementary = false;
				
				newChild.add(t.compact());
				continue;
				
			}
			if(! t.isHashDictable()){
				allDictable = false;
				newChild.add(t);
				continue;
			}
				
			newChild.add(t);
		}
		
		// Merges only when every child is elementary and at least one is not hash-dictable; e.g.
		// children "(1)" and "(2)" become one elementary "(12)".
		if(allElementary && !allDictable){
			return compactList(newChild);
		}
		
		// Otherwise several children stay a composite, while a single remaining child is returned
		// directly, dropping this level.
		if(newChild.size() > 1){
			return new CompositeEncodingTree(newChild);
		}
		
		return newChild.get(0);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((childs == null) ? 0 : childs.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CompositeEncodingTree other = (CompositeEncodingTree) obj;
		if (childs == null) {
			if (other.childs != null)
				return false;
		} else if (!childs.equals(other.childs))
			return false;
		return true;
	}
	
	@Override
	public String toString(){
		return this.getEncoding();
	}

	private EncodingTree compactList(List<EncodingTree> compactList) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		
		for(EncodingTree t : compactList){
			
			// Drops the first and last character of each encoding, expecting them to be the outer
			// brackets.
			sb.append(t.getEncoding().substring(1, t.getEncoding().length() - 1));
					
		}
		
		sb.append(")");
		
		return new ElementaryEncodingTree(sb.toString());
		
	}

	@Override
	public String getRoot() {
		// E.g. "(3)((4)(5))" gives "345".
		return this.getEncoding().replaceAll(Pattern.quote("("), "").replaceAll(Pattern.quote(")"), "");
	}

}
