/*
 * Adapts the driver's constant-delay reconnection policy to this package's ReconnectionPolicy type
 * by holding one driver instance and forwarding each call to it.
 */
package com.soltafen.company.access.cassandra.wrapper.policies;

public class ConstantReconnectionPolicy implements ReconnectionPolicy {
    private final com.datastax.driver.core.policies.ConstantReconnectionPolicy policy;

    public ConstantReconnectionPolicy(long constantDelayMs) {
        this.policy = new com.datastax.driver.core.policies.ConstantReconnectionPolicy(constantDelayMs);
    }

    public long getConstantDelayMs() {
        return policy.getConstantDelayMs();
    }

    /**
     * Returns a schedule from the wrapped policy in which every delay equals the configured
     * constant.
     */
    public com.datastax.driver.core.policies.ReconnectionPolicy.ReconnectionSchedule newSchedule() {
        return policy.newSchedule();
    }
}
