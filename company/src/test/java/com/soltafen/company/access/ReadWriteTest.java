/*
 * Checks the write paths (insert of one DTO, insert of a list, insertAtomic and insertWithCheck)
 * against the read paths (getSingle, getMultiple, iterator reads, reads with an excluded field,
 * and existence checks). The tables are made once in createTables before any test runs. Keys come
 * in three shapes: a single value, a list of key parts in @Key order, and a composite key object.
 * Each written row is read back and compared field by field, and wrong inputs must end in
 * IllegalArgumentException.
 */
package com.soltafen.company.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.datastax.driver.core.ResultSet;
import com.soltafen.company.access.TestDtos.Address;
import com.soltafen.company.access.TestDtos.EveryTypeDto;
import com.soltafen.company.access.TestDtos.PurchaseDto;
import com.soltafen.company.access.TestDtos.PurchaseKey;
import com.soltafen.company.access.TestDtos.RankingDto;
import com.soltafen.company.access.TestDtos.SimpleDto;
import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOCacheUtil;
import com.soltafen.company.access.cassandra.DTOColumn;
import com.soltafen.company.access.cassandra.SerializeUtil;
import com.soltafen.company.access.cassandra.uuid.UUIDUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReadWriteTest extends KvaTestBase {

    /**
     * Runs once for the class, so every test below can write to these four tables; each test keys
     * its rows with unique() values.
     */
    @BeforeClass
    public static void createTables() {
        kva.createTable(SimpleDto.class);
        kva.createTable(RankingDto.class);
        kva.createTable(PurchaseDto.class);
        kva.createTable(EveryTypeDto.class);
    }

    @Test
    public void insertOneListAndAtomicallyThenReadByKey() {
        SimpleDto one = new SimpleDto(unique(), "one", 1);
        SimpleDto two = new SimpleDto(unique(), "two", 2);
        SimpleDto three = new SimpleDto(unique(), "three", 3);
        SimpleDto four = new SimpleDto(unique(), "four", 4);
        kva.insert(one);
        kva.insert(Arrays.asList(two, three));
        // Each write method stores a different row, so the reads below show that all three wrote.
        kva.insertAtomic(Arrays.asList(four));

        assertSameFields(one, kva.getSingle(one.id, SimpleDto.class));
        // The key in the middle is expected to have no row. getMultiple drops it and keeps the
        // request order of the rest, so three keys give two DTOs: two, then three.
        List<SimpleDto> found = kva.getMultiple(Arrays.asList(two.id, unique(), three.id), SimpleDto.class);
        assertEquals(2, found.size());
        assertSameFields(two, found.get(0));
        assertSameFields(three, found.get(1));
        // The iterator form skips the missing key the same way and yields four, then one, before
        // it ends.
        Iterator<SimpleDto> iterator = kva.getMultipleWithIterator(Arrays.asList(four.id, unique(), one.id),
                SimpleDto.class);
        assertSameFields(four, iterator.next());
        assertSameFields(one, iterator.next());
        assertFalse(iterator.hasNext());
        // A key with no row reads as null rather than throwing.
        assertNull(kva.getSingle(unique(), SimpleDto.class));
    }

    @Test
    public void deprecatedReadsGiveWhatTheNewOnesGive() {
        SimpleDto dto = new SimpleDto(unique(), "old", 5);
        kva.insert(dto);
        assertSameFields(dto, kva.get(dto.id, SimpleDto.class));
        assertEquals(1, kva.get(Arrays.asList(dto.id), SimpleDto.class).size());
        assertTrue(kva.getWithIterator(Arrays.asList(dto.id), SimpleDto.class).hasNext());
        assertTrue(kva.isExist(dto.id, SimpleDto.class));
        assertEquals(Arrays.asList(true, false), kva.isExist(Arrays.asList(dto.id, unique()), SimpleDto.class));
    }

    @Test
    public void everyKeyKindRoundTrips() {
        String group = unique();
        RankingDto ranking = new RankingDto(group, 3, "c", "note");
        PurchaseDto order = new PurchaseDto(new PurchaseKey(unique(), 7L), "pen");
        kva.insert(ranking);
        kva.insert(order);

        // A multi-field key is given as a list in @Key order: groupName, itemRank, itemName.
        assertSameFields(ranking, kva.getSingle(Arrays.asList(group, 3, "c"), RankingDto.class));
        // A new PurchaseKey with the same shop and number finds the row; the key read back is
        // compared with PurchaseKey.equals, which matches on toString.
        PurchaseDto read = kva.getSingle(new PurchaseKey(order.key.shop, 7L), PurchaseDto.class);
        assertEquals(order.key, read.key);
        assertEquals("pen", read.item);
    }

    @Test
    public void everyFieldTypeReadsBackEqual() throws Exception {
        EveryTypeDto dto = new EveryTypeDto();
        // day is key part 0 and eventId is key part 1; eventId is marked time-based, so it is
        // filled with a time UUID.
        dto.day = LocalDate.of(2026, 12, 10);
        dto.eventId = UUIDUtil.getTimeUUID();
        dto.primitiveInt = 1;
        dto.boxedInt = 2;
        dto.primitiveLong = 3L;
        dto.boxedLong = 4L;
        dto.primitiveFloat = 5.5f;
        dto.boxedFloat = 6.5f;
        dto.primitiveDouble = 7.5;
        dto.boxedDouble = 8.5;
        dto.primitiveBoolean = true;
        dto.boxedBoolean = Boolean.FALSE;
        dto.letter = 'x';
        dto.smallByte = 9;
        dto.smallShort = 10;
        dto.text = "text";
        dto.date = new Date(1_700_000_000_000L);
        dto.uuid = UUID.randomUUID();
        dto.decimal = new BigDecimal("12.345");
        dto.integer = new BigInteger("123456789012345678901234567890");
        dto.address = InetAddress.getByName("127.0.0.1");
        dto.bytes = ByteBuffer.wrap(new byte[] {1, 2, 3});
        dto.localDate = LocalDate.of(2000, 1, 2);
        dto.longs = Arrays.asList(1L, 2L);
        dto.addressSet = new HashSet<>(Arrays.asList(new Address("Tokyo", 100)));
        dto.home = new Address("Osaka", 530);
        // anything is declared Object, yet the Address stored there must come back equal.
        dto.anything = new Address("Kyoto", 600);

        kva.insert(dto);

        // The key parts are given in @Key order again: day, then eventId.
        assertSameFields(dto, kva.getSingle(Arrays.asList(dto.day, dto.eventId), EveryTypeDto.class));
        // column values of a key LocalDate (an epoch day) and of a field LocalDate (a blob)
        DTOCacheEntity cache = DTOCacheUtil.getDTOCache(EveryTypeDto.class);
        // The raw CQL writes day as its epoch-day number and the UUID unquoted as its own literal;
        // the table name comes from the DTO cache.
        ResultSet rows = (ResultSet) kva.executeState("SELECT * FROM kva." + cache.getCfName() + " WHERE day = "
                + dto.day.toEpochDay() + " AND event_id = " + dto.eventId);
        // getColumnValueList returns one list per row, with values in the order of columns, so the
        // single matching row yields [[day, localDate]], both decoded back to LocalDate.
        List<DTOColumn> columns = Arrays.asList(new DTOColumn(EveryTypeDto.class.getField("day"), null),
                new DTOColumn(EveryTypeDto.class.getField("localDate"), null));
        assertEquals(Arrays.asList(Arrays.asList(dto.day, dto.localDate)),
                SerializeUtil.getColumnValueList(rows.iterator(), columns, cache));
    }

    @Test
    public void insertWithCheckWritesOnlyANewKey() {
        SimpleDto dto = new SimpleDto(unique(), "first", 1);
        // The first insertWithCheck reports true. The second, with the same id, reports false and
        // leaves the first row in place, so the name stays first.
        assertTrue(kva.insertWithCheck(dto));
        assertFalse(kva.insertWithCheck(new SimpleDto(dto.id, "second", 2)));
        assertEquals("first", kva.getSingle(dto.id, SimpleDto.class).name);
    }

    @Test
    public void excludedFieldIsNotRead() throws Exception {
        SimpleDto dto = new SimpleDto(unique(), "hidden", 8);
        kva.insert(dto);
        // The excluded name field comes back null while count is still read.
        SimpleDto read = kva.getSingleWithExclueField(dto.id, SimpleDto.class, ConsistencyLevel.ONE,
                new java.lang.reflect.Field[] {SimpleDto.class.getField("name")});
        assertNull(read.name);
        assertEquals(8, read.count);
    }

    @Test
    public void existenceByKey() {
        SimpleDto dto = new SimpleDto(unique(), "here", 1);
        kva.insert(dto);
        assertTrue(kva.isExistSingle(dto.id, SimpleDto.class));
        assertFalse(kva.isExistSingle(unique(), SimpleDto.class));
        // isExistMultiple answers per key in input order, here false for the fresh key and then
        // true.
        assertEquals(Arrays.asList(false, true), kva.isExistMultiple(Arrays.asList(unique(), dto.id), SimpleDto.class));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullKeyIsRefused() {
        // A null key is refused with IllegalArgumentException.
        kva.getSingle(null, SimpleDto.class);
    }

    @Test(expected = IllegalArgumentException.class)
    public void keyOfTheWrongShapeIsRefused() {
        // RankingDto has three key parts, so a key list with only one part must be refused.
        kva.getMultiple(Collections.singletonList(Arrays.asList("only one part")), RankingDto.class);
    }
}
