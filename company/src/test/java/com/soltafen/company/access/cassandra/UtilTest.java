/*
 * Exercises the static helpers of the Cassandra access layer directly: UUIDUtil for time-based
 * UUIDs, TypeUtil for mapping Java types to CQL type names, and TypeConverter for writing values
 * as text. QueryValidator and ArgsValidator cover the argument checks. Only getCQLType and the
 * primary-key checks need a DTO, and they take it from DTOCacheUtil.getDTOCache.
 */
package com.soltafen.company.access.cassandra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soltafen.company.access.TestDtos.EveryTypeDto;
import com.soltafen.company.access.TestDtos.PageCounterDto;
import com.soltafen.company.access.TestDtos.PurchaseDto;
import com.soltafen.company.access.TestDtos.RankingDto;
import com.soltafen.company.access.cassandra.util.ArgsValidator;
import com.soltafen.company.access.cassandra.util.QueryValidator;
import com.soltafen.company.access.cassandra.util.TypeConverter;
import com.soltafen.company.access.cassandra.util.TypeUtil;
import com.soltafen.company.access.cassandra.uuid.UUIDUtil;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class UtilTest {

    @Test
    public void timeUuids() {
        ZonedDateTime noon = ZonedDateTime.of(2026, 12, 10, 12, 0, 0, 0, ZoneOffset.UTC);
        // startOf and endOf bracket the same instant: start sorts before end, and start converts
        // back to exactly that instant.
        UUID start = UUIDUtil.startOf(noon);
        UUID end = UUIDUtil.endOf(noon);
        assertTrue(UUIDUtil.compare(start, end) < 0);
        assertEquals(noon.toInstant(), UUIDUtil.toInstant(start));
        // The start of every later day, from 1 to 39 days on, must sort after both bounds, so
        // compare has to order UUIDs across days and not only within one instant.
        for (int days = 1; days < 40; days++) {
            UUID later = UUIDUtil.startOf(noon.plusDays(days));
            assertTrue(UUIDUtil.compare(end, later) < 0);
            assertTrue(UUIDUtil.compare(later, start) > 0);
        }
        ZoneId tokyo = ZoneId.of("Asia/Tokyo");
        LocalDate day = LocalDate.of(2026, 12, 10);
        // A day's bounds built in a zone map back to the same local date in that zone, at both
        // ends.
        assertEquals(day, UUIDUtil.toLocalDate(UUIDUtil.startOf(day, tokyo), tokyo));
        assertEquals(day, UUIDUtil.toLocalDate(UUIDUtil.endOf(day, tokyo), tokyo));
        assertEquals(noon, UUIDUtil.toZonedDateTime(start, ZoneOffset.UTC));
        UUID now = UUIDUtil.getTimeUUID();
        // A fresh time UUID sorts after the start of five seconds ago.
        assertTrue(UUIDUtil.compare(UUIDUtil.startOf(ZonedDateTime.now().minusSeconds(5)), now) < 0);
    }

    /**
     * An empty concrete subclass of ArrayList, used to check isGeneralType on a class that is
     * neither an interface nor a JDK type.
     */
    static class StringList extends ArrayList<String> {
    }

    @Test
    public void cqlTypesOfJavaTypes() throws Exception {
        // The boolean argument changes the result for LocalDate: bigint with true, blob with
        // false.
        assertEquals("bigint", TypeUtil.javaToCqlType(LocalDate.class, true));
        assertEquals("blob", TypeUtil.javaToCqlType(LocalDate.class, false));
        assertEquals("text", TypeUtil.javaToCqlType(char.class));
        assertEquals("int", TypeUtil.javaToCqlType(Short.class));
        assertEquals("timestamp", TypeUtil.javaToCqlType(Date.class));
        assertEquals("blob", TypeUtil.javaToCqlType(Object.class));
        // The field-based overload also takes the DTO's cache and yields timeuuid and counter,
        // types the class-only calls above are not asked for.
        assertEquals("timeuuid", TypeUtil.getCQLType(EveryTypeDto.class.getField("eventId"), true,
                DTOCacheUtil.getDTOCache(EveryTypeDto.class)));
        assertEquals("counter", TypeUtil.getCQLType(PageCounterDto.class.getField("views"), false,
                DTOCacheUtil.getDTOCache(PageCounterDto.class)));

        // isGeneralType is expected to hold for Object and for a list interface, an abstract list
        // class and a list subclass, but not for String.
        assertTrue(TypeUtil.isGeneralType(Object.class));
        assertTrue(TypeUtil.isGeneralType(List.class));
        assertTrue(TypeUtil.isGeneralType(AbstractList.class));
        assertTrue(TypeUtil.isGeneralType(StringList.class));
        assertFalse(TypeUtil.isGeneralType(String.class));
        // isPrimitiveType is expected to be true for UUID and false for the Java primitive int.
        assertTrue(TypeUtil.isPrimitiveType(UUID.class));
        assertFalse(TypeUtil.isPrimitiveType(int.class));
    }

    @Test
    public void valuesAsText() {
        assertEquals("7", TypeConverter.anyToString(7));
        assertEquals("8", TypeConverter.anyToString(8L));
        assertEquals("1.5", TypeConverter.anyToString(1.5f));
        assertEquals("true", TypeConverter.anyToString(true));
        // A Date is written as its epoch milliseconds, 1000 here.
        assertEquals("1000", TypeConverter.anyToString(new Date(1000)));
        // A LocalDate is written as its count of days since the epoch: the day after the epoch
        // gives 1.
        assertEquals("1", TypeConverter.anyToString(LocalDate.of(1970, 1, 2)));
        // Each byte is written as its decimal value, with no separators: 1, 2, 3 give 123.
        assertEquals("123", TypeConverter.anyToString(ByteBuffer.wrap(new byte[] {1, 2, 3})));
        // Only the buffer's remaining bytes count: offset 1 and length 2 select 1 and 2 out of 9,
        // 1, 2, 3, giving 12.
        assertEquals("12", TypeConverter.anyToString(ByteBuffer.wrap(new byte[] {9, 1, 2, 3}, 1, 2)));
        // BigDecimal keeps its scale, so the trailing zero stays.
        assertEquals("1.50", TypeConverter.anyToString(new BigDecimal("1.50")));
        // null gives an empty string, while an unsupported type such as Object throws
        // UnsupportedOperationException.
        assertEquals("", TypeConverter.anyToString(null));
        try {
            TypeConverter.anyToString(new Object());
            fail("an Object as text");
        } catch (UnsupportedOperationException expected) {
            // refused
        }
    }

    @Test
    public void keyAndArgumentChecks() {
        // A two-value key list for PurchaseDto is expected to be refused.
        assertRefused(() -> QueryValidator.checkIsATypeOfPrimaryKeyList(Arrays.asList(Arrays.asList("shop", 1L)),
                DTOCacheUtil.getDTOCache(PurchaseDto.class)));
        // RankingDto keys take three values; a null among them is refused, while the same list
        // with 1 in its place passes at the end.
        assertRefused(() -> QueryValidator.checkIsATypeOfPrimaryKeyList(Arrays.asList(Arrays.asList("g", null, "n")),
                DTOCacheUtil.getDTOCache(RankingDto.class)));
        assertRefused(() -> QueryValidator.checkIsEntityList(Arrays.asList("not a DTO")));
        assertRefused(() -> QueryValidator.checkSearchConditions(null));
        assertRefused(() -> ArgsValidator.checkForNullOrNullElement(Arrays.asList("a", null)));
        assertRefused(() -> ArgsValidator.checkState(false));
        // The accepted case: no exception is expected, so any throw fails the test.
        QueryValidator.checkIsATypeOfPrimaryKeyList(Arrays.asList(Arrays.asList("g", 1, "n")),
                DTOCacheUtil.getDTOCache(RankingDto.class));
    }

    /**
     * Passes only when check throws IllegalArgumentException; a normal return reaches fail, and
     * any other exception propagates and fails the test as well.
     */
    private static void assertRefused(Runnable check) {
        try {
            check.run();
        } catch (IllegalArgumentException expected) {
            return;
        }
        fail("accepted");
    }
}
