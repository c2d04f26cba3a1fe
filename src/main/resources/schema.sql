-- The tables of the ai library (MariaDB); loaded into both the defaultDB and the temporaryDB database

-- Bracketings of word lists: dimension = words + 1, e.g. (,)((,)(,))
CREATE TABLE IF NOT EXISTS ai_util_brackets (
	map_id INT AUTO_INCREMENT PRIMARY KEY,
	dimension INT NOT NULL,
	brackets VARCHAR(255) NOT NULL,
	UNIQUE KEY uk_brackets (dimension, brackets),
	KEY idx_brackets (brackets)
);
-- BracketUtil generates the bracketings of dimension 4 and up from these: (,) is (a), (,)(,) is (a)(b)
INSERT IGNORE INTO ai_util_brackets (dimension, brackets) VALUES (2, '(,)'), (3, '(,)(,)');

-- Bracketings of structures: dimension = nodes, map_id is the struct id
CREATE TABLE IF NOT EXISTS ai_util_struct_brackets (
	map_id INT AUTO_INCREMENT PRIMARY KEY,
	dimension INT NOT NULL,
	brackets VARCHAR(255) NOT NULL,
	UNIQUE KEY uk_struct_brackets (dimension, brackets),
	KEY idx_struct_brackets (brackets)
);

-- Node factor patterns, e.g. (1)((2)(3)); seq is the index within a dimension
CREATE TABLE IF NOT EXISTS ai_util_factors (
	map_id INT AUTO_INCREMENT PRIMARY KEY,
	dimension INT NOT NULL,
	pattern VARCHAR(255) NOT NULL,
	factor DOUBLE NOT NULL DEFAULT 0,
	seq INT,
	UNIQUE KEY uk_factors (dimension, pattern)
);

-- Struct factor patterns
CREATE TABLE IF NOT EXISTS ai_util_structs (
	map_id INT AUTO_INCREMENT PRIMARY KEY,
	dimension INT NOT NULL,
	pattern VARCHAR(255) NOT NULL,
	factor DOUBLE NOT NULL DEFAULT 0,
	seq INT,
	UNIQUE KEY uk_structs (dimension, pattern)
);

-- Links between node factors (seqs of ai_util_factors); direction 0 none, 1 up, 2 down, 3 both
CREATE TABLE IF NOT EXISTS ai_util_links (
	map_id INT AUTO_INCREMENT PRIMARY KEY,
	direction INT NOT NULL,
	parent_seq INT NOT NULL,
	child_seq INT NOT NULL,
	parent_factor DOUBLE NOT NULL DEFAULT 0,
	child_factor DOUBLE NOT NULL DEFAULT 0,
	dimension INT NOT NULL,
	UNIQUE KEY uk_links (direction, parent_seq, child_seq, dimension)
);

-- Learned nodes
CREATE TABLE IF NOT EXISTS ai_learning_node (
	node_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255) NOT NULL,
	describ VARCHAR(255),
	count DOUBLE NOT NULL DEFAULT 0,
	dimension INT NULL,
	UNIQUE KEY uk_node_name (name),
	KEY idx_node_count (dimension, count)
);

-- Learned edges between nodes
CREATE TABLE IF NOT EXISTS ai_learning_aspect (
	edge_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	direction INT NOT NULL,
	parent_nid BIGINT NOT NULL,
	child_nid BIGINT NOT NULL,
	parent_weight DOUBLE NOT NULL DEFAULT 0,
	child_weight DOUBLE NOT NULL DEFAULT 0,
	UNIQUE KEY uk_aspect (direction, parent_nid, child_nid)
);

-- Keywords
CREATE TABLE IF NOT EXISTS ai_keywords_learning (
	kid INT AUTO_INCREMENT PRIMARY KEY,
	key_name VARCHAR(255) NOT NULL,
	key_desc VARCHAR(255) NULL,
	weight DOUBLE NOT NULL DEFAULT 0,
	hash_digest BIGINT NULL,
	dimension INT,
	map_id INT NULL,
	UNIQUE KEY uk_key_name (key_name),
	KEY idx_hash_digest (hash_digest)
);

-- Representative objects, tid supplied by the application
CREATE TABLE IF NOT EXISTS ai_temp_objects (
	tid BIGINT PRIMARY KEY,
	rep_object VARCHAR(255) NOT NULL,
	description VARCHAR(255),
	count INT NOT NULL DEFAULT 0,
	UNIQUE KEY uk_rep_object (rep_object)
);

-- The index tables (dictionary, z-index, node names, node hashes, structure dictionary)

-- Plain-text dictionaries: sub_id 0 is the node dictionary (UniDict), 1 the Chinese atoms, 2 the English atoms
CREATE TABLE IF NOT EXISTS ai_index_dict (
	did INT AUTO_INCREMENT PRIMARY KEY,
	text VARCHAR(255) NOT NULL,
	sub_id INT NOT NULL DEFAULT 0,
	sub_group INT NOT NULL DEFAULT 0,
	UNIQUE KEY uk_dict (sub_id, text)
);

-- Z-index: dictionary entry -> nodes, with weights
CREATE TABLE IF NOT EXISTS ai_index_zindex (
	did INT NOT NULL,
	nid INT NOT NULL,
	weight DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (did, nid),
	KEY idx_zindex_nid (nid)
);

-- Node names: the name is the node's plain text
CREATE TABLE IF NOT EXISTS ai_index_node (
	uid INT PRIMARY KEY,
	name VARCHAR(255) NOT NULL
);

-- Node hashes: the node tree with uid leaves, e.g. (12)((3)(4)), and the uids it joins, e.g. (3)(4)
CREATE TABLE IF NOT EXISTS ai_index_hash (
	uid INT PRIMARY KEY,
	long_encoding TEXT NOT NULL,
	short_encoding VARCHAR(255) NOT NULL DEFAULT ''
);

-- Structure dictionary: a did that names a structure, its pattern, and its nodes in position order
CREATE TABLE IF NOT EXISTS ai_index_struct (
	id INT AUTO_INCREMENT PRIMARY KEY,
	did INT NOT NULL,
	symbol VARCHAR(255) NOT NULL,
	KEY idx_struct_did (did)
);

CREATE TABLE IF NOT EXISTS ai_index_struct_node (
	id INT NOT NULL,
	pos INT NOT NULL,
	uid INT NOT NULL,
	PRIMARY KEY (id, pos),
	KEY idx_struct_node_uid (uid)
);

-- Frequency tables, structure frequencies and shingle thresholds (used on the temporaryDB)

-- Template of the frequency tables: FrequencyTable(name) creates its table "name" like this one if absent
CREATE TABLE IF NOT EXISTS ai_freq_table (
	kid BIGINT AUTO_INCREMENT PRIMARY KEY,
	key_name VARCHAR(760) NOT NULL,
	frequency DOUBLE NOT NULL DEFAULT 0,
	UNIQUE KEY uk_freq_key (key_name)
);

-- Node sets: the sorted uid list, space-separated
CREATE TABLE IF NOT EXISTS ai_struct_node_freq (
	nodes VARCHAR(760) NOT NULL PRIMARY KEY,
	frequency DOUBLE NOT NULL DEFAULT 0
);

-- Words (space-separated did or uid list) seen in a structure (kid of the structure frequency table)
CREATE TABLE IF NOT EXISTS ai_struct_word_prob (
	ids VARCHAR(760) NOT NULL,
	kid BIGINT NOT NULL,
	count DOUBLE NOT NULL DEFAULT 0,
	PRIMARY KEY (ids, kid)
);

-- Shingle thresholds per atom did; mean and stdev are derived from the word sums (see ShingleThresholdDao)
CREATE TABLE IF NOT EXISTS ai_shingle_atom (
	did INT PRIMARY KEY,
	sum_total DOUBLE NOT NULL DEFAULT 0,
	word_sum DOUBLE NOT NULL DEFAULT 0,
	square_sum DOUBLE NOT NULL DEFAULT 0,
	word_count INT NOT NULL DEFAULT 0
);

-- Words per did: count of increments, and the frequency the atom sums hold for the word
CREATE TABLE IF NOT EXISTS ai_shingle_word (
	did INT PRIMARY KEY,
	count INT NOT NULL DEFAULT 0,
	frequency DOUBLE NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ai_shingle_word_atom (
	word_did INT NOT NULL,
	atom_did INT NOT NULL,
	PRIMARY KEY (word_did, atom_did)
);

-- Pools: the queued items of each PersistentPool (pool names it), serialized; taking an item deletes its row
CREATE TABLE IF NOT EXISTS ai_pool_item (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	pool VARCHAR(64) NOT NULL,
	item MEDIUMBLOB NOT NULL,
	KEY idx_pool_item (pool, id)
);

-- Graph store: the node repository (vertices, bit groups) and the edge repository

-- Vertices: hybrid = 1 marks a hybrid node whose members form the bit group gid
CREATE TABLE IF NOT EXISTS ai_store_vertex (
	uid INT PRIMARY KEY,
	description VARCHAR(255) NOT NULL,
	hybrid TINYINT NOT NULL DEFAULT 0,
	gid INT NULL
);

-- Bit group membership
CREATE TABLE IF NOT EXISTS ai_store_group (
	gid INT NOT NULL,
	uid INT NOT NULL,
	PRIMARY KEY (gid, uid),
	KEY idx_group_uid (uid)
);

-- Edges (the columns of ai_learning_aspect); store names the edge set, e.g. candidates
CREATE TABLE IF NOT EXISTS ai_store_edge (
	eid INT AUTO_INCREMENT PRIMARY KEY,
	store VARCHAR(64) NOT NULL,
	parent_uid INT NOT NULL,
	child_uid INT NOT NULL,
	direction INT NOT NULL,
	parent_weight DOUBLE NOT NULL DEFAULT 0,
	child_weight DOUBLE NOT NULL DEFAULT 0,
	KEY idx_edge_between (parent_uid, child_uid),
	KEY idx_edge_child (child_uid)
);
