/*
 * Builds an immutable tree of string labels whose children form a multiset, counted by a map from
 * child tree to count, and renders it as nested bracket strings. getEncoding sorts child
 * encodings, so trees with the same label and the same children produce one canonical string.
 * hashCode and equals use that string, which is also how duplicate children are merged at
 * construction. getBracketEncoding does the same for shape alone. getPermutedEncodings builds
 * every combination of the children's variant strings and inserts the bare label at each position.
 * Both strings are computed lazily and cached.
 */
package ai.learn.struct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class StructEncodingTree extends TraversableTree {

    /**
     * Label written inside the first bracket pair by getEncoding, and inserted bare among the
     * child strings by getPermutedEncodings.
     */
    private String root;

    // deeper level of the tree with a count
    private ConcurrentMap<StructEncodingTree, Integer> childs;

    // how the tree is encoded as string, cached once computed
    private String encoding;

    // encoding of the shape only, with every root replaced by ","
    private String bracketEncoding;

    private static class StructEncodingTreeComparator implements Comparator<StructEncodingTree> {

        // orders trees alphabetically by their encoding
        @Override
        public int compare(StructEncodingTree o1, StructEncodingTree o2) {
            return o1.getEncoding().compareTo(o2.getEncoding());
        }

    }

    public StructEncodingTree(String root,
                              List<? extends StructEncodingTree> childs) {
        this.root = root;
        this.childs = new ConcurrentHashMap<StructEncodingTree, Integer>();
        for (StructEncodingTree t: childs) {
            // Children with equal encodings share one key with a count, so [c, c, d] gives {c=2,
            // d=1}; hashing a child computes and caches its encoding at this point.
            Integer old = this.childs.putIfAbsent(t, 1);
            if (old != null) {
                this.childs.put(t, old + 1);
            }
        }
        // Only the constructor assigns root and childs, so these caches never need resetting once
        // filled.
        encoding = null;
        bracketEncoding = null;
    }

    public String getRoot() {
        return root;
    }

    public String getBracketEncoding() {
        if (bracketEncoding != null) {
            return bracketEncoding;
        }
        StringBuilder result = new StringBuilder();
        result.append("(").append(",").append(")");
        if (!childs.isEmpty()) {
            List<Map.Entry<StructEncodingTree, Integer>> childList =
                new ArrayList<Map.Entry<StructEncodingTree, Integer>>(childs.entrySet());
            // Children are appended in map iteration order; the string is then parsed back through
            // EncodingTreeUtil, and that result's encoding is what gets cached.
            for (Map.Entry<StructEncodingTree, Integer> t: childList) {
                for (int i=0; i<t.getValue(); i++) {
                    result.append("(");
                    result.append(t.getKey().getBracketEncoding());
                    result.append(")");
                }
            }
        }

        bracketEncoding = EncodingTreeUtil.parseStructTree(result.toString()).getEncoding();
        return bracketEncoding;
    }

    public String getEncoding() {
        if (encoding != null) {
            return encoding;
        }
        StringBuilder result = new StringBuilder();
        result.append("(").append(root).append(")");

        if (!childs.isEmpty()) {
            List<StructEncodingTree> temp = new ArrayList<StructEncodingTree>();
            for (Map.Entry<StructEncodingTree, Integer> t: childs.entrySet()) {
                for (int i=0; i<t.getValue(); i++) {
                    temp.add(t.getKey());
                }
            }

            // Sorting removes any dependence on list or map order, which hashCode and equals rely
            // on; in the main demo "(b)((d))" sorts before "(c)", giving (a)((b)((d)))((c)).
            Collections.sort(temp, new StructEncodingTreeComparator());
            for (StructEncodingTree t: temp) {
                result.append("(");
                result.append(t.getEncoding());
                result.append(")");
            }
        }

        encoding = result.toString();
        return encoding;
    }

    // returns every encoding obtained by combining the permuted encodings of
    // the children and inserting the root at each possible position
    public Collection<String> getPermutedEncodings() {
		if (this.childs.isEmpty()) {
			// A leaf has a single variant, for c just "(c)".
			return Arrays.asList(getEncoding());
		}
		Set<String> result = new HashSet<String>();
		for (List<String> p: permuteChildEncodings()) {
			// A combination of n child strings gives n+1 root positions; for b with child d this
			// yields (b)((d)) and ((d))(b), and the set drops any repeats.
			for (int i=0; i<=p.size(); i++) {
				StringBuilder sb = new StringBuilder();
				List<String> childP = new ArrayList<String>(p);
				childP.add(i, root);
				for (String s: childP) {
					sb.append("(").append(s).append(")");
				}
				result.add(sb.toString());
			}
		}
		return result;
	}

    @Override
    public List<EncodingTree> children() {
        List<EncodingTree> result = new ArrayList<EncodingTree>();
        // Each child appears as many times as its count, in map iteration order.
        for (Map.Entry<StructEncodingTree, Integer> t: childs.entrySet()) {
            for (int i=0; i<t.getValue(); i++) {
                result.add(t.getKey());
            }
        }
        return result;
    }

    @Override
    public EncodingTree compact() {
        return this;
    }

    @Override
    public int hashCode() {
        return getEncoding().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a plain one even when
        // the encodings match.
        if (getClass() != obj.getClass())
            return false;
        StructEncodingTree other = (StructEncodingTree) obj;
        return getEncoding().equals(other.getEncoding());
    }

    @Override
    public String toString() {
        return getEncoding();
    }

    private Collection<List<String>> permuteChildEncodings() {
        Set<List<String>> result = new HashSet<List<String>>();
        Map<Integer, Integer> tracker = new HashMap<Integer, Integer>();
        List<List<String>> possibilities = new ArrayList<List<String>>();
        for (EncodingTree e: children()) {
            StructEncodingTree t = (StructEncodingTree) e;
            // Each child contributes its own list of variants; the cast holds because the
            // constructor only accepts StructEncodingTree children.
            possibilities.add(new ArrayList<String>(t.getPermutedEncodings()));
        }
        for (int i=0; i<possibilities.size(); i++) {
            tracker.put(i, 0);
        }
        // tracker stores one chosen index per child, and the recursion advances it like an
        // odometer to reach every cross-product combination.
        recursivePermuteChildEncodings(result, possibilities, tracker, 0);
        return result;
    }

    private void recursivePermuteChildEncodings(Collection<List<String>> result,
                                                List<List<String>> possibilities,
                                                Map<Integer, Integer> tracker,
                                                int layer) {
        // Every layer has a chosen index, so one string is taken from each child to form one
        // combination.
        if (layer == possibilities.size()) {
            List<String> onePotential = new ArrayList<String>();
            for (int i=0; i<layer; i++) {
                onePotential.add(possibilities.get(i).get(tracker.get(i)));
            }
            result.add(onePotential);
            return;
        }

        for (int i=0; i<possibilities.get(layer).size(); i++) {
            recursivePermuteChildEncodings(result, possibilities, tracker, layer + 1);
            // Advances this layer's choice after each full sweep of the deeper layers.
            tracker.put(layer, tracker.get(layer) + 1);
        }
        // Resets the index so the next visit from the layer above starts again at the first
        // option.
        tracker.put(layer, 0);
    }

    /**
     * Builds a(c, b(d)) and prints its canonical encoding, its permuted encodings and its
     * shape-only encoding.
     */
    public static void main(String[] argv) {
    	StructEncodingTree c =
            new StructEncodingTree("c", new ArrayList<StructEncodingTree>());
        StructEncodingTree d =
           new StructEncodingTree("d", new ArrayList<StructEncodingTree>());
        StructEncodingTree b =
           new StructEncodingTree("b", Arrays.asList(d));
        StructEncodingTree a =
           new StructEncodingTree("a", Arrays.asList(c, b));
        System.out.println(a.getEncoding());
        System.out.println(a.getPermutedEncodings());
        System.out.println(a.getBracketEncoding());
    }
}
