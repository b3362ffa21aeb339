/*
 * Checks that NoteDto rows can be written, read, listed and deleted while they are stored in the
 * shared kva.bundle table. It also checks that searching this DTO by conditions is refused.
 */
package com.soltafen.company.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soltafen.company.access.TestDtos.NoteDto;
import com.soltafen.company.dto.key.SearchConditions;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

public class BundleTest extends KvaTestBase {

    @BeforeClass
    public static void createTables() {
        kva.createTable(NoteDto.class);
    }

    @Test
    public void bundledRowsLiveInTheBundleTable() {
        // Emptying the bundle table first means searchAll sees only the two notes written here, so
        // the exact list and count asserts hold.
        kva.executeState("TRUNCATE kva.bundle");
        NoteDto one = new NoteDto(unique(), "one");
        NoteDto two = new NoteDto(unique(), "two");
        kva.insert(Arrays.asList(one, two));

        assertSameFields(one, kva.getSingle(one.id, NoteDto.class));
        List<String> texts = kva.searchAll(NoteDto.class).stream().map(note -> note.text).sorted()
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("one", "two"), texts);

        kva.delete(one);
        assertNull(kva.getSingle(one.id, NoteDto.class));
        assertEquals(1, kva.searchAll(NoteDto.class).size());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void searchOfABundledDtoIsRefused() {
        // Even with no conditions at all, a search on the bundled DTO must throw.
        kva.search(new SearchConditions(), NoteDto.class);
    }
}
