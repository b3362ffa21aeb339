/*
 * Exposes the driver's fallthrough retry policy under this package's RetryPolicy type as one
 * shared instance that forwards every failure callback to the driver's singleton. That delegate
 * never retries and answers each callback with a rethrow. The error therefore reaches the caller,
 * and any retry has to happen in application code.
 */
package com.soltafen.company.access.cassandra.wrapper.policies;

import com.datastax.driver.core.ConsistencyLevel;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.WriteType;

public class FallthroughRetryPolicy implements RetryPolicy {
    private final com.datastax.driver.core.policies.FallthroughRetryPolicy policy =
            com.datastax.driver.core.policies.FallthroughRetryPolicy.INSTANCE;

    /**
     * Private so the shared INSTANCE is the only object; no per-request state is held.
     */
    private FallthroughRetryPolicy() {
    }

    /**
     * Whatever the counts and retry number are, the delegate's decision here is to rethrow the
     * read timeout.
     */
    public com.datastax.driver.core.policies.RetryPolicy.RetryDecision onReadTimeout(Statement statement,
                                                                                     ConsistencyLevel cl,
                                                                                     int requiredResponses,
                                                                                     int receivedResponses,
                                                                                     boolean dataRetrieved,
                                                                                     int nbRetry) {
        return policy.onReadTimeout(statement, cl, requiredResponses, receivedResponses, dataRetrieved, nbRetry);
    }

    /**
     * Write timeouts are rethrown too, regardless of write type or acknowledgement counts.
     */
    public com.datastax.driver.core.policies.RetryPolicy.RetryDecision onWriteTimeout(Statement statement,
                                                                                      ConsistencyLevel cl,
                                                                                      WriteType writeType,
                                                                                      int requiredAcks,
                                                                                      int receivedAcks,
                                                                                      int nbRetry) {
        return policy.onWriteTimeout(statement, cl, writeType, requiredAcks, receivedAcks, nbRetry);
    }

    /**
     * Unavailable errors are also rethrown, even when aliveReplica is only one short of
     * requiredReplica.
     */
    public com.datastax.driver.core.policies.RetryPolicy.RetryDecision onUnavailable(Statement statement,
                                                                                     ConsistencyLevel cl,
                                                                                     int requiredReplica,
                                                                                     int aliveReplica,
                                                                                     int nbRetry) {
        return policy.onUnavailable(statement, cl, requiredReplica, aliveReplica, nbRetry);
    }

    public static final FallthroughRetryPolicy INSTANCE = new FallthroughRetryPolicy();
}
