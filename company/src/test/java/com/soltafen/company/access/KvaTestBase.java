package com.soltafen.company.access;

import static org.junit.Assert.assertEquals;

import com.soltafen.company.access.cassandra.CassandraAccessDatastax;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;

import org.junit.BeforeClass;

/**
 * Connects once, through the "defaults" setting group, to the Cassandra that cassandra/start.sh started.
 */
public abstract class KvaTestBase {
    /**
     * This field is static and shared by every test class in the JVM, so the connection is made
     * once and never closed here.
     */
    protected static CassandraAccessDatastax kva;

    @BeforeClass
    public static void connect() {
        // JUnit runs this before each subclass's own @BeforeClass, so kva exists when createTables
        // runs. The null check keeps later classes from connecting again.
        if (kva == null) {
            kva = new CassandraAccessDatastax();
            // With one replica, ONE and ALL succeed on a single node while TWO fails, which
            // ConnectionTest relies on.
            kva.executeState("CREATE KEYSPACE IF NOT EXISTS kva WITH replication = "
                    + "{'class':'SimpleStrategy','replication_factor':1}");
        }
    }

    /** A key no other test uses. */
    protected static String unique() {
        return UUID.randomUUID().toString();
    }

    /** What the logger (slf4j-simple, on System.err) wrote while the action ran. */
    protected static String logOf(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on, so what was written is in the buffer when it is read.
        System.setErr(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            // System.err is restored even when the action throws.
            System.setErr(err);
        }
        return log.toString();
    }

    /** Every instance field of the two objects is equal. */
    protected static void assertSameFields(Object expected, Object actual) {
        assertEquals(expected.getClass(), actual.getClass());
        // Only fields declared in this class are compared. Inherited fields are not checked.
        for (Field field : expected.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    // The field name is the message, so a failure names the field that differed.
                    assertEquals(field.getName(), field.get(expected), field.get(actual));
                } catch (IllegalAccessException e) {
                    // A field that reflection cannot read fails the comparison instead of being
                    // skipped.
                    throw new AssertionError(e);
                }
            }
        }
    }
}
