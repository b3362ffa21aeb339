/*
 * Marker subtype of the driver's load-balancing interface, usable wherever the driver expects that
 * type.
 */
package com.soltafen.company.access.cassandra.wrapper.policies;

public interface LoadBalancingPolicy extends com.datastax.driver.core.policies.LoadBalancingPolicy {
}
