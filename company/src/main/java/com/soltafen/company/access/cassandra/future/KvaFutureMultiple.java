/*
 * Combines the result sets of several driver statements into one value, waiting on each
 * ResultSetFuture in list order and handing the collected list to a mapper. cancel, isCancelled
 * and isDone act across all the futures, and the three get forms differ only in how they wait. The
 * mapper's output is cached under the object's lock, so later gets return the first value without
 * running the mapper again. With an empty list, as KvaFutureSingle uses for a known value, isDone
 * is true, isCancelled is false and every get maps an empty list at once.
 */
package com.soltafen.company.access.cassandra.future;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.ResultSetFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

/**
 * One value made from the result sets of several statements, in order. The function runs once.
 */
public class KvaFutureMultiple<T> implements KvaFuture<T> {
    private final List<ResultSetFuture> futures;
    private final Function<List<ResultSet>, T> mapper;
    private volatile boolean mapped;
    private T value;

    public KvaFutureMultiple(List<ResultSetFuture> futures, Function<List<ResultSet>, T> mapper) {
        this.futures = futures;
        this.mapper = mapper;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean cancelled = false;
        for (ResultSetFuture future : futures) {
            // Uses |= rather than ||, so every future is asked to cancel even after one already
            // reports success.
            cancelled |= future.cancel(mayInterruptIfRunning);
        }
        return cancelled;
    }

    @Override
    public boolean isCancelled() {
        return futures.stream().anyMatch(ResultSetFuture::isCancelled);
    }

    @Override
    public boolean isDone() {
        return futures.stream().allMatch(ResultSetFuture::isDone);
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        List<ResultSet> resultSets = new ArrayList<>();
        for (ResultSetFuture future : futures) {
            resultSets.add(future.get());
        }
        return map(resultSets);
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // One deadline covers all the futures: each wait gets only the time that is left, so the
        // whole call stays within the timeout rather than allowing it once per future.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        List<ResultSet> resultSets = new ArrayList<>();
        for (ResultSetFuture future : futures) {
            resultSets.add(future.get(deadline - System.nanoTime(), TimeUnit.NANOSECONDS));
        }
        return map(resultSets);
    }

    @Override
    public T getUninterruptibly() {
        List<ResultSet> resultSets = new ArrayList<>();
        for (ResultSetFuture future : futures) {
            resultSets.add(future.getUninterruptibly());
        }
        return map(resultSets);
    }

    private synchronized T map(List<ResultSet> resultSets) {
        if (!mapped) {
            value = mapper.apply(resultSets);
            mapped = true;
        }
        return value;
    }
}
