/*
 * Holds the settings for a Cassandra client: consistency levels, schema, cluster name, hosts,
 * ports, timeouts, compression, metrics switches, retry, load-balancing and reconnection policies,
 * an optional tenant id and a statement-logging flag. Each field starts with a default and is
 * changed through setters, several of which accept either a ConsistencyLevel or its string form.
 * The copy constructor reads every field back through the getters, so the getter rules (such as
 * copying the host array) also shape the copy. getDefaulConsistencyLevel derives one level from
 * the read and write levels.
 */
package com.soltafen.company.access.cassandra.setting;

import com.soltafen.company.access.CompressionType;
import com.soltafen.company.access.ConsistencyLevel;
import com.soltafen.company.access.cassandra.wrapper.policies.LoadBalancingPolicy;
import com.soltafen.company.access.cassandra.wrapper.policies.Policies;
import com.soltafen.company.access.cassandra.wrapper.policies.ReconnectionPolicy;
import com.soltafen.company.access.cassandra.wrapper.policies.RetryPolicy;

import java.io.Serializable;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parameter setting for Cassandra.
 */
public final class CassandraSetting implements Serializable {
    private static final Logger LOGGER = LoggerFactory.getLogger(CassandraSetting.class);

    private static final long serialVersionUID = 1L;

    /**
     * The serial level is never null: it starts as LOCAL_SERIAL and both serial setters skip null
     * input, so getSerialLevel can always call toString on it.
     */
    private ConsistencyLevel serialLevel = ConsistencyLevel.LOCAL_SERIAL;
    private ConsistencyLevel readLevel = ConsistencyLevel.LOCAL_QUORUM;
    private ConsistencyLevel writeLevel = ConsistencyLevel.LOCAL_QUORUM;

    private String schema;
    private String clusterName;
    /**
     * setHost stores the caller's array reference itself, while getMultipleHosts hands out copies
     * or an empty array when this is null.
     */
    private String[] multipleHosts;

    /**
     * nativeTransportPort is the port toString reports, while thriftPort is the field the
     * deprecated getPort and setPort read and write.
     */
    private int nativeTransportPort = 9042;
    private int thriftPort = 9160;
    private int readTimeoutSecond = 12;
    private int connectionTimeoutSecond = 5;

    private CompressionType compression = CompressionType.LZ4;

    private boolean withoutJMXReporting = false;
    private boolean withoutMetrics = false;

    private RetryPolicy retryPolicy = Policies.defaultRetryPolicy();
    private LoadBalancingPolicy loadBalancingPolicy = Policies.defaultLoadBalancingPolicy();
    private ReconnectionPolicy reconnectionPolicy = Policies.defaultReconnectionPolicy();

    /**
     * A null or empty tenant id means single-tenant, as isMultiTenant checks both.
     */
    private String tenantID = null;

    private boolean enabledStatementLogging = false;

    public CassandraSetting() {
    }

    /**
     * Going through getters means multipleHosts gets a fresh array, and a source with no hosts set
     * yields String[0] rather than null. Policies, compression and levels are the same references
     * as in the source.
     */
    public CassandraSetting(CassandraSetting another) {
        this.serialLevel = another.getSerialConsistencyLevel();
        this.readLevel = another.getReadConsistencyLevel();
        this.writeLevel = another.getWriteConsistencyLevel();

        this.schema = another.getSchema();
        this.clusterName = another.getClusterName();
        this.multipleHosts = another.getMultipleHosts();

        this.nativeTransportPort = another.getNativeTransportPort();
        this.thriftPort = another.getThriftPort();
        this.readTimeoutSecond = another.getReadTimeoutSecond();
        this.connectionTimeoutSecond = another.getConnectionTimeoutSecond();
        this.compression = another.getCompression();

        this.withoutJMXReporting = another.isWithoutJMXReporting();
        this.withoutMetrics = another.isWithoutMetrics();

        this.retryPolicy = another.getRetryPolicy();
        this.loadBalancingPolicy = another.getLoadBalancingPolicy();
        this.reconnectionPolicy = another.getReconnectionPolicy();

        this.tenantID = another.getTenantID();
        this.enabledStatementLogging = another.isEnabledStatementLogging();
    }

    public ConsistencyLevel getSerialConsistencyLevel() {
        return this.serialLevel;
    }

    /**
     * @return the serialLevel
     */
    public String getSerialLevel() {
        return this.serialLevel.toString();
    }

    public void setSerialConsistencyLevel(ConsistencyLevel serialLevel) {
        if (serialLevel != null)
            this.serialLevel = serialLevel;
    }

    /**
     * Converts the text with ConsistencyLevel.toConsistencyLevel; a null string leaves the current
     * serial level unchanged.
     */
    public void setSerialLevel(String serialLevel) {
        if (serialLevel != null)
            this.serialLevel = ConsistencyLevel.toConsistencyLevel(serialLevel);
    }

    public boolean isMultiTenant() {
        // For example, a tenant id of "" gives false and "t1" gives true.
        return tenantID != null && !tenantID.isEmpty();
    }

    /**
     * @return the tenantID
     */
    public String getTenantID() {
        return tenantID;
    }

    /**
     * @param tenantID the tenantID to set
     */
    public void setTenantID(String tenantID) {
        this.tenantID = tenantID;
    }

    /**
     * @return the retryPolicy
     */
    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /**
     * 
     * @param retryPolicy the retryPolicy to set
     */
    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    /**
     * @return the loadBalancingPolicy
     */
    public LoadBalancingPolicy getLoadBalancingPolicy() {
        return loadBalancingPolicy;
    }

    /**
     * 
     * @param loadBalancingPolicy the loadBalancingPolicy to set
     */
    public void setLoadBalancingPolicy(LoadBalancingPolicy loadBalancingPolicy) {
        this.loadBalancingPolicy = loadBalancingPolicy;
    }

    /**
     * @return the reconnectionPolicy
     */
    public ReconnectionPolicy getReconnectionPolicy() {
        return reconnectionPolicy;
    }

    /**
     * @param reconnectionPolicy the reconnectionPolicy to set
     */
    public void setReconnectionPolicy(ReconnectionPolicy reconnectionPolicy) {
        this.reconnectionPolicy = reconnectionPolicy;
    }

    public boolean isWithoutJMXReporting() {
        return withoutJMXReporting;
    }

    public void setWithoutJMXReporting(boolean withoutJMXReporting) {
        this.withoutJMXReporting = withoutJMXReporting;
    }

    public boolean isWithoutMetrics() {
        return withoutMetrics;
    }

    public void setWithoutMetrics(boolean withoutMetrics) {
        this.withoutMetrics = withoutMetrics;
    }

    public CompressionType getCompression() {
        return compression;
    }

    public void setCompression(CompressionType compression) {
        this.compression = compression;
    }

    public int getConnectionTimeoutSecond() {
        return connectionTimeoutSecond;
    }

    public void setConnectionTimeoutSecond(int connectionTimeoutSecond) {
        this.connectionTimeoutSecond = connectionTimeoutSecond;
    }

    public int getReadTimeoutSecond() {
        return readTimeoutSecond;
    }

    public void setReadTimeoutSecond(int timeoutSecond) {
        this.readTimeoutSecond = timeoutSecond;
    }

    /**
     * Calling setHost() with no arguments stores an empty array. Because the array is kept as
     * passed, later changes the caller makes to it show up here.
     */
    public void setHost(String... multipleHosts) {
        this.multipleHosts = multipleHosts;
    }

    /**
     * @return the readLevel
     */
    public String getReadLevel() {
        return this.readLevel.toString();
    }

    /**
     * @return the writeLevel
     */
    public String getWriteLevel() {
        return this.writeLevel.toString();
    }

    /**
     * @return the clusterName
     */
    public String getClusterName() {
        return clusterName;
    }

    /**
     * @return the schema
     */
    public String getSchema() {
        return schema;
    }

    /**
     * @return the port
     */
    @Deprecated
    public int getPort() {
        // Logs at info level on every call and returns the Thrift port, not the native transport
        // port.
        LOGGER.info("Cassandra setting <port> is deprecated. Use <thriftPort> or <nativeTransportPort> instead");
        return thriftPort;
    }

    /**
     * @return the port
     */
    public int getThriftPort() {
        return thriftPort;
    }

    /**
     * @return the port
     */
    public int getNativeTransportPort() {
        return nativeTransportPort;
    }

    /**
     * @return the hosts
     */
    public String[] getMultipleHosts() {
        // An empty array is created on each call when no hosts are set, so callers never receive
        // null.
        if (multipleHosts == null)
            return new String[0];

        // Copying means a caller that edits the returned array cannot change the stored hosts.
        String[] copyMultipleHosts = new String[multipleHosts.length];
        System.arraycopy(multipleHosts, 0, copyMultipleHosts, 0, multipleHosts.length);
        return copyMultipleHosts;
    }

    public ConsistencyLevel getDefaulConsistencyLevel() {
        // Returns whichever of the read and write levels compares greater. On a tie it returns
        // readLevel, and if read compares lower than write, writeLevel is returned.
        if (readLevel.compareTo(writeLevel) < 0)
            return writeLevel;

        return readLevel;
    }

    public ConsistencyLevel getReadConsistencyLevel() {
        return readLevel;
    }

    public ConsistencyLevel getWriteConsistencyLevel() {
        return writeLevel;
    }

    public void setReadConsistencyLevel(ConsistencyLevel read) {
        this.readLevel = read;
    }

    public void setWriteConsistencyLevel(ConsistencyLevel write) {
        this.writeLevel = write;
    }

    public void setReadLevel(final String readLevel) {
        // The read and write string setters pass the text straight to toConsistencyLevel with no
        // null check first, unlike setSerialLevel.
        this.readLevel = ConsistencyLevel.toConsistencyLevel(readLevel);
    }

    public void setWriteLevel(final String writeLevel) {
        this.writeLevel = ConsistencyLevel.toConsistencyLevel(writeLevel);
    }

    public void setClusterName(final String clusterName) {
        this.clusterName = clusterName;
    }

    public void setSchema(final String schema) {
        this.schema = schema;
    }

    public boolean isEnabledStatementLogging() {
        return enabledStatementLogging;
    }

    public void setEnabledStatementLogging(boolean enabledStatementLogging) {
        this.enabledStatementLogging = enabledStatementLogging;
    }

    @Deprecated
    public void setPort(int port) {
        // Logs the deprecation on each call and writes only thriftPort; nativeTransportPort is
        // left unchanged.
        LOGGER.info("Cassandra setting <port> is deprecated. Use <thriftPort> or <nativeTransportPort> instead");
        this.thriftPort = port;
    }

    public void setThriftPort(int thriftPort) {
        this.thriftPort = thriftPort;
    }

    public void setNativeTransportPort(int nativeTransportPort) {
        this.nativeTransportPort = nativeTransportPort;
    }

    @Override
    public String toString() {
        // Shows only the hosts and the native port: hosts {"a", "b"} with the default port give
        // "[a, b]:9042", and no hosts give "[]:9042".
        return Arrays.toString(getMultipleHosts()) + ":" + nativeTransportPort;
    }
}
