/*
 * Marker subtype of the driver's reconnection policy interface.
 */
package com.soltafen.company.access.cassandra.wrapper.policies;

public interface ReconnectionPolicy extends com.datastax.driver.core.policies.ReconnectionPolicy {
}
