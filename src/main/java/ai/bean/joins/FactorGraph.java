package ai.bean.joins;

import ai.dao.joins.FactorsDao;
import ai.keywords.SubstitutionUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * A forest of factor nodes for one dimension, with roots keyed by pattern. Nodes and links refer
 * to each other by factor sequence.
 */
public class FactorGraph {

	/**
	 * Both child maps are keyed by the child's sequence, so a child's link and node share one key.
	 */
	public static class FactorTreeNode {

		private FactorBean factorBean;
		private Map<Integer, LinkBean> childLinks;
		private Map<Integer, FactorTreeNode> childNodes;

		public FactorTreeNode(FactorBean factorBean) {
			super();
			this.factorBean = factorBean;
			this.childLinks = new HashMap<>();
			this.childNodes = new HashMap<>();
		}

		public FactorBean getFactorBean() {
			return factorBean;
		}

		public void setFactorBean(FactorBean factorBean) {
			this.factorBean = factorBean;
		}

		public Map<Integer, LinkBean> getChildLinks() {
			return childLinks;
		}

		public void setChildLinks(Map<Integer, LinkBean> childLinks) {
			this.childLinks = childLinks;
		}

		public Map<Integer, FactorTreeNode> getChildNodes() {
			return childNodes;
		}

		public void setChildNodes(Map<Integer, FactorTreeNode> childNodes) {
			this.childNodes = childNodes;
		}

		@Override
		public String toString() {
			return factorBean.getPattern();
		}

	}

	private Map<String, FactorTreeNode> roots;
	private int dimension;

	/**
	 * With exactly one factor, no links are read and that factor is the only root. With no
	 * factors, the graph has no roots. SQLException is rethrown as IllegalStateException.
	 */
	public static FactorGraph constructTree(FactorsDao dao, int dimension) {
		Set<Integer> possibleRoots = new HashSet<>();
		List<FactorTreeNode> result = new ArrayList<>();

		try {
			Collection<FactorBean> factors = dao.getFactorBeans(dimension);
			Collection<LinkBean> links = null;
			if (factors.size() == 1) {
				FactorTreeNode soleNode = new FactorTreeNode(factors.iterator().next());
				return new FactorGraph(Arrays.asList(soleNode), dimension);
			} else {
				links = dao.getLinks(dimension);
			}

			// We only include the possible parent nodes into the roots and
			// remove them by sequence if they end up being children of other
			// nodes. If orphans exist (i.e. when links are not constructed
			// properly), this method can return a sub-forest instead of a
			// single tree.
			Map<Integer, FactorBean> beanSeqMap = new HashMap<>();
			Map<Integer, Collection<LinkBean>> linkChildMap = new HashMap<>();
			Map<Integer, FactorTreeNode> nodeMap = new HashMap<>();

			for (FactorBean f : factors) {
				beanSeqMap.put(f.getSequence(), f);
				possibleRoots.add(f.getSequence());
			}
			for (LinkBean l : links) {
				if (!linkChildMap.containsKey(l.getSequenceParent())) {
					linkChildMap.put(l.getSequenceParent(), new ArrayList<>());
				}
				linkChildMap.get(l.getSequenceParent()).add(l);
				// A factor that is the child in any link can never be a root.
				possibleRoots.remove(l.getSequenceChild());
			}
			for (Entry<Integer, Collection<LinkBean>> e : linkChildMap.entrySet()) {
				// A link whose sequence has no factor gives a node with a null bean.
				FactorBean parentFactor = beanSeqMap.get(e.getKey());
				// Nodes are shared by sequence, so a child linked from two parents is one node.
				if (!nodeMap.containsKey(e.getKey())) {
					nodeMap.put(e.getKey(), new FactorTreeNode(parentFactor));
				}
				FactorTreeNode parentNode = nodeMap.get(e.getKey());
				for (LinkBean l : e.getValue()) {
					FactorBean childFactor = beanSeqMap.get(l.getSequenceChild());
					if (!nodeMap.containsKey(l.getSequenceChild())) {
						nodeMap.put(l.getSequenceChild(), new FactorTreeNode(childFactor));
					}
					FactorTreeNode childNode = nodeMap.get(l.getSequenceChild());
					parentNode.getChildLinks().put(l.getSequenceChild(), l);
					parentNode.getChildNodes().put(l.getSequenceChild(), childNode);
				}
			}

			for (Integer i : possibleRoots) {
				// factors without any links become standalone roots
				result.add(nodeMap.containsKey(i) ? nodeMap.get(i) : new FactorTreeNode(beanSeqMap.get(i)));
			}

		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}

		return new FactorGraph(result, dimension);
	}

	private FactorGraph(Collection<FactorTreeNode> roots, int dimension) {
		this.roots = new HashMap<>();
		this.dimension = dimension;
		for (FactorTreeNode n : roots) {
			// Roots with equal patterns keep only the last one added.
			this.roots.put(n.getFactorBean().getPattern(), n);
		}
	}

	/**
	 * Iterates over all the factors of the tree matching to their dimension. It
	 * will clone each factor and replace the pattern with the one corresponding
	 * to the lower dimension factor that is specified by this particular
	 * substitution.
	 * 
	 * The links are left intact with sequences defined for the children nodes
	 * kept intact (since the structure of the tree also stays the same)
	 */
	public FactorGraph substitute(List<String> substitution) {
		// Exactly one substitution string per dimension.
		if (dimension != substitution.size()) {
			throw new IllegalArgumentException("The substitution list does not match the dimension");
		}
		List<FactorTreeNode> roots = new ArrayList<>();
		Map<Integer, FactorTreeNode> nodeTracker = new HashMap<>();
		for (FactorTreeNode n : this.roots.values()) {
			FactorTreeNode newRoot = copyAndSubFactor(n, substitution);
			roots.add(newRoot);
			nodeTracker.put(newRoot.getFactorBean().getSequence(), newRoot);
			// The traversal starts with n itself, so the root copy made above is reused from
			// nodeTracker. The tracker spans all roots, so a node shared by several trees is
			// copied once.
			for (FactorTreeNode c : iterativeTraverse(n)) {
				if (!nodeTracker.containsKey(c.getFactorBean().getSequence())) {
					nodeTracker.put(c.getFactorBean().getSequence(), copyAndSubFactor(c, substitution));
				}
				FactorTreeNode newParent = nodeTracker.get(c.getFactorBean().getSequence());
				for (Entry<Integer, FactorTreeNode> e : c.getChildNodes().entrySet()) {
					FactorTreeNode origChildNode = e.getValue();
					if (!nodeTracker.containsKey(origChildNode.getFactorBean().getSequence())) {
						nodeTracker.put(origChildNode.getFactorBean().getSequence(), copyAndSubFactor(origChildNode, substitution));
					}
					FactorTreeNode newChildNode = nodeTracker.get(e.getKey());
					newParent.getChildNodes().put(e.getKey(), newChildNode);
				}
				// Link beans are shared with this graph, not copied. Their child-sequence keys
				// stay valid because substitution changes only patterns.
				newParent.setChildLinks(c.getChildLinks());
			}
		}
		return new FactorGraph(roots, dimension);
	}

	public Collection<String> rootPatterns() {
		// Returns a copy, so callers cannot change the root map.
		return new HashSet<>(roots.keySet());
	}
	
	/**
	 * Extracts all the conditionals from this tree as one map.
	 */
	public Map<String, Double> asFactorMap(String rootPattern) {
		FactorTreeNode root = roots.get(rootPattern);
		if (root == null) {
			throw new IllegalArgumentException(rootPattern);
		}
		Map<String, Double> result = new HashMap<>();
		// The root takes its own factor. Every other node takes the child factor of the link
		// leading to it. If a pattern is reached twice, the last one visited wins.
		result.put(root.getFactorBean().getPattern(), root.getFactorBean().getFactor());
		for (FactorTreeNode f : iterativeTraverse(root)) {
			for (Entry<Integer, LinkBean> e : f.getChildLinks().entrySet()) {
				FactorTreeNode node = f.getChildNodes().get(e.getKey());
				result.put(node.getFactorBean().getPattern(), e.getValue().getFactorChild());
			}
		}
		return result;
	}

	/**
	 * Breadth-first, root first. A node reachable through several parents is listed once per path.
	 */
	public Collection<FactorTreeNode> iterativeTraverse(FactorTreeNode root) {
		List<FactorTreeNode> queue = new ArrayList<>();
		queue.add(root);
		List<FactorTreeNode> result = new ArrayList<>();
		while (!queue.isEmpty()) {
			FactorTreeNode next = queue.remove(0);
			result.add(next);
			for (FactorTreeNode f : next.getChildNodes().values()) {
				queue.add(f);
			}
		}
		return result;
	}

	/**
	 * This method clones the factor bean of an existing tree node and 
	 * substitutes the new string values as defined by the multidim key.
	 */
	private FactorTreeNode copyAndSubFactor(FactorTreeNode orig, List<String> substitution) {
		// Copies the bean so the original graph keeps its patterns. Dimension, factor and sequence
		// are carried over unchanged.
		FactorBean copiedFactor = new FactorBean(orig.getFactorBean().getDimension(), orig.getFactorBean().getPattern(),
				orig.getFactorBean().getFactor(), orig.getFactorBean().getSequence());
		copiedFactor.setPattern(SubstitutionUtil.substituteNode(substitution, copiedFactor.getPattern()));
		return new FactorTreeNode(copiedFactor);
	}
}
