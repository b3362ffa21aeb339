/*
 * Adapts a KvaFuture of one type to another by applying a mapper to the inner value; cancel,
 * isCancelled and isDone pass straight through to the inner future.
 */
package com.soltafen.company.access.cassandra.future;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

/**
 * The value of another future, mapped.
 */
public class KvaFutureWrapFuture<S, T> implements KvaFuture<T> {
    private final KvaFuture<S> future;
    private final Function<S, T> mapper;

    public KvaFutureWrapFuture(KvaFuture<S> future, Function<S, T> mapper) {
        this.future = future;
        this.mapper = mapper;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    /**
     * Unlike KvaFutureMultiple, nothing is cached here: the mapper runs again on each get, so
     * repeated gets repeat its work and any side effects.
     */
    @Override
    public T get() throws InterruptedException, ExecutionException {
        return mapper.apply(future.get());
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return mapper.apply(future.get(timeout, unit));
    }

    @Override
    public T getUninterruptibly() {
        return mapper.apply(future.getUninterruptibly());
    }
}
