/*
 * Parses pooled phrases into substitution strings that a dictionary resolves, for the k-shingle
 * consumer to use. The text of each phrase is split by language, and every trimmed piece that is
 * not empty is parsed. Only pieces with a length from 2 to one less than the sentence dimension
 * limit are kept. If any piece reaches that limit, the phrase goes back to the pool and nothing is
 * produced for it.
 */
package ai.learning.parallel;

import ai.dao.PersistentPool;
import ai.dao.Pool;
import ai.dao.asynchron.PooledPhrase;
import ai.index.AiTextDictionary;
import ai.learning.AiGlobalLrn;
import ai.learning.text.SubstitutionString;
import ai.learning.text.SubstutionStrings;
import ai.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KShingleSubstitutionProducer extends DelayedPoolProducer<SubstitutionString, PooledPhrase> {
	private AiTextDictionary dictionary;

	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
	private static int _DEBUG_COUNT = 0;
	private static int _DEBUG_SAMPLE = 1024;
	static {
		if (AiGlobalLrn._DEBUG_LEVEL >= 5) {
			_DEBUG_5 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 4) {
			_DEBUG_4 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 3) {
			_DEBUG_3 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 2) {
			_DEBUG_2 = true;
		}
		if (AiGlobalLrn._DEBUG_LEVEL >= 1) {
			_DEBUG_1 = true;
		}
	}

	public KShingleSubstitutionProducer(AiTextDictionary dictionary, Pool<PooledPhrase> pool) {
		super(8, AiGlobalLrn.POOL_WAIT_UNIT, 64, pool);
		this.dictionary = dictionary;
	}

	@Override
	public void init() {

	}

	@Override
	protected Collection<SubstitutionString> delayedProduce(PooledPhrase phrase) throws Exception {
		List<SubstitutionString> result = new ArrayList<SubstitutionString>();
		List<String> parts = StringUtils.splitByLang(phrase.getText());
		for (String text : parts) {

			if (_DEBUG_3) {
				System.out.println("[DEBUG-3]Processing: " + text);
			}

			// Pieces that are empty after trimming are skipped before parsing.
			text = text.trim();
			if (text.length() == 0) {
				continue;
			}
			SubstitutionString substituted = SubstutionStrings.parseTextWithSubstitution(text, this.dictionary);
			if (_DEBUG_1) {
				if (_DEBUG_2) {

					System.out.println(String.format("[DEBUG-2]Substituted %s with %s known words", text, substituted.getSubstitutionWords().size()));
				} else {
					// With only level 1 debug on, one message is printed for every 1024 parsed
					// pieces; the counter is static and has no lock, so this sampling is only
					// approximate across threads.
					++_DEBUG_COUNT;
					if (_DEBUG_COUNT == _DEBUG_SAMPLE) {
						_DEBUG_COUNT = 0;
						System.out.println(String.format("[DEBUG-2][SAMPLING]Substituted %s with %s known words", text, substituted
								.getSubstitutionWords().size()));
					}
				}
			}
			// Pieces of length 0 or 1 are dropped without notice.
			if (substituted.length() < AiGlobalLrn.PILE_SENTENCE_MAX_DIMENSION && substituted.length() > 1) {
				result.add(substituted);
			} else if (substituted.length() > 1) {
				// Too long to process now; hand the phrase back to the pool.
				this.getPool().returnItem(phrase);
				// Returning null discards any pieces already collected from this phrase, so the
				// whole phrase can be retried later.
				return null;
			}
		}
		return result;
	}

	@Override
	public void cleanup() {
		// Only a persistent pool is flushed; other pool types need no work at cleanup.
		if (this.getPool() instanceof PersistentPool<?>) {
			try {
				PersistentPool<PooledPhrase> pPool = (PersistentPool<PooledPhrase>) this.getPool();
				if (_DEBUG_1) {
					System.out.println("[DEBUG-1] Returning items to Sentence Pool...");
				}
				pPool.flush();
				if (_DEBUG_1) {
					System.out.println("[DEBUG-1] Returning items to Sentence Pool...Completed");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
