/*
 * Maps each row into the given class through SerializeUtil.getByEntity. hasNext does all the
 * waiting, and next calls it first, so next works without a preceding hasNext and throws
 * NoSuchElementException at the end.
 */
package com.soltafen.company.access.cassandra.iterator;

import com.datastax.driver.core.ResultSetFuture;
import com.datastax.driver.core.Row;
import com.soltafen.company.access.cassandra.SerializeUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The entities of the futures' rows, in order, each future waited for as the iteration reaches it.
 */
public class CassandraFutureIterator<T> implements Iterator<T> {
    private final Iterator<ResultSetFuture> futures;
    private final Class<T> clazz;
    private Iterator<Row> rows = Collections.emptyIterator();

    public CassandraFutureIterator(List<ResultSetFuture> futures, Class<T> clazz) {
        this.futures = futures.iterator();
        this.clazz = clazz;
    }

    @Override
    public boolean hasNext() {
        // Loops rather than checking once, so futures with empty result sets are skipped; for
        // example, futures with 2, 0 and 1 rows yield three entities.
        while (!rows.hasNext() && futures.hasNext()) {
            rows = futures.next().getUninterruptibly().iterator();
        }
        return rows.hasNext();
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return SerializeUtil.getByEntity(rows.next(), clazz);
    }
}
