/*
 * Walks a supplied iterator of partition key values, running one statement per key through
 * KeyValueContext at a fixed consistency level and mapping each row it returns. genStatement and
 * map are protected hooks, so a subclass can change what is selected and what each row becomes
 * while reusing the loop in hasNext; KvaSearchAllKeysIterator does this to return keys. A
 * partition's statement runs only when the previous partition's rows are used up.
 */
package com.soltafen.company.access.cassandra.iterator;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.soltafen.company.access.ConsistencyLevel;
import com.soltafen.company.access.cassandra.SerializeUtil;
import com.soltafen.company.access.cassandra.context.KeyValueContext;
import com.soltafen.company.access.cassandra.statementgenerator.StatementGenerator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The entities of every partition, one partition key after another, fetched as the iteration goes.
 */
public class KvaSearchAllIterator<T> implements Iterator<T> {
    protected final Class<?> clazz;
    protected final StatementGenerator statementGenerator;
    private final Iterator<List<Object>> partitionKeys;
    private final KeyValueContext keyValueContext;
    private final ConsistencyLevel level;
    private Iterator<Row> rows = Collections.emptyIterator();

    public KvaSearchAllIterator(Class<?> clazz, Iterator<List<Object>> partitionKeys,
            StatementGenerator statementGenerator, KeyValueContext keyValueContext, ConsistencyLevel level) {
        this.clazz = clazz;
        this.partitionKeys = partitionKeys;
        this.statementGenerator = statementGenerator;
        this.keyValueContext = keyValueContext;
        this.level = level;
    }

    /**
     * @return the statement that selects the rows of one partition.
     */
    protected Statement genStatement(List<Object> partitionKey) {
        return statementGenerator.genSearchByPartitionKeyValues(partitionKey, clazz, false);
    }

    @SuppressWarnings("unchecked")
    protected T map(Row row) {
        return (T) SerializeUtil.getByEntity(row, clazz);
    }

    @Override
    public boolean hasNext() {
        // A loop, not an if: a partition with no rows is skipped and the next key's statement runs
        // at once; when the keys run out, rows stays empty and hasNext returns false.
        while (!rows.hasNext() && partitionKeys.hasNext()) {
            rows = keyValueContext.execute(genStatement(partitionKeys.next()), level).iterator();
        }
        return rows.hasNext();
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return map(rows.next());
    }
}
