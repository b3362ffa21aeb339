/*
 * Adapts the driver's plain round-robin load balancer, which cycles through known live hosts
 * regardless of datacenter, to this package's LoadBalancingPolicy type, forwarding each call to
 * one wrapped driver instance.
 */
package com.soltafen.company.access.cassandra.wrapper.policies;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Host;
import com.datastax.driver.core.HostDistance;
import com.datastax.driver.core.Statement;

import java.util.Collection;
import java.util.Iterator;

public class RoundRobinPolicy implements LoadBalancingPolicy {
    private final com.datastax.driver.core.policies.RoundRobinPolicy policy;

    public RoundRobinPolicy() {
        this.policy = new com.datastax.driver.core.policies.RoundRobinPolicy();
    }

    /**
     * Uses the given driver instance directly.
     */
    public RoundRobinPolicy(com.datastax.driver.core.policies.RoundRobinPolicy datastaxPolicy) {
        this.policy = datastaxPolicy;
    }

    public void init(Cluster cluster, Collection<Host> hosts) {
        policy.init(cluster, hosts);
    }

    public HostDistance distance(Host host) {
        return policy.distance(host);
    }

    /**
     * Each plan starts at the next host in the rotation, so successive queries spread across
     * hosts; the round-robin order does not depend on loggedKeyspace or statement.
     */
    public Iterator<Host> newQueryPlan(String loggedKeyspace, Statement statement) {
        return policy.newQueryPlan(loggedKeyspace, statement);
    }

    public void onAdd(Host host) {
        policy.onAdd(host);
    }

    public void onUp(Host host) {
        policy.onUp(host);
    }

    public void onSuspected(Host host) {
        policy.onSuspected(host);
    }

    public void onDown(Host host) {
        policy.onDown(host);
    }

    public void onRemove(Host host) {
        policy.onRemove(host);
    }
}
