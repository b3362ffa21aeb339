/*
 * Supplies the package defaults: shared retry and reconnection singletons, and a fresh
 * token-aware, datacenter-aware load balancer on each call.
 */
package com.soltafen.company.access.cassandra.wrapper.policies;

public class Policies {
    /**
     * Base delay 1000 ms; the cap is 10 * 60 * 1000 = 600000 ms, ten minutes.
     */
    private static final ReconnectionPolicy DEFAULT_RECONNECTION_POLICY =
            new ExponentialReconnectionPolicy(1000L, 10 * 60 * 1000L);
    private static final RetryPolicy DEFAULT_RETRY_POLICY = DefaultRetryPolicy.INSTANCE;

    public static RetryPolicy defaultRetryPolicy() {
        return DEFAULT_RETRY_POLICY;
    }

    public static ReconnectionPolicy defaultReconnectionPolicy() {
        return DEFAULT_RECONNECTION_POLICY;
    }

    /**
     * Builds a new instance on each call, because a load-balancing policy is initialized with one
     * cluster's hosts and keeps that state.
     */
    public static LoadBalancingPolicy defaultLoadBalancingPolicy() {
        return new TokenAwarePolicy(
                new DCAwareRoundRobinPolicy()
        );
    }
}
