/*
 * Checks each delete call of the synchronous access. By entity, a row can be deleted singly, in a
 * list or atomically. By key, it can be deleted singly, in a list, atomically or by a composite
 * key. The conditional deletes tell whether a row was there. Rows are written under fresh keys by
 * stored and checked afterwards with isExistSingle or isExistMultiple.
 */
package com.soltafen.company.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltafen.company.access.TestDtos.RankingDto;
import com.soltafen.company.access.TestDtos.SimpleDto;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DeleteTest extends KvaTestBase {

    @BeforeClass
    public static void createTables() {
        kva.createTable(SimpleDto.class);
        kva.createTable(RankingDto.class);
    }

    /**
     * Writes a new row under a fresh key and returns it, so each test deletes only its own rows.
     */
    private static SimpleDto stored() {
        SimpleDto dto = new SimpleDto(unique(), "gone soon", 1);
        kva.insert(dto);
        return dto;
    }

    private static boolean exists(SimpleDto dto) {
        return kva.isExistSingle(dto.id, SimpleDto.class);
    }

    @Test
    public void deleteEntities() {
        SimpleDto one = stored();
        SimpleDto two = stored();
        SimpleDto three = stored();
        SimpleDto four = stored();
        assertTrue(kva.delete(one));
        assertTrue(kva.delete(Arrays.asList(two, three)));
        assertTrue(kva.deleteAtomic(Arrays.asList(four)));
        // All four rows must be gone, whichever of the three calls removed them.
        assertEquals(Arrays.asList(false, false, false, false),
                kva.isExistMultiple(Arrays.asList(one.id, two.id, three.id, four.id), SimpleDto.class));
    }

    @Test
    public void deleteByKeys() {
        SimpleDto one = stored();
        SimpleDto two = stored();
        SimpleDto three = stored();
        SimpleDto four = stored();
        SimpleDto five = stored();
        kva.deleteByKeySingle(one.id, SimpleDto.class);
        kva.deleteByKeyMultiple(Arrays.asList(two.id, three.id), SimpleDto.class);
        kva.deleteByKeyAtomicMultiple(Arrays.asList(four.id), SimpleDto.class);
        // The by-key calls return nothing that is checked here, so the existence list below is
        // their only proof.
        kva.deleteByKey(five.id, SimpleDto.class);
        List<Boolean> exist = kva.isExistMultiple(Arrays.asList(one.id, two.id, three.id, four.id, five.id),
                SimpleDto.class);
        assertEquals(Arrays.asList(false, false, false, false, false), exist);

        String group = unique();
        kva.insert(new RankingDto(group, 1, "a", null));
        // A RankingDto key is the list group, rank, name, so the argument is a list holding one
        // such composite key.
        kva.deleteByKeyAtomic(Arrays.asList(Arrays.asList(group, 1, "a")), RankingDto.class);
        assertNull(kva.getSingle(Arrays.asList(group, 1, "a"), RankingDto.class));
    }

    @Test
    public void deleteIfExistTellsWhetherARowWasThere() {
        SimpleDto one = stored();
        assertTrue(kva.deleteIfExist(one));
        // The first call removed the row, so the second finds nothing and reports false.
        assertFalse(kva.deleteIfExist(one));
        assertFalse(exists(one));

        SimpleDto two = stored();
        assertTrue(kva.deleteByKeyIfExist(two.id, SimpleDto.class));
        // The same rule holds for the by-key variant.
        assertFalse(kva.deleteByKeyIfExist(two.id, SimpleDto.class));
    }
}
