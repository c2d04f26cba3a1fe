package ai.learn.struct;

import ai.index.unindex.impl.UniDict;
import ai.keywords.SubstitutionUtil;
import ai.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public abstract class TraversableTree implements EncodingTree {

    // returns all subtrees of the tree in depth first order,
    // every subtree listed after its children
    @Override
    public List<EncodingTree> dfsTraverse() {
        List<EncodingTree> result = new ArrayList<EncodingTree>();
        for (EncodingTree t: children()) {
            result.addAll(t.dfsTraverse());
        }
        result.add(this);
        return result;
    }

    // A syntax tree can be categorized as a hashdictable tree if from
    // its plain-text encoding, there is at least one did mapped
    @Override
    public boolean isHashDictable() {
        boolean result = false;
        Map<String, Integer> matched =
            new UniDict().lookupByPlainText(StringUtils.toPlainText(getEncoding()));
        Map<Integer, Pair<String, Double>> matchedUid =
            SubstitutionUtil.translateDid2Uid(matched);
        if (matchedUid.size() > 0) {
            result = true;
        }
        return result;
    }
}
