/*
 * Turns text into substitution strings whose words are replaced by node uids, and maps between
 * dictionary ids (dids), node uids and plain text. Lookups first use UniDict or UniDictText to
 * find dids for a text or for each of its shingles. DictZindex then translates those dids into
 * weighted uids, and StructureDict serves as a fallback. The batch methods register one mapper per
 * input on a QueryContainer and run it, and the mappers write into the concurrent map or set
 * passed as "RESULT". The indexed variants key each result by an "indexTracker" counter, so the
 * output can be read back in input order. The debug flags are set once, in the static block, from
 * AiGlobalLrn._DEBUG_LEVEL.
 */
package ai.keywords;

import ai.core.matrix.LCS;
import ai.index.DictZindex;
import ai.index.StructureDict;
import ai.index.unindex.impl.StructureDictEntry;
import ai.index.unindex.impl.UniDict;
import ai.index.unindex.impl.UniDictText;
import ai.index.unindex.impl.UniHash;
import ai.index.unindex.impl.UniHashEntry;
import ai.index.unindex.impl.UniNode;
import ai.learn.struct.EncodingTreeUtil;
import ai.learning.AiGlobalLrn;
import ai.learning.bean.ZIndexNode;
import ai.learning.mr.mapper.RoughDIDSubstitutionMapper;
import ai.learning.mr.mapper.RoughUIDSubstitutionMapper;
import ai.learning.mr.mapper.SubstituteEncodingTreeUid2TextMapper;
import ai.learning.mr.mapper.UIDSubstitutionMapper;
import ai.learning.text.SubstitutionString;
import ai.learning.text.SubstutionStrings;
import ai.mr.IContainer;
import ai.mr.IMapper;
import ai.mr.container.QueryContainer;
import ai.utils.StringUtils;
import ai.utils.db.DBMapReduceQueryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class SubstitutionUtil {

    /**
     * The flags are cumulative: debug level N turns on _DEBUG_1 through _DEBUG_N, so level 3
     * enables flags 1, 2 and 3 but not 4 or 5.
     */
    private static boolean _DEBUG_1 = false;
    private static boolean _DEBUG_2 = false;
    private static boolean _DEBUG_3 = false;
    private static boolean _DEBUG_4 = false;
    private static boolean _DEBUG_5 = false;
    static{
        if(AiGlobalLrn._DEBUG_LEVEL>=5)
            _DEBUG_5 = true;
        if(AiGlobalLrn._DEBUG_LEVEL>=4)
            _DEBUG_4 = true;
        if(AiGlobalLrn._DEBUG_LEVEL>=3)
            _DEBUG_3 = true;
        if(AiGlobalLrn._DEBUG_LEVEL>=2)
            _DEBUG_2 = true;
        if(AiGlobalLrn._DEBUG_LEVEL>=1)
            _DEBUG_1 = true;
    }
    /**
     * The constructor is protected and takes no state, because every member here is static.
     */
    protected SubstitutionUtil() {
    }

    /**
     * This function is to substitute its substitution string further,
     * replacing each substituted node by the text of its encoding tree.
     */
    @SneakyThrows
    public static SubstitutionString substituteNodeFullTextEncoding(SubstitutionString text, UniHash uniHash) {
        SubstitutionString result = null;
        // With no substituted positions, the input object itself is returned, and no hash lookup
        // or container run happens.
        if(text.getSubsitutionPositions().isEmpty()) return text;

        if(_DEBUG_4) System.out.println("[DEBUG-4] Input for substitution@substituteNodeFullTextEncoding : "+text);
        // The hash entry of each substituted uid is loaded, and one mapper per entry converts that
        // entry's long encoding into text. The mapper stores the text in encodings under its uid,
        // and encodings is concurrent so the mappers can write into it during container.run().
        Map<Integer, UniHashEntry> entries = DBMapReduceQueryUtil.initUniHashEntries(text.getSubstitutionWords().keySet(), uniHash);
        Map<Integer, String> encodings = new ConcurrentHashMap<>();
        try(IContainer container = new QueryContainer()){
            for(Entry<Integer,UniHashEntry> entry : entries.entrySet()){
                IMapper mapper = new SubstituteEncodingTreeUid2TextMapper();
                Map<String, Object> param = new HashMap<>();
                param.put("RESULT",encodings);
                param.put("encoding",entry.getValue().getLongEncoding());
                param.put("uid",entry.getKey());
                param.put("uniHash",uniHash);
                mapper.setParameters(param);
                container.registerMapper(mapper);
            }
            // run() completes inside the try-with-resources block, so encodings is fully written
            // before it is read below.
            container.run();
        }
        // Each returned encoding text is parsed raw, and only the uids the mappers wrote appear in
        // converted, which changeOfSubstitution then applies to the input.
        Map<Integer,SubstitutionString> converted = new HashMap<>();
        for(Entry<Integer, String> entry : encodings.entrySet()){
            if(_DEBUG_4) System.out.println("[DEBUG-4] Output-1 for substitution@substituteNodeFullTextEncoding : "+result);
            converted.put(entry.getKey(), SubstutionStrings.parseTextRaw(entry.getValue()));
        }
        result = text.changeOfSubstitution(converted);
        if(_DEBUG_4) System.out.println("[DEBUG-4] Output-2 for substitution@substituteNodeFullTextEncoding : "+result);
        return result;
    }

    //Parses the text and substitutes the node names found in it by their uids
    public static SubstitutionString substituteNodeUID(String text) {
        // There are two passes: a raw parse with no dictionary gives the shingles used to build a
        // name-to-uid dictionary, and then the original text is parsed again with that dictionary.
        SubstitutionString raw = SubstutionStrings.parseTextRaw(text);
        if(_DEBUG_4) System.out.println("[DEBUG-4]Coming into substituteNodeUID(), "
                                        + "text : "+text + " -- raw : "+raw);
        Map<String, Integer> dict = constructUIDDict(raw);

        return SubstutionStrings.parseTextWithSubstitution(text, dict);
    }

    public static Map<Integer, Pair<String,Double>> translateDid2Uid(Map<String,Integer> matched) {
        // Only the dids in the values of matched are used, and its keys are ignored. The per-did
        // node lists are flattened into uid → (name, weight). A uid reached from several dids
        // keeps the pair of the did listed last, because the map returned below is ordered like
        // didList.
        Map<Integer,List<ZIndexNode>> didUidMap = translateDid2Uid(new ArrayList<>(matched.values()),true);
        Map<Integer, Pair<String,Double>> lookupResult = new HashMap<>();
        for(List<ZIndexNode> zIndexNodes : didUidMap.values()){
            for(ZIndexNode node : zIndexNodes){
                lookupResult.put(node.getNid(), new ImmutablePair<>(node.getName(),node.getWeight()));
            }
        }
        return lookupResult;
    }

    public static Map<Integer, List<ZIndexNode>> translateDid2Uid(List<Integer> didList, boolean needName) {
        // Every did gets its own entry in lookupResult, holding an empty list when nothing is
        // found. A duplicate did keeps its first insertion position but has its list replaced by
        // the later occurrence's list.
        DictZindex idx = new DictZindex();
        UniNode un = new UniNode();
        Map<Integer, Map<Integer,Double>> translated = idx.getNidByDid(didList);
        Map<Integer, List<ZIndexNode>> lookupResult = new LinkedHashMap<>();
        for(int did : didList) {
            List<ZIndexNode> nodes = new ArrayList<>();
            lookupResult.put(did, nodes);
            Map<Integer, Double> translatedUids = translated.get(did);
            // On a direct index hit, each nid is listed with the weight the index gives for this
            // did.
            if(translated.containsKey(did)){
                for(Entry<Integer, Double> entry : translatedUids.entrySet()){
                    int uid = entry.getKey();
                    double weight = entry.getValue();
                    String name = null;
                    // A name is looked up only when needName is set; otherwise the node carries a
                    // null name.
                    if(needName) name = un.getNameByUid(uid);
                    ZIndexNode zIndexNode = new ZIndexNode(uid, name, weight);
                    lookupResult.get(did).add(zIndexNode);
                }
            }else{
                // When the index has no entry for the did, StructureDict.isInstance supplies a
                // structure id, and only a positive id is used. Each node of that structure is
                // then added with a default weight of 1.0.
                StructureDict sd = new StructureDict();
                int id = sd.isInstance(did);
                if(id>0){
                    StructureDictEntry se = sd.find(id);
                    Collection<Integer> uids = se.getNodes();
                    for(int uid : uids){
                        Double weight = 1d;
                        if(translatedUids!=null&&translatedUids.containsKey(uid)) {
                            weight = translatedUids.get(uid);
                            weight ++;
                        }
                        String name = null;
                        if(needName) name = un.getNameByUid(uid);
                        ZIndexNode zIndexNode = new ZIndexNode(uid, name, weight);
                        lookupResult.get(did).add(zIndexNode);
                    }
                }
            }
        }
        return lookupResult;
    }

    public static Map<String, Integer> constructUIDDict(Collection<Integer> nodes, SubstitutionString text) {
        Map<String, Integer> result = new HashMap<>();
        UniDictText dict = new UniDictText();
        // Shingles of every length from 1 up to text.length() are looked up, restricted to the
        // given nodes. Because putAll overwrites, a name found again in a later, longer shingle
        // takes the uid from that later lookup.
        for(int i = 1; i<=text.length();i++){
            for(SubstitutionString k : text.kshingles(i)){
                result.putAll(dict.lookupNodesByPlainText(nodes,k.toFullString()));
            }
        }
        return result;
    }

    /**
     * This function is to construct an uid dictionary with substitution string
     * Note: key is the name of the node, value is the uid
     */
    public static Map<String, Integer> constructUIDDict(SubstitutionString text) {

        // The loop is the same as in the overload above, but it searches the whole UniDict and
        // then translates the matched dids to uids. The name from translateDid2Uid becomes the
        // key, so a repeated name keeps the uid seen last.
        Map<String, Integer> result = new HashMap<>();
        UniDict dict = new UniDict();
        for(int i = 1; i<=text.length();i++){
            for(SubstitutionString k : text.kshingles(i)){
                Map<String, Integer> matched = dict.lookupByPlainText(k.toFullString());
                for(Entry<Integer,Pair<String,Double>> entry : translateDid2Uid(matched).entrySet()){
                    result.put(entry.getValue().getKey(),entry.getKey());
                }
            }
        }
        return result;
    }

    public static Map<String, Integer> lookupByPlainText(Collection<Integer> nodes, String str) {
        // The whole string is matched as one piece with no shingling, and only the given nodes are
        // considered.
        UniDictText dict = new UniDictText();
        return dict.lookupNodesByPlainText(nodes,str);
    }

    public static Map<Integer,Double> lookupNodesWeight(SubstitutionString text) {
        // This builds uid → weight over all shingles. A uid reached more than once keeps the
        // weight from the last shingle processed, which is one of the longest shingles containing
        // it.
        Map<Integer,Double> result = new HashMap<>();
        UniDict dict = new UniDict();
        for(int i = 1; i<=text.length();i++){
            for(SubstitutionString k : text.kshingles(i)){
                Map<String, Integer> matched = dict.lookupByPlainText(k.toFullString());
                for(Entry<Integer,Pair<String,Double>> entry : translateDid2Uid(matched).entrySet()){
                    result.put(entry.getKey(),entry.getValue().getValue());
                }
            }
        }
        return result;
    }

    public static Map<String, Integer> lookupByPlainText(String str) {

        // This is the single-string form of constructUIDDict: there is no shingling, and it
        // returns node name → uid.
        UniDict dict = new UniDict();
        Map<String, Integer> matched = dict.lookupByPlainText(str);
        Map<String, Integer> result = new HashMap<>();
        for(Entry<Integer,Pair<String,Double>> entry : translateDid2Uid(matched).entrySet()){
            result.put(entry.getValue().getKey(),entry.getKey());
        }
        return result;
    }

    public static String getPlainText(int nid) {
        // An empty hint makes the multi-did case below fall back to picking the shortest text.
        return getPlainText(nid,"");
    }

    public static String getPlainText(int nid, String hint) {
        String result = null;
        DictZindex idx = new DictZindex();
        UniDict dict = new UniDict();
        // The result is null when the nid has no dids, and the text of the only did when it has
        // exactly one. When it has several dids, the choice uses the hint if one is given, or else
        // the shortest text.
        Collection<Integer> dids = idx.getDidByNid(nid);
        if(dids.size()>1) {
            if(_DEBUG_3) {
                for(int did:dids) System.out.println("[DEBUG-3]Multiple dids on nid: " + nid + " as did: "+did);
            }
            if(hint!=null && hint.length()>0)
                result = getPlainText(dids,dict,hint);
            else
                result = getPlainText(dids,dict);
        }else {
            if(dids.size()>0) {
                int did = dids.iterator().next();
                result = dict.getPlainText(did);
            }
        }

        return result;
    }

    private static String getPlainText(Collection<Integer> dids, UniDict dict, String hint) {
        String result = "";
        // The candidates are narrowed to the dids whose text contains the hint. With several
        // candidates the shortest text wins, and with one its text is used. With none, the text
        // with the largest LCS score against the hint is chosen. Ties keep the first did iterated,
        // and if every score is 0 the result stays "". For hint "abc" with texts "abd" and "xyz",
        // neither contains "abc", so "abd" wins with a score of 2 against 0.
        Set<Integer> cdids = new HashSet<>();
        for(Integer did:dids) {
            String tmpS = dict.getPlainText(did);
            if(tmpS.contains(hint)) {
                cdids.add(did);
            }
        }
        if(cdids.size()>1) {
            result = getPlainText(cdids,dict);
        }else if(cdids.size()>0){
            result = dict.getPlainText(cdids.iterator().next());
        }else {
            int maxLen = 0;
            for(Integer did:dids) {
                String tmpS = dict.getPlainText(did);
                int lcs = LCS.lcs(tmpS, hint);
                if(lcs>maxLen) {
                    maxLen=lcs;
                    result = tmpS;
                }
            }
        }
        return result;

    }

    private static String getPlainText(Collection<Integer> dids, UniDict dict) {
        String result = "";
        // The shortest text is chosen. The comparison is strict, so among equal lengths the first
        // did iterated wins, and an empty collection returns "".
        int minLen = Integer.MAX_VALUE;
        for(Integer did : dids) {
            String tmpS = dict.getPlainText(did);
            if(tmpS.length()<minLen) {
                minLen=tmpS.length();
                result = tmpS;
            }
        }
        return result;
    }

    public static Map<Integer, Double> matchHitByPlainTextFuzzy(Collection<Integer> nodes, String str) {
        // This passes the fuzzy hit scoring straight to UniDictText, restricted to the given
        // nodes.
        UniDictText dict = new UniDictText();
        return dict.hitNodesByPlainText(nodes,str);
    }

    public static Map<Integer, Double> matchHitByPlainTextFuzzy(String str) {
        UniDict dict = new UniDict();
        // Each uid of a matched did receives that did's fuzzy score, not the index weight. A uid
        // reached from several dids keeps the score of whichever did is iterated last, and dids
        // the index cannot translate are dropped.
        Map<Integer,Double> matched = dict.matchHitByPlainTextFuzzy(str);
        Map<Integer, Double> result = new HashMap<>();
        DictZindex idx = new DictZindex();
        Map<Integer, Map<Integer, Double>> translated = idx.getNidByDid(matched.keySet());
        for(Entry<Integer, Double> d : matched.entrySet())
            if(translated.containsKey(d.getKey()))
                for(int uid : translated.get(d.getKey()).keySet())
                    result.put(uid, d.getValue());
        return result;
    }

    // fills every (i) in one pass, so that a value looking like a later placeholder stays as it is
    private static String fillPlaceholders(List<String> substitutions, String factorStr) {
        // The pattern matches only (n) with n ≥ 1 and no leading zero, so (0) and (01) stay
        // literal. A digit run beyond int range makes parseInt throw NumberFormatException.
        Matcher m = Pattern.compile("\\(([1-9][0-9]*)\\)").matcher(factorStr);
        StringBuffer result = new StringBuffer();
        while(m.find()) {
            int i = Integer.parseInt(m.group(1));
            // Placeholders are 1-based, and an index past the list end keeps its placeholder text.
            // quoteReplacement keeps $ and \ in values from being read as group references. With
            // ["a","b"], "(2)+(1)+(3)" becomes "(b)+(a)+(3)".
            m.appendReplacement(result, Matcher.quoteReplacement(i > substitutions.size() ? m.group() : "(" + substitutions.get(i - 1) + ")"));
        }
        m.appendTail(result);
        return result.toString();
    }

    public static String substituteNode(List<String> substitutions, String factorStr) {
        String result = fillPlaceholders(substitutions, factorStr);
        //Parse to NodeTree
        result = EncodingTreeUtil.parseNodeTree(result).getEncoding();
        return result;
    }

    public static String substituteStruct(List<String> substitutions, String factorStr) {
        String result = fillPlaceholders(substitutions, factorStr);
        //Parse to StructTree
        result = EncodingTreeUtil.parseStructTree(result).getEncoding();
        return result;
    }

    @SneakyThrows
    public static Collection<SubstitutionString> substituteUID(Collection<String> input) {
        // The input is copied into a HashSet, so duplicates are processed once and the iteration
        // order no longer follows the caller's.
        input = new HashSet<>(input);
        if(_DEBUG_4) System.out.println("[DEBUG-4] " + input.size() + " inputs @substituteUID");
        Map<Integer, SubstitutionString> roughBuffer = new ConcurrentHashMap<>();
        Set<SubstitutionString> regBuffer = Collections.newSetFromMap(new ConcurrentHashMap<>());

        try (IContainer container = new QueryContainer()) {
            int counter = 0;
            for (String k : input) {
                IMapper subMapper = null;
                // An input of 10 characters or fewer goes to the rough mapper, keyed by counter in
                // roughBuffer. A longer input goes to the regular mapper, which writes into the
                // set regBuffer. For example, "short text" (10 characters) takes the rough path.
                if (k.length() <= 10) {
                    subMapper = new RoughUIDSubstitutionMapper();
                    Map<String, Object> param = new HashMap<>();
                    param.put("indexTracker", counter++);
                    param.put("RESULT", roughBuffer);
                    param.put("substitutionCandidate", k);
                    subMapper.setParameters(param);
                } else {
                    subMapper = new UIDSubstitutionMapper();
                    Map<String, Object> param = new HashMap<>();
                    param.put("RESULT", regBuffer);
                    param.put("substitutionCandidate", k);
                    subMapper.setParameters(param);
                }
                container.registerMapper(subMapper);
            }
            container.run();
        }
        if(_DEBUG_5) System.out.println("[DEBUG-5] #"+(roughBuffer.size()+regBuffer.size()) + " buffers @substituteUID");
        // Regular results come first, then the rough ones, so the output is not aligned with the
        // input. Results equal under SubstitutionString.equals merge in regBuffer.
        List<SubstitutionString> subbed = new ArrayList<>();
        subbed.addAll(regBuffer);
        subbed.addAll(roughBuffer.values());
        return subbed;

    }


    @SneakyThrows
    public static Collection<SubstitutionString> parallelSubstituteUID(Collection<String> input) {

        // There is no length split and no deduplication up front. Results land in a set, so order
        // is lost and the returned size can be smaller than the input.
        Set<SubstitutionString> buffer = Collections.newSetFromMap(new ConcurrentHashMap<>());
        try(IContainer container = new QueryContainer()){
            for(String k : input) {
                IMapper subMapper = new UIDSubstitutionMapper();
                Map<String, Object> param = new HashMap<>();
                param.put("RESULT",buffer);
                param.put("substitutionCandidate",k);
                subMapper.setParameters(param);
                container.registerMapper(subMapper);
            }
            container.run();
        }
        return buffer;
    }

    @SneakyThrows
    public static List<SubstitutionString> parallelFuzzySubstituteDict(Collection<String> input) {
        // indexTracker gives each mapper its input position, so the results can be read back in
        // input order despite concurrent writes.
        Map<Integer, SubstitutionString> buffer = new ConcurrentHashMap<>();
        try(IContainer container = new QueryContainer()){
            int counter = 0;
            for(String k : input) {
                IMapper subMapper = new RoughDIDSubstitutionMapper();
                Map<String, Object> param = new HashMap<>();
                param.put("indexTracker",counter++);
                param.put("RESULT",buffer);
                param.put("substitutionCandidate",k);
                subMapper.setParameters(param);
                container.registerMapper(subMapper);
            }
            container.run();
        }
        List<SubstitutionString> result = new ArrayList<>();
        // The buffer is read by positions 0 to size-1, so the result lines up with the input's
        // iteration order. A position no mapper filled shows up as null in the list.
        for (int i = 0; i < input.size(); i++){
            result.add(buffer.get(i));
        }
        return result;
    }

    @SneakyThrows
    public static List<SubstitutionString> parallelFuzzySubstitution(List<String> input) {
        if(_DEBUG_4) System.out.println("[DEBUG-4] " + input.size() + " inputs @parallelFuzzySubstitution with size : " + input.size());
        // This follows parallelFuzzySubstituteDict with the rough uid mapper, returning one entry
        // per input position, or null where nothing was written.
        Map<Integer, SubstitutionString> buffer = new ConcurrentHashMap<>();
        try(IContainer container = new QueryContainer()){

            int counter = 0;
            for(String k : input) {
                IMapper subMapper = new RoughUIDSubstitutionMapper();
                Map<String, Object> param = new HashMap<>();
                param.put("indexTracker",counter++);
                param.put("RESULT",buffer);
                param.put("substitutionCandidate",k);
                subMapper.setParameters(param);
                container.registerMapper(subMapper);
            }
            container.run();
        }
        if(_DEBUG_5) System.out.println("[DEBUG-5] #"+buffer.size() + " buffers @parallelFuzzySubstitution");
        List<SubstitutionString> result = new ArrayList<>();
        for (int i = 0; i < input.size(); i++){
            result.add(buffer.get(i));
        }
        return result;
    }

    public static List<String> substitutedStringtoNodeList(SubstitutionString sub) {
        // The TreeMap sorts positions ascending, so the symbols follow text order. Each position
        // maps to a uid, and that uid maps to its substituted word.
        SortedMap<Integer, Integer> positionMap = new TreeMap<>(sub.getSubsitutionPositions());

        Map<Integer, SubstitutionString> dict = new HashMap<>(sub.getSubstitutionWords());
        List<String> subSymbolList = new ArrayList<>();

        for (int p : positionMap.keySet()) {
            int uid = positionMap.get(p);
            // A uid with no entry in the substitution words gives null here, and the toFullString
            // call then throws a NullPointerException.
            subSymbolList.add(dict.get(uid).toFullString());
        }

        return subSymbolList;
    }

    public static List<Integer> substitutedStringtoUidList(SubstitutionString sub) {
        // This returns the uids in text-position order, keeping repeats.
        SortedMap<Integer, Integer> positionMap = new TreeMap<>(sub.getSubsitutionPositions());


        List<Integer> subSymbolList = new ArrayList<>();

        for (int p : positionMap.keySet()) {
            int uid = positionMap.get(p);
            subSymbolList.add(uid);
        }

        return subSymbolList;
    }

    public static List<String> uidToString(List<Integer> uidList) {
        List<String> fullTextList = new ArrayList<>();
        // Negative values are dropped, while 0 and above are kept: [5, -1, 0] gives ["5", "0"].
        for (Integer i : uidList) {
            if (i > -1)
                fullTextList.add(i.toString());
        }

        return fullTextList;
    }

    public static List<String> splitByNodeCounts(List<String> sentences, int maxLength) {
        List<String> finalSentences = new ArrayList<>();
        // Each sentence is fuzzily substituted first. If it holds more uids than maxLength, its
        // full string is split into short phrases; otherwise it is kept whole. With maxLength 3, a
        // sentence with 4 uids is split.
        for (SubstitutionString s : parallelFuzzySubstitution(sentences)) {
            if (substitutedStringtoUidList(s).size() > maxLength) {
                finalSentences.addAll(StringUtils.toShortPhrase(s.toFullString()));
            }
            else finalSentences.add(s.toFullString());
        }
        return finalSentences;
    }

    public static boolean isShingleOverlap(SubstitutionString s1, SubstitutionString s2, Map<SubstitutionString, List<SubstitutionString>> shingleMap) {
        // Only the first shingle listed for each string is compared. A key missing from
        // shingleMap, or an empty list, throws an exception.
        SubstitutionString k1 = shingleMap.get(s1).get(0);
        SubstitutionString k2 = shingleMap.get(s2).get(0);
        if (k1.overlapsWith(k2)) {
            return true;
        }
        return false;
    }

    public static Map<Integer, Map<Integer,Double>> generateTranslator(List<Integer> uids, Collection<Integer> limit, int approach) {
        Map<Integer, Map<Integer, Double>> translate = new HashMap<>();
        // Approaches 1 and 3 treat the ids as dids and translate them through DictZindex.
        // Approaches 2 and 4 map each id to itself with weight 1.0. Any other approach returns an
        // empty map. A null limit means no filtering; otherwise only keys in limit are kept. With
        // approach 2, uids [7, 8] and limit {8}, the result is {8: {8: 1.0}}.
        if (approach == 3 || approach == 1) {
            Map<Integer, Map<Integer, Double>> translateBuffer = new DictZindex().getNidByDid(uids);
            for (Entry<Integer, Map<Integer, Double>> e : translateBuffer.entrySet()) {
                if (limit == null) {
                    translate.put(e.getKey(), e.getValue());
                } else {
                    if (limit.contains(e.getKey())) {
                        translate.put(e.getKey(), e.getValue());
                    }
                }
            }
            return translate;
        } else if (approach == 2 || approach == 4) {
            for (Integer uid : uids) {
                Map<Integer, Double> uidMap = new HashMap<>();
                uidMap.put(uid, 1.0);
                if (limit == null) {
                    translate.put(uid, uidMap);
                } else {
                    if (limit.contains(uid)) {
                        translate.put(uid, uidMap);
                    }
                }
            }
            return translate;
        } else {
            return translate;
        }
    }

    public static Map<Integer, Map<Integer,Double>> generateTranslator(List<Integer> uids, int approach) {
        // This overload applies no limit, so every translated id is kept.
        return generateTranslator(uids, null, approach);
    }

    public static List<SubstitutionString> filter(List<SubstitutionString> substituted) {
        List<SubstitutionString> filter = new ArrayList<>();
        // Only strings with a positive length and a non-empty toString() are kept, in their
        // original order.
        for (SubstitutionString sbs : substituted) {
            if(_DEBUG_3) System.out.println(String.format("[DEBUG-3] sbs size: %d -- sbs String size: %d", sbs.length(), sbs.toString().length()));

            if (sbs.length() > 0 && sbs.toString().length() > 0)
                filter.add(sbs);
        }
        return filter;
    }

}
