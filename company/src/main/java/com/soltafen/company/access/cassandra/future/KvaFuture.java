package com.soltafen.company.access.cassandra.future;

import java.util.concurrent.Future;

/**
 * The result of an asynchronous call of the library.
 */
public interface KvaFuture<T> extends Future<T> {

    /**
     * Waits for the value without being interrupted; a failed statement throws the driver's exception.
     *
     * @return the value
     */
    T getUninterruptibly();
}
