/*
 * Checks two counter styles. PageCounterDto has counter fields that are increased as a whole
 * entity. HitCounterDto is a single counter keyed by site and path, which is increased, read,
 * summed and deleted by key.
 */
package com.soltafen.company.access;

import static org.junit.Assert.assertEquals;

import com.soltafen.company.access.TestDtos.HitCounterDto;
import com.soltafen.company.access.TestDtos.PageCounterDto;
import com.soltafen.company.dto.key.SearchCondition;
import com.soltafen.company.dto.key.SearchConditions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class CounterTest extends KvaTestBase {

    @BeforeClass
    public static void createTables() {
        kva.createTable(PageCounterDto.class);
        kva.createTable(HitCounterDto.class);
    }

    @Test
    public void counterEntitiesIncreaseAndDelete() {
        String home = unique();
        String about = unique();
        kva.increaseCounter(new PageCounterDto(home, 2, 1));
        // Increments add up: home gets views of 2 plus 3 and likes of 1 plus 0, and a negative
        // increment takes the likes of about to -1.
        kva.increaseCounters(Arrays.asList(new PageCounterDto(home, 3, 0), new PageCounterDto(about, 1, -1)));

        PageCounterDto read = kva.getSingle(home, PageCounterDto.class);
        assertEquals(5, read.views);
        assertEquals(1, read.likes);
        assertEquals(-1, kva.getSingle(about, PageCounterDto.class).likes);

        kva.deleteCounters(Arrays.asList(home, about), PageCounterDto.class);
        // After deleteCounters both rows still read back, with their counters at 0.
        assertEquals(0, kva.getSingle(home, PageCounterDto.class).views);
        assertEquals(0, kva.getSingle(about, PageCounterDto.class).likes);
    }

    @Test
    public void singleCountersIncreaseSumAndDelete() {
        String site = unique();
        List<String> top = Arrays.asList(site, "/");
        List<String> help = Arrays.asList(site, "/help");
        kva.increaseSingleCounter(top, 5, HitCounterDto.class);
        Map<List<String>, Long> more = new HashMap<>();
        more.put(top, 2L);
        more.put(help, 4L);
        // top gets 5 and then 2 more, so 7, while help gets 4.
        kva.increaseSingleCounters(more, HitCounterDto.class);

        assertEquals(7, kva.getSingleCounterValue(top, HitCounterDto.class));
        // The values come back in the order of the requested keys, so help comes first.
        assertEquals(Arrays.asList(4L, 7L), kva.getSingleCounterValues(Arrays.asList(help, top), HitCounterDto.class));
        // 4 plus 7 gives 11. The total is the same whether the keys are listed or chosen by the eq
        // condition on site, which both keys share.
        assertEquals(11, kva.sumUpSingleCounterValue(Arrays.asList(help, top), HitCounterDto.class));
        assertEquals(11, kva.sumUpSingleCounterValue(new SearchConditions(SearchCondition.eq("site", site)),
                HitCounterDto.class));

        kva.deleteCounters(Arrays.asList(top, help), HitCounterDto.class);
        // Deleted counters add nothing to the sum.
        assertEquals(0, kva.sumUpSingleCounterValue(Arrays.asList(help, top), HitCounterDto.class));
    }
}
