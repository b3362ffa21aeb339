/*
 * Marker subtype of the driver's retry policy interface; wrappers here pass to driver APIs
 * directly.
 */
package com.soltafen.company.access.cassandra.wrapper.policies;

public interface RetryPolicy extends com.datastax.driver.core.policies.RetryPolicy {
}
