package ai.learning;

import ai.bp.AiGlobalBP;
import ai.eigens.AiGlobalEigens;

/**
 * Constants only; implementers also see AiGlobalBP and AiGlobalEigens. Literal constants are
 * inlined into callers at compile time, so a change here needs dependants recompiled.
 */
public interface AiGlobalLrn extends AiGlobalBP, AiGlobalEigens {

	/**
	 * Learning Parameters
	 */
	// THE SEPERATOR BETWEEN CHARACTERS
	public final static String SEPERATOR = " ";
	
	// THE CONCATOR BETWEEN THE VALUES IN A VALUE_STR
	public final static String CONCATOR = ",";
		
	// 1. Learning Approaches<BR>
	// 1) Pre_Learning(Processing)
	public final static int PHASE_PRE_LEARN = 0;
	
	// 2) Do_Learning(Apply Sliding Window)
	public final static int PHASE_DO_LEARN = 1;
	
	// 3) Post_Learning(Afterword)
	public final static int PHASE_POST_LEARN = 2;
	
	// 2. Learning Assistance Setups<BR>
	// 1) The uid displays the situation in which the keyword is 
	//    still in the intermediate state and uid not set yet.
	public final static int UID_BACKUP = -2;
	
	// 2) The uid displays the situation in which the keyword
	//    contains characters never got appearing before.
	public final static int UID_NONE = -1;
	
	// 3) The basic uid that displays the keyword is a hidden layer node with
	//    only one character for the hidden node.
	public final static int UID_BASE = 0;
	
	// 4. Learning sorting approach<BR>
	// 1) Sort as the length of the Keyword
	public final static int SORT_AS_LENGTH = 1;
	
	// 2) Sort as the frequency of the Keyword
	public final static int SORT_AS_FREQUENCY = 2;
	
	// 3) Sort as default
	public final static int SORT_AS_DEFAULT = 
			//Do not Modify
			SORT_AS_FREQUENCY;
	
	// 5. Learning frequent tiers to divide all the keywords into several groups
	public final static double FREQUENCY_THRESHOLD_KEYWORDS = 17.99;
	/**
	 * Used together with FREQUENCY_THRESHOLD_KEYWORDS above to split keywords into frequency
	 * groups.
	 */
	public final static double FREQUENCY_THRESHOLD_CURVE = 1.99;
	
	// 6. Split into String/Strings
	// 1) Do not split
	public final static String RST_SIMULAR_STRING = "STR";
	
	// 2) Split into Strings
	public final static String RST_SIMULAR_KEYWORDS = "KEY";
	
	// 7. The Threshold To Judge Whether or Not the Nodes can be
	//    Bracketed as a Structural Factor
	public final static int SPARSE_LRN_DEFAULT = 4;
	
	// 8. The Flag-Symbol for Recognizing the Kshingle
	public final static char KSHINGLE_SYMBOL_INDICATOR = '?';
	
	// 9. The Parameters To Control The Adjustment of the Two Nodes for Some Combo
	//    Not to Break Virtually
	public final static String COMBO_PAIR_FIRST = "FIRST";
	/**
	 * Used as a map key; must stay distinct from COMBO_PAIR_FIRST and COMBO_COMBO_LIST.
	 */
	public final static String COMBO_PAIR_SEC = "SEC";
	public final static String COMBO_COMBO_LIST ="COMBO_LIST";
	
	// 10. The trim type for the nodes not to break
	// 1) Trim Tight
	public final static int NODE_TRIM_TIGHT = 1;
	
	// 2) Trim Loose
	public final static int NODE_TRIM_LOOSE = 2;
	
	// 3) The Defalut Trim Type
	public final static int NODE_TRIM_TYPE = NODE_TRIM_LOOSE;
	
	// BELOW ARE 
	// ALL The Cache Setups For the Default Type. Please Set The Proper
	// Value According To Your Machine/Server Circumstances.
	
	// 11. The Capacity Set-up for the kshingle pool
	public final static int KSHINGLE_POOL_CACHE_SIZE = 8192;
	
	// 12. The Capacity Set-up for the flatten factor pool
	public final static int FACTOR_POOL_CACHE_SIZE = 4096;
	
	// 13. The Capacity Set-up for the struct factor pool
	public final static int STRUCT_POOL_CACHE_SIZE = 2048;
	
	// 14. The Capacity Set-up for the nodeset pool
	public final static int NODESET_POOL_CACHE_SIZE = 4096;
	
	// 15. The Capacity Set-up for the node pool
	public final static int NODE_POOL_CACHE_SIZE = 1024;
	
	// 16. The Capacity Set-up for the article pool
	public final static int ARTICLE_POOL_CACHE_SIZE = 256;
	
	// 17. The User Capacity Setup
	public final static int USER_CAPACITY_KEYWORDS = 13;
	/**
	 * User capacities run 13 for keywords, 11 for nodes and 9 for structs.
	 */
	public final static int USER_CAPACITY_NODES = 11;
	public final static int USER_CAPACITY_STRUCTS = 9;

	// OTHER STUFF 
	// DO NOT TOUCH ON THE FOLLOWING RELATED INFORMATION UNLESS YOU KNOW
	// WHAT YOU ARE DOING
	// 18. The Size Restriction on the Dim of Pile Working Data
	public final static int PILE_SENTENCE_MAX_DIMENSION = 14;
	
	/**
	 * The factor dimension (12) sits below both the sentence (14) and struct (13) limits.
	 */
	public final static int PILE_FACTOR_MAX_DIMENSION = 12;
	
	public final static int PILE_STRUCTS_MAX_DIMENSION = 13;
	
	// 19. The Size Restriction on the Batch operation For the Temp Cache
	public final static int TEMP_SENTENCE_FREQUENCY_BATCH_SIZE = 20480;
	
	/**
	 * Tied to the sentence batch size, so changing that value also changes this one (20480).
	 */
	public final static int SHINGLE_FILTER_PROCESS_BATCH_SIZE =
								TEMP_SENTENCE_FREQUENCY_BATCH_SIZE;
								
	/**
	 * Factor batches are twice the sentence batch: 40960 against 20480.
	 */
	public final static int TEMP_FACTOR_FREQUENCY_BATCH_SIZE = 40960;
	
	/**
	 * Struct batches are half the sentence batch: 10240.
	 */
	public final static int TEMP_STRUCT_FREQUENCY_BATCH_SIZE = 10240;
	
	// 20. The Size Restriction on the Batch operation For the Temp Cache
	public final static int TEMP_SENTENCE_FREQUENCY_CACHE_SIZE = 51200;
	
	/**
	 * 5,120,000 holds 125 factor batches of 40960.
	 */
	public final static int TEMP_FACTOR_FREQUENCY_CACHE_SIZE = 5120000;
	
	/**
	 * 512,000,000 is 50,000 struct batches of 10240. It fits in an int with about 4x headroom;
	 * multiplying it by more than 4 overflows.
	 */
	public final static int TEMP_STRUCT_FREQUENCY_CACHE_SIZE = 512000000;
	
	// 21. The 68-95-99.7 Rule For Phase-1 Parameter Calibration
	public static final double SHINGLE_FILTER_STDEV = 2.5;
	
	// 22. The Pass Rate For Shingle Filtering
	public final static double SHINGLE_FILTER_PASSRATE = 0.6;
	
	// 23. The Threshold For Parsing An Article
		 public final static double PARSE_ARTICLE_MIN_SUBSTITUTABLE =
				 0.08;
	
	// 24. The window size for the shingle
	//     used when do window sliding to build a trainable data model
	//     each of the shingle will slide a window to build its own substitution set
	//     additional new columns will be created and make the length of the data model
	//     enlonged
	public final static int SHINGLE_FILTER_WINDOW_SIZE =
										//Do Not Modify
										4;
	
	// 25. The Significance LEVEL (i.e., SIG-LEVEL) For Shingle Filtering Using MC
	//     ]0.0 .. 1.0[
	public final static double SHINGLE_FILTER_SIG_LEVEL = 
														  0.88;

														  
	// 26. The window size for each of the two small shingles on each side
	//     of the split point during combo tree generation
	public final static int COMBO_TREE_FILTER_SMALL_WINDOWS_SIZE =
																   8;
	
	// 27. The Significance LEVEL (i.e., SIG-LEVEL) For Combo Tree Split-Decision Making Using MC
	//     ]0.0 .. 1.0[
	public final static double COMBO_TREE_FILTER_SIG_LEVEL = 
														      0.05;
														      
	// 28. The count threshold for edge element weight adjustment
	public final static int EDGE_WEIGHT_ADJUSTMENT_THRESHOLD = 100;
	
	// 29. The residual score threshold for manual-selecting
	public final static double MANUAL_SELECT_RESID_SCORE_THRESHOLD = 2.0;
	
	// 30. The max amount of auto-nodes exposed from section-0/node-6
	public final static int AUTO_NODE_MAX_OPTIONS = 32;
	
	// 31. The UB of AUTO_NODE/AUTO_EDGE/AUTO_STRUCT processing buffer
	//     AND the buffer current size for compare in WindowBuilder
	public final static int AUTO_NODE_PROCESSING_BUFFER_SIZE = 16;
	/**
	 * Half the auto node buffer size: 8 against 16.
	 */
	public final static int AUTO_STRUCT_PROCESSING_BUFFER_SIZE = 8;
	
	// 32. The minimum sibling count for an auto node to get a bonus
	public final static int AUTO_NODE_MIN_SIBLING_COUNT = 32;
	
	// 33. The threshold for getting sibling count as 0
	public final static double AUTO_NODE_ZERO_SIBLING_THRESHOLD = 0.67;
	
	// 34. The minimum std-score for an auto node to get a bonus
	public final static double AUTO_NODE_MIN_STD_SCORE = 2.0;
	
	// 35. The threshold for an article-struct matching to be confirmed
	public final static double ARTICLE_STRUCT_THRESHOLD = 0.0382;
	
	// 36. The producer weights for DataPoolThreadPool
	public final static int KEYWORD_PRODUCER_WEIGHT = 1;
	/**
	 * Producer to consumer weights are 1:4 for keywords. Factors are 1:5, auto nodes 2:1, structs
	 * 1:7, articles 1:1 and article stacks 3:1.
	 */
	public final static int KEYWORD_CONSUMER_WEIGHT = 4;
	public final static int FACTOR_PRODUCER_WEIGHT = 1;
	public final static int FACTOR_CONSUMER_WEIGHT = 5;
	public final static int AUTO_NODE_PRODUCER_WEIGHT = 2;
	public final static int AUTO_NODE_CONSUMER_WEIGHT = 1;
	public final static int STRUCT_PRODUCER_WEIGHT = 1;
	public final static int STRUCT_CONSUMER_WEIGHT = 7;
	public final static int ARTICLE_PRODUCER_WEIGHT = 1;
	public final static int ARTICLE_CONSUMER_WEIGHT = 1;
	public final static int ARTC_STACK_PRODUCER_WEIGHT = 3;
	public final static int ARTC_STACK_CONSUMER_WEIGHT = 1;
	/**
	 * DataPool Parameters
	 */
	// FOR ARTICLE POOLING
	public final static int ARTICLE_POOLING_WEIGHT = 1;
	
	// FOR AUTO EDGE FORMAT
	public final static int AUTO_EDGE_PRODUCER_WEIGHT = 3;
	/**
	 * Auto edges use the same 3:1 ratio as article stacks.
	 */
	public final static int AUTO_EDGE_CONSUMER_WEIGHT = 1;
	
	// 37. The producer-ahead number for DataPoolThreadPool
	public final static int SHINGLE_PRODUCER_AHEAD = 10000;
	/**
	 * Shingle and node producers may run 10000 ahead, structs 1000 and articles only 8.
	 */
	public final static int NODE_PRODUCER_AHEAD = 10000;
	public final static int STRUCT_PRODUCER_AHEAD = 1000;
	public final static int ARTICLE_PRODUCER_AHEAD = 8;
	
	// 38. The columnName for substitutionCandidate
	public final static String TO_SUBSTITUTE = "substitutionCandidate";
	
	// 39. The dimension for the sentence graph
	public final static String GRAPH_DIMENSION = "dimension";
	
	// 40. The malloc factor as the resource for allocating factor dao in the factor pool
	public final static String FACTOR_DAO = "factorDao";
	
	// 41. The shingleKey for the used Kshingle
	public final static String SHINGLE_KEY = "key";
	
	// 42. The base graph for the sentence graph
	public final static String BASE_GRAPH = "baseGraph";
	
	// 43. The root pattern string for the base graph
	public final static String ROOT_PATTERN = "rootPattern";
	
	// 44. The frequencylist for the substitution table
	public final static String FREQ_TABLE = "frequencyTable";
	
	// 45. The substitution map for the base-odd node
	public final static String SUB_MAP = "substitutionMap";
	
	// 46. The uniHashStr for the base node
	public final static String UNIHASH_STR = "uniHash";
	
	// 47. The structure tracker for current sentence factor
	public final static String STRUCTURE_TRACKER = "structTracker";
	
	// 48. The structure bracket division for current sentence factor
	public final static String STRUCTURE_BRACKET_DIVISION = "bracketDiv";
	
	// 49. The dimension for the structure factor
	public final static String STRUCT_FACTOR_DIMENSION = "dimension";
	
	// 50. The encoding for the bracket-formatted expression for the factor
	public final static String BRACKET_STR = "encoding";
	
	// 51. The factor list for recording the finished factors
	public final static String FACTOR_LIST = "factorList";
	
	// 52. The texualized UID list for tracking the sorted keywords by the split point
	public final static String UID_LIST = "uidList";
	
	// 53. The original string for writing into the uid buffer
	public final static String ORIG_STR = "originalStr";
	
	// 54. The target uid for the write-into uid_buffer
	public final static String TARGET_UID = "uid";
	
	// 55. The subtype of the potentially called 'TotalitySubPtnPair'
	public final static String TOTALITY_SUBTYPE_PAIR = "totalitySubpairType";
	
	// 56. The selector sentence in the pair
	public final static String SELECTOR = "selector";
	
	// 57. The modifier sentence in the pair
	public final static String MODIFIER = "modifier";
	
	// 58. The edge repo for the leaf-nodes in the nodeset
	public final static String EDGE_REPO = "edgeRepo";

	// 59. The metadata about the training target aspect
	public final static String TARGET_ASPECT = "targetAspect";
	
	// 60. The index tracker for the traceback position when dfsTraverse encoding tree
	public final static String INDEX_TRACKER = "indexTracker";
	
	// 61. The pass rate number used in ShingleThresholdDao
	public final static String FILTER_PASS_RATE = "passRate";
	
	// 62. The table of shingle filtering threshold
	public final static String SHINGLE_THRESHOLD_DAO = "thresholdDao";
	
	// 63. The stdev number used in ShingleThresholdDao in order to do
	//     lazy loading when it is needed
	public final static String DYN_FILTER_STDEV = "stdev";

	// 64.1 The learning aspect repertoire
	// 1) Lmt - For Keyword Distiller
	public final static int LEARN_ASPECT_REPERTOIRE_LIMITED = 1;
	
	// 2) Full - For Size-3 Kshingle Collection
	public final static int LEARN_ASPECT_REPERTOIRE_FULL = 2;
	
	// 3) Default
	public final static int LEARN_ASPECT_REPERTOIRE =
								LEARN_ASPECT_REPERTOIRE_LIMITED;
	
	// 64.2 The binding strategy of the CollectionManager
	// 1) Only For Findings
	public final static int BINDING_BY_LIST = 1;
	
	// 2) Only For STRUCT-Learner
	public final static int BINDING_BY_MR = 2;
	
	// 3) Only For Iteration
	public final static int BINDING_BY_PROC = 3;
	
	// 4) Default
	public final static int BINDING_BY_DEFAULT = BINDING_BY_PROC;
	
	// 65.1 The groupping strategy of the CollectionManager
	// 1) Only For Structure Learner - Travs Edge || Scores Tree
	public final static int GROUP_BY_DFS = 1;
	
	// 2) Only For Findings - Scores Shingle and Groups by BFS
	public final static int GROUP_BY_BFS = 2;
	
	// 3) Only For Boss - MR-Based Group (Edge || Kshingle)
	public final static int GROUP_BY_MR = 3;
	
	// 4) Default
	public final static int GROUP_BY_DEFAULT = GROUP_BY_MR;
	
	// 66. User Priority for Learning Keyword Pool
	public final static int LEARN_KEYWORD_POOL_USER_PRIORITY = 100;
	
	// 67. The Chunking Size of Group By MR
	public final static int LEARN_GROUP_MR_CHUNK_SIZE = 512;
	
	// 68. The Chunking Size of Rough List Split
	public final static int LEARN_LIST_RESPLIT_CHUNK_SIZE = 2048;

	// 69. For Training The Edge-Weight Adjust Bonus
	// 1) Rough Threshold For Substitution Count
	public final static int MINI_LEARNING_RESOURCE = 2;
	
	// 2) Rough Threshold For Substitution Threshold
	public final static int ROUGH_SUB_THRESHOLD = 10;
	
	// 3) Rough Threshold For Substitution Len Threshold
	public final static int ROUGH_LEN_THRESHOLD = 1024;
	
	// 70. Debug Level
	public final static int _DEBUG_LEVEL =
								_DEBUG_LEVELS[17];
}
