/*
 * Abstract base for pipeline consumers of SubstitutionString that share one FrequencyTable of
 * Double values. Subclasses read frequencies, add buffered increments and flush delayed updates
 * through the protected helpers. incrementTable and synchronizeTable hold this consumer's monitor.
 * getFrequency and delayedSize take no lock here.
 */
package ai.learning.parallel;

import ai.dao.asynchron.FrequencyTable;
import ai.learning.AiGlobalLrn;
import ai.learning.text.SubstitutionString;
import ai.mr.pipeline.Consumer;

import java.util.Collection;
import java.util.Map;

public abstract class DelayedSubstitutionConsumer implements
        Consumer<SubstitutionString>
{
    /**
     * Debug flags are set once from AiGlobalLrn._DEBUG_LEVEL. A level of n enables flags 1 through
     * n.
     */
    private static boolean _DEBUG_1 = false;
    private static boolean _DEBUG_2 = false;
    private static boolean _DEBUG_3 = false;
    private static boolean _DEBUG_4 = false;
    private static boolean _DEBUG_5 = false;

    static
    {
        if (AiGlobalLrn._DEBUG_LEVEL >= 5)
        {
            _DEBUG_5 = true;
        }

        if (AiGlobalLrn._DEBUG_LEVEL >= 4)
        {
            _DEBUG_4 = true;
        }

        if (AiGlobalLrn._DEBUG_LEVEL >= 3)
        {
            _DEBUG_3 = true;
        }

        if (AiGlobalLrn._DEBUG_LEVEL >= 2)
        {
            _DEBUG_2 = true;
        }

        if (AiGlobalLrn._DEBUG_LEVEL >= 1)
        {
            _DEBUG_1 = true;
        }
    }

    private FrequencyTable<Double> resultTable;

    public DelayedSubstitutionConsumer(FrequencyTable<Double> resultTable)
    {
        this.resultTable = resultTable;
    }

    protected void synchronizeTable()
    {
        if (_DEBUG_3)
        {
            System.out
                    .println("[DEBUG-3] Coming into synchronizeTable with buffer size : "
                            + resultTable.delayedSize());
        }

        // The lock is this consumer instance. It only excludes calls made through the same
        // consumer object, not other objects sharing the table.
        synchronized (this)
        {
            resultTable.synchronizeTable();
        }
    }

    protected void incrementTable(Map<String, Double> buffer)
    {
        synchronized (this)
        {
            resultTable.incrementTable(buffer);
        }
    }

    protected int delayedSize()
    {
        return resultTable.delayedSize();
    }

    protected Map<String, Double> getFrequency(Collection<String> words)
    {
        return resultTable.getFrequency(words);
    }
}
