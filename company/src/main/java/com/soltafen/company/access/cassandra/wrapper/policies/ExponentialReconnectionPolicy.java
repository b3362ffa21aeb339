/*
 * Adapts the driver's exponential-backoff reconnection policy to this package's ReconnectionPolicy
 * type, forwarding calls to one wrapped driver instance.
 */
package com.soltafen.company.access.cassandra.wrapper.policies;

public class ExponentialReconnectionPolicy implements ReconnectionPolicy {
    private final com.datastax.driver.core.policies.ExponentialReconnectionPolicy policy;

    /**
     * Delays are in milliseconds; with 1000 and 600000, as Policies uses, a schedule waits 1000,
     * 2000, 4000 ms and so on, never above 600000.
     */
    public ExponentialReconnectionPolicy(long baseDelayMs, long maxDelayMs) {
        this.policy = new com.datastax.driver.core.policies.ExponentialReconnectionPolicy(
                baseDelayMs,
                maxDelayMs
        );
    }

    public long getBaseDelayMs() {
        return policy.getBaseDelayMs();
    }

    public long getMaxDelayMs() {
        return policy.getMaxDelayMs();
    }

    public com.datastax.driver.core.policies.ReconnectionPolicy.ReconnectionSchedule newSchedule() {
        return policy.newSchedule();
    }
}
