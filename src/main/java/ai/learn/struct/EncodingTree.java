/*
 * Common contract for bracket-encoded trees: encoding string, children, compaction, traversal and
 * root.
 */
package ai.learn.struct;

import java.util.List;

public interface EncodingTree {

	String getEncoding();

	List<EncodingTree> children();

	EncodingTree compact();
	
	List<EncodingTree> dfsTraverse();
	
	boolean isHashDictable();
	
	String getRoot();

}
