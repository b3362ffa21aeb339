/*
 * Checks how CassandraAccessDatastax connects and is configured. It covers connecting from a
 * hand-built setting or a named setting group, failing on an unknown group or a silent port,
 * running raw CQL, and honouring a per-call consistency level. It also checks that compression,
 * policies and statement logging are applied from the setting. Accesses opened inside a test are
 * closed after use, while the shared kva stays open.
 */
package com.soltafen.company.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.datastax.driver.core.ResultSet;
import com.soltafen.company.access.TestDtos.SimpleDto;
import com.soltafen.company.access.cassandra.CassandraAccessDatastax;
import com.soltafen.company.access.cassandra.exception.CassandraNoHostAvailableException;
import com.soltafen.company.access.cassandra.setting.CassandraSetting;
import com.soltafen.company.access.cassandra.wrapper.policies.ConstantReconnectionPolicy;
import com.soltafen.company.access.cassandra.wrapper.policies.DefaultRetryPolicy;
import com.soltafen.company.access.cassandra.wrapper.policies.LoggingRetryPolicy;
import com.soltafen.company.access.cassandra.wrapper.policies.RoundRobinPolicy;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionTest extends KvaTestBase {

    @BeforeClass
    public static void createTables() {
        kva.createTable(SimpleDto.class);
    }

    /**
     * A minimal setting for the local node on the native transport port, using the kva keyspace
     * that the base class creates.
     */
    private static CassandraSetting localSetting() {
        CassandraSetting setting = new CassandraSetting();
        setting.setHost("127.0.0.1");
        setting.setNativeTransportPort(9042);
        setting.setSchema("kva");
        return setting;
    }

    /** Writes and reads one row through the access, then closes it. */
    private static void assertWorks(CassandraAccessDatastax access) {
        try {
            SimpleDto dto = new SimpleDto(unique(), "works", 1);
            access.insert(dto);
            assertEquals("works", access.getSingle(dto.id, SimpleDto.class).name);
        } finally {
            // Closing in finally releases the access even when the insert or the assertion fails.
            access.close();
        }
    }

    @Test
    public void connectFromASettingOrASettingGroup() {
        assertWorks(new CassandraAccessDatastax(localSetting()));
        // The same check, this time through the setting group name instead of a setting object.
        assertWorks(new CassandraAccessDatastax("defaults"));
        assertEquals("kva", kva.getSetting().getSchema());
        // The setting's string form lists the hosts in brackets, followed by the port.
        assertEquals("[127.0.0.1]:9042", kva.getSetting().toString());
    }

    @Test(expected = IllegalStateException.class)
    public void unknownSettingGroupFails() {
        new CassandraAccessDatastax("no-such-group");
    }

    @Test(expected = CassandraNoHostAvailableException.class)
    public void hostThatDoesNotAnswerFails() {
        CassandraSetting setting = localSetting();
        // Nothing answers on port 1, so the constructor itself must fail with
        // CassandraNoHostAvailableException.
        setting.setNativeTransportPort(1);
        new CassandraAccessDatastax(setting);
    }

    @Test
    public void executeStateRunsRawCql() {
        // executeState returns an Object, so it is cast to the driver's ResultSet to read the
        // server's release version. This assert ties the test to the release that the test node
        // runs.
        ResultSet rs = (ResultSet) kva.executeState("SELECT release_version FROM system.local");
        assertEquals("2.2.19", rs.one().getString(0));
    }

    @Test
    public void consistencyLevelOfOneCall() {
        SimpleDto dto = new SimpleDto(unique(), "levels", 1);
        // ALL succeeds here because the keyspace is created with replication factor 1, so one
        // replica is every replica.
        kva.insert(dto, ConsistencyLevel.ALL);
        assertEquals("levels", kva.getSingle(dto.id, SimpleDto.class, ConsistencyLevel.ONE).name);
        try {
            // one node cannot acknowledge for two
            kva.getSingle(dto.id, SimpleDto.class, ConsistencyLevel.TWO);
            fail("read at TWO on one node");
        } catch (RuntimeException expected) {
            // String.valueOf keeps the check from throwing when the exception has no message; the
            // message must name the level TWO.
            assertTrue(String.valueOf(expected.getMessage()).contains("TWO"));
        }
    }

    @Test
    public void compressionAndPolicies() {
        // Each compression type gets a fresh setting with its own levels and policies, and must
        // still write and read a row.
        for (CompressionType compression : Arrays.asList(CompressionType.NONE, CompressionType.SNAPPY)) {
            CassandraSetting setting = localSetting();
            setting.setCompression(compression);
            // The read level is given as text, while the write level is given as an enum.
            setting.setReadLevel("one");
            setting.setWriteConsistencyLevel(ConsistencyLevel.ONE);
            setting.setLoadBalancingPolicy(new RoundRobinPolicy());
            setting.setReconnectionPolicy(new ConstantReconnectionPolicy(1000));
            assertWorks(new CassandraAccessDatastax(setting));
        }
    }

    @Test
    public void retryPolicyOfTheSettingDecidesRetries() {
        CassandraSetting setting = localSetting();
        // The default retry policy is wrapped in the logging one, so its decision about the
        // failing read at TWO is logged.
        setting.setRetryPolicy(new LoggingRetryPolicy(DefaultRetryPolicy.INSTANCE));
        CassandraAccessDatastax access = new CassandraAccessDatastax(setting);
        // The read is expected to fail. The lambda swallows the failure and closes the access, and
        // the log captured from System.err must name LoggingRetryPolicy.
        String log = logOf(() -> {
            try {
                access.getSingle(unique(), SimpleDto.class, ConsistencyLevel.TWO);
            } catch (RuntimeException expected) {
                // unavailable, after the policy's decision
            } finally {
                access.close();
            }
        });
        assertTrue(log, log.contains("LoggingRetryPolicy"));
    }

    @Test
    public void statementLoggingShowsStatementsAndValues() {
        CassandraSetting setting = localSetting();
        setting.setEnabledStatementLogging(true);
        CassandraAccessDatastax access = new CassandraAccessDatastax(setting);
        String id = unique();
        String log = logOf(() -> {
            access.insert(new SimpleDto(id, "logged", 1));
            access.getSingle(id, SimpleDto.class);
            access.close();
        });
        // The log shows the insert with its values written inline in column order id, name, count.
        // It shows the select with a placeholder, followed by % and the bound values.
        assertTrue(log, log.contains("INSERT INTO kva.simple (id,name,count) VALUES ('" + id + "','logged',1);"));
        assertTrue(log, log.contains("SELECT id,name,count FROM kva.simple WHERE id=?; % [" + id + "]"));
    }
}
