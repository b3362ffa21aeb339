/*
 * Builds Spring contexts from CassandraConfig and CassandraTestConfig and checks which
 * KeyValueAccess beans they give. With CassandraConfig, the primary bean is an AOP proxy whose
 * calls an interceptor logs, and the bean named rawKeyValueAccess is the unproxied
 * CassandraAccessDatastax. Closing that context closes the session. CassandraTestConfig gives
 * DummyKeyValueAccessImpl for both beans.
 */
package com.soltafen.company.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.datastax.driver.core.exceptions.NoHostAvailableException;
import com.soltafen.company.access.TestDtos.SimpleDto;
import com.soltafen.company.access.cassandra.CassandraAccessDatastax;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class SpringConfigTest extends KvaTestBase {

    @BeforeClass
    public static void logInterceptedCalls() {
        // before any interceptor makes its logger
        System.setProperty("org.slf4j.simpleLogger.log." + KeyValueAccessInterceptor.class.getName(), "debug");
    }

    @Test
    public void cassandraConfigGivesAProxiedAccessAndClosesIt() {
        kva.createTable(SimpleDto.class);
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(CassandraConfig.class);
        KeyValueAccess primary = context.getBean(KeyValueAccess.class);
        KeyValueAccess raw = context.getBean("rawKeyValueAccess", KeyValueAccess.class);
        assertTrue(AopUtils.isAopProxy(primary));
        assertTrue(raw instanceof CassandraAccessDatastax);

        SimpleDto dto = new SimpleDto(unique(), "spring", 1);
        // logOf captures the log text written while the insert runs through the proxy; the
        // assertion expects the intercepted method's name to appear in it.
        String log = logOf(() -> primary.insert(dto));
        assertTrue(log, log.contains("KeyValueAccess.insert"));
        // Reading through the raw bean shows that the proxied insert reached the table.
        assertEquals("spring", raw.getSingle(dto.id, SimpleDto.class).name);

        // The factory gives a separate access for the name defaults; it reads the same row and is
        // closed by hand.
        KeyValueAccess fromFactory = context.getBean(KeyValueAccessFactory.class).getKeyValueAccess("defaults");
        assertEquals("spring", fromFactory.getSingle(dto.id, SimpleDto.class).name);
        ((CassandraAccessDatastax) fromFactory).close();

        // Once the context is closed, a read on the raw bean throws NoHostAvailableException.
        context.close();
        try {
            raw.getSingle(dto.id, SimpleDto.class);
            fail("the connection is still open");
        } catch (NoHostAvailableException expected) {
            // the session is closed
        }
    }

    @Test
    public void testConfigGivesTheDummy() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(CassandraTestConfig.class);
        KeyValueAccess access = context.getBean(KeyValueAccess.class);
        assertTrue(access instanceof DummyKeyValueAccessImpl);
        assertTrue(context.getBean("rawKeyValueAccess") instanceof DummyKeyValueAccessImpl);
        // The dummy bean returns null for this key.
        assertNull(access.getSingle("any", SimpleDto.class));
        context.close();
    }
}
