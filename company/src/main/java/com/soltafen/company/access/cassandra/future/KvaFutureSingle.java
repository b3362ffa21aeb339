package com.soltafen.company.access.cassandra.future;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.ResultSetFuture;

import java.util.Collections;
import java.util.function.Function;

/**
 * The value of one statement, or a value already known.
 */
public class KvaFutureSingle<T> extends KvaFutureMultiple<T> {

    /**
     * @param value the value, already done
     */
    public KvaFutureSingle(T value) {
        // With no futures this is done at once, get never waits, and cancel returns false.
        super(Collections.emptyList(), resultSets -> value);
    }

    /**
     * @param future the statement's result set
     * @param mapper makes the value from the result set, once
     */
    public KvaFutureSingle(ResultSetFuture future, Function<ResultSet, T> mapper) {
        // The list holds exactly one element, so index 0 is this future's result set.
        super(Collections.singletonList(future), resultSets -> mapper.apply(resultSets.get(0)));
    }
}
