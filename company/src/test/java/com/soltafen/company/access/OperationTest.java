/*
 * Checks operation objects built with the Insert, Update and Delete builders and run through the
 * synchronous access. It covers column-level and entity inserts, and updates by entity, by search
 * conditions or by key lists. It also covers collection updates and deletes, conditional variants
 * whose boolean result tells whether they applied, and a mixed atomic batch. storedProfile
 * supplies a row with every collection type, so that collection edits can be traced from known
 * starting values.
 */
package com.soltafen.company.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltafen.company.access.TestDtos.Address;
import com.soltafen.company.access.TestDtos.ProfileDto;
import com.soltafen.company.access.TestDtos.RankingDto;
import com.soltafen.company.access.TestDtos.SimpleDto;
import com.soltafen.company.dto.key.SearchCondition;
import com.soltafen.company.dto.key.SearchConditions;
import com.soltafen.company.dto.operation.AbstractOperation;
import com.soltafen.company.dto.operation.Delete;
import com.soltafen.company.dto.operation.DeleteColumn;
import com.soltafen.company.dto.operation.Insert;
import com.soltafen.company.dto.operation.InsertColumn;
import com.soltafen.company.dto.operation.Update;
import com.soltafen.company.dto.operation.UpdateColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class OperationTest extends KvaTestBase {

    @BeforeClass
    public static void createTables() {
        kva.createTable(SimpleDto.class);
        kva.createTable(RankingDto.class);
        kva.createTable(ProfileDto.class);
    }

    /**
     * Selects one row by its id key column.
     */
    private static SearchConditions byId(String id) {
        return new SearchConditions(SearchCondition.eq("id", id));
    }

    /**
     * The starting state that later tests trace is tags a, b, c; numbers 1, 2; scores with x
     * mapped to 1; one address; and places holding only home. The collections are mutable copies.
     */
    private static ProfileDto storedProfile() {
        ProfileDto dto = new ProfileDto();
        dto.id = unique();
        dto.tags = new ArrayList<>(Arrays.asList("a", "b", "c"));
        dto.numbers = new HashSet<>(Arrays.asList(1, 2));
        dto.scores = new HashMap<>(Collections.singletonMap("x", 1L));
        dto.addresses = new ArrayList<>(Arrays.asList(new Address("Nara", 630)));
        dto.places = new HashMap<>(Collections.singletonMap("home", new Address("Kobe", 650)));
        kva.insert(dto);
        return dto;
    }

    @Test
    public void insertOperations() {
        String id = unique();
        // Only id and name are written, with a TTL of 100, so the name column must then report
        // more than 90 remaining.
        Insert columns = new Insert.Builder(SimpleDto.class,
                Arrays.asList(InsertColumn.insertColumn("id", id), InsertColumn.insertColumn("name", "columns")))
                .ttl(100).build();
        assertTrue(kva.insertByOperation(columns));
        assertEquals("columns", kva.getSingle(id, SimpleDto.class).name);
        assertTrue(kva.getTTL("name", id, SimpleDto.class) > 90);

        SimpleDto entity = new SimpleDto(unique(), "entity", 2);
        SimpleDto other = new SimpleDto(unique(), "other", 3);
        // Two entity inserts run in one atomic batch, and the second row must exist afterwards.
        assertTrue(kva.insertAtomicByOperations(Arrays.asList(new Insert.Builder(entity).build(),
                new Insert.Builder(other).build())));
        assertTrue(kva.isExistSingle(other.id, SimpleDto.class));
        // entity.id already exists, so the ifNotExists insert reports false and the stored name
        // stays entity.
        assertFalse(kva.insertByOperation(new Insert.Builder(new SimpleDto(entity.id, "again", 4)).ifNotExists()
                .build()));
        assertEquals("entity", kva.getSingle(entity.id, SimpleDto.class).name);
    }

    @Test
    public void updateByEntityKeysAndConditions() {
        SimpleDto dto = new SimpleDto(unique(), "before", 1);
        kva.insert(dto);
        // An update built from an entity takes that entity's key and values.
        assertTrue(kva.updateByOperation(new Update.Builder(new SimpleDto(dto.id, "entity", 2)).build()));
        assertEquals("entity", kva.getSingle(dto.id, SimpleDto.class).name);

        // An update selected by conditions and given a TTL, run in an atomic list of one.
        assertTrue(kva.updateAtomicByOperations(Arrays.asList(new Update.Builder(SimpleDto.class, byId(dto.id))
                .updateColumn(UpdateColumn.set("name", "conditions")).ttl(100).build())));
        assertEquals("conditions", kva.getSingle(dto.id, SimpleDto.class).name);

        // The onlyIf condition holds, so count becomes 5. The next update's condition fails, so
        // count stays 5.
        assertTrue(kva.updateByOperation(new Update.Builder(SimpleDto.class, byId(dto.id))
                .updateColumn(UpdateColumn.set("count", 5)).onlyIf("name", "conditions").build()));
        assertFalse(kva.updateByOperation(new Update.Builder(SimpleDto.class, byId(dto.id))
                .updateColumn(UpdateColumn.set("count", 6)).onlyIf("name", "other").build()));
        assertEquals(5, kva.getSingle(dto.id, SimpleDto.class).count);

        // updateAtomic also accepts updates built from entities.
        kva.updateAtomic(Arrays.asList(new Update.Builder(new SimpleDto(dto.id, "deprecated", 7)).build()));
        assertEquals("deprecated", kva.getSingle(dto.id, SimpleDto.class).name);

        String group = unique();
        kva.insert(Arrays.asList(new RankingDto(group, 1, "a", "old"), new RankingDto(group, 2, "b", "old")));
        // One update addressed to two composite keys sets note on both rows, and the second row is
        // read back.
        assertTrue(kva.updateByOperation(new Update.Builder(RankingDto.class,
                Arrays.asList(Arrays.asList(group, 1, "a"), Arrays.asList(group, 2, "b")))
                .updateColumn(UpdateColumn.set("note", "new")).build()));
        assertEquals("new", kva.getSingle(Arrays.asList(group, 2, "b"), RankingDto.class).note);
    }

    @Test
    public void updateEveryColumnOperation() {
        ProfileDto dto = storedProfile();
        // The first update starts from storedProfile. Tags become first, a, b, c; numbers become
        // 1, 2, 3; scores gain y; addresses become the old one followed by the appended one;
        // places gain work.
        Update update = new Update.Builder(ProfileDto.class, Arrays.asList(dto.id))
                .updateColumn(UpdateColumn.listPrepend("tags", Arrays.asList("first")))
                .updateColumn(UpdateColumn.listAppend("addresses", Arrays.asList(new Address("Nagoya", 450))))
                .updateColumn(UpdateColumn.setAdd("numbers", Collections.singleton(3)))
                .updateColumn(UpdateColumn.mapPut("scores", Collections.singletonMap("y", 2L)))
                .updateColumn(UpdateColumn.mapPut("places", Collections.singletonMap("work",
                        new Address("Sakai", 590)))).build();
        assertTrue(kva.updateByOperation(update));
        // The second update discards b, leaving tags first, a, c, and removes 1, leaving numbers
        // 2, 3. It replaces index 0 of addresses, which depends on the first update having already
        // run.
        assertTrue(kva.updateByOperation(new Update.Builder(ProfileDto.class, Arrays.asList(dto.id))
                .updateColumn(UpdateColumn.listDiscard("tags", Arrays.asList("b")))
                .updateColumn(UpdateColumn.setRemove("numbers", Collections.singleton(1)))
                .updateColumn(UpdateColumn.listSetByIdx("addresses", 0, new Address("Otsu", 520))).build()));

        ProfileDto read = kva.getSingle(dto.id, ProfileDto.class);
        assertEquals(Arrays.asList("first", "a", "c"), read.tags);
        assertEquals(new HashSet<>(Arrays.asList(2, 3)), read.numbers);
        Map<String, Long> scores = new HashMap<>();
        scores.put("x", 1L);
        scores.put("y", 2L);
        assertEquals(scores, read.scores);
        // The replaced address comes first and the appended one second.
        assertEquals(Arrays.asList(new Address("Otsu", 520), new Address("Nagoya", 450)), read.addresses);
        assertEquals(new Address("Sakai", 590), read.places.get("work"));
    }

    @Test
    public void updateWithCheckComparesTheCheckField() {
        SimpleDto dto = new SimpleDto(unique(), "v1", 1);
        kva.insert(dto);
        // name holds v1, so the update applies and name becomes v2. The same check then fails
        // because name is no longer v1.
        assertTrue(kva.updateWithCheck(new SimpleDto(dto.id, "v2", 2), "name", "v1"));
        assertFalse(kva.updateWithCheck(new SimpleDto(dto.id, "v3", 3), "name", "v1"));
        assertEquals("v2", kva.getSingle(dto.id, SimpleDto.class).name);
    }

    @Test
    public void deleteOperations() {
        ProfileDto dto = storedProfile();
        // numbers is deleted outright. Removing the only key of scores and of places empties both
        // maps, which read back as null. Discarding index 1 of tags a, b, c leaves a, c.
        assertTrue(kva.deleteByOperation(new Delete.Builder(ProfileDto.class, byId(dto.id))
                .deleteColumn(DeleteColumn.deleteColumn(Arrays.asList("numbers")))
                .deleteColumn(DeleteColumn.mapRemove("scores", Arrays.asList("x")))
                .deleteColumn(DeleteColumn.mapRemove("places", Arrays.asList("home")))
                .deleteColumn(DeleteColumn.listDiscardByIndex("tags", 1)).build()));
        ProfileDto read = kva.getSingle(dto.id, ProfileDto.class);
        assertNull(read.numbers);
        assertNull(read.scores);
        assertNull(read.places);
        assertEquals(Arrays.asList("a", "c"), read.tags);

        // tags now holds a, c. The condition z does not match, so nothing is deleted, while a, c
        // matches and the row is deleted.
        assertFalse(kva.deleteByOperation(new Delete.Builder(ProfileDto.class, byId(dto.id))
                .onlyIf("tags", Arrays.asList("z")).build()));
        assertTrue(kva.deleteByOperation(new Delete.Builder(ProfileDto.class, byId(dto.id))
                .onlyIf("tags", Arrays.asList("a", "c")).build()));
        // The row is already gone, so the ifExists delete reports false.
        assertFalse(kva.deleteAtomicByOperations(Arrays.asList(new Delete.Builder(ProfileDto.class, byId(dto.id))
                .ifExists().build())));
        assertFalse(kva.isExistSingle(dto.id, ProfileDto.class));
    }

    @Test
    public void executeAtomicByOperationsMixesTheThree() {
        SimpleDto kept = new SimpleDto(unique(), "kept", 1);
        SimpleDto removed = new SimpleDto(unique(), "removed", 2);
        kva.insert(Arrays.asList(kept, removed));
        String added = unique();
        // One atomic batch inserts a new row, sets count to 9 on kept, and deletes removed.
        List<AbstractOperation> operations = Arrays.asList(
                new Insert.Builder(new SimpleDto(added, "added", 3)).build(),
                new Update.Builder(SimpleDto.class, byId(kept.id)).updateColumn(UpdateColumn.set("count", 9)).build(),
                new Delete.Builder(SimpleDto.class, byId(removed.id)).build());
        kva.executeAtomicByOperations(operations);
        // The new row exists and the removed one does not, and kept shows the updated count.
        assertEquals(Arrays.asList(true, false), kva.isExistMultiple(Arrays.asList(added, removed.id),
                SimpleDto.class));
        assertEquals(9, kva.getSingle(kept.id, SimpleDto.class).count);
    }
}
