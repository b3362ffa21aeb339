/*
 * Checks that SessionDto's table time-to-live reaches its written fields. It also checks that a
 * timestamp reserved on ControllableTimestampGenerator becomes the write time of the next insert.
 */
package com.soltafen.company.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltafen.company.access.TestDtos.SessionDto;
import com.soltafen.company.access.TestDtos.SimpleDto;
import com.soltafen.company.access.cassandra.ControllableTimestampGenerator;
import com.soltafen.company.access.cassandra.TimestampUtil;

import java.time.Instant;

import org.junit.BeforeClass;
import org.junit.Test;

public class TtlAndWriteTimeTest extends KvaTestBase {

    @BeforeClass
    public static void createTables() {
        kva.createTable(SessionDto.class);
        kva.createTable(SimpleDto.class);
    }

    @Test
    public void tableTimeToLiveAppliesToWrittenFields() {
        SessionDto dto = new SessionDto(unique(), "alice");
        kva.insert(dto);
        assertSameFields(dto, kva.getSingle(dto.id, SessionDto.class));
        // The TTL counts down from the table's 100 seconds, so the range allows up to 10 seconds
        // between the write and the read.
        int ttl = kva.getTTL("user", dto.id, SessionDto.class);
        assertTrue(ttl > 90 && ttl <= 100);
    }

    @Test
    public void writeTimeIsTheReservedTimestamp() {
        // The value is in microseconds since the epoch: the instant's 1767323045 whole seconds
        // times one million, plus its 123456 microseconds.
        long timestamp = TimestampUtil.convertInstant(Instant.parse("2026-01-02T03:04:05.123456Z"));
        assertEquals(1767323045123456L, timestamp);
        SimpleDto dto = new SimpleDto(unique(), "timed", 1);
        // The reserved value is taken by the next write, so it is set right before the insert.
        ControllableTimestampGenerator.INSTANCE.reserveNext(timestamp);
        kva.insert(dto);
        assertEquals(timestamp, ControllableTimestampGenerator.INSTANCE.getLast());
        assertEquals(timestamp, kva.getFieldWriteTimeByKey("name", dto.id, SimpleDto.class));
        assertEquals(timestamp, kva.getFieldWriteTime("count", dto));
        // The key column id has no write time, which is reported as -1.
        assertEquals(-1L, kva.getFieldWriteTime("id", dto));
    }
}
