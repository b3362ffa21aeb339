/*
 * Runs searches over one partition of RankingDto rows that are written once: ranks 1, 2, 2 and 3,
 * named a, b, c and d. In this table itemRank is a descending clustering key and itemName is
 * ascending. inGroup puts the partition condition first and appends the given conditions, and
 * names reduces the results to item names so their order can be compared. Further tests cover key
 * searches and counts, searching all rows, distinct partition keys, and conditions that must be
 * refused with IllegalArgumentException.
 */
package com.soltafen.company.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltafen.company.access.TestDtos.PurchaseDto;
import com.soltafen.company.access.TestDtos.PurchaseKey;
import com.soltafen.company.access.TestDtos.RankingDto;
import com.soltafen.company.access.TestDtos.SimpleDto;
import com.soltafen.company.dto.key.SearchCondition;
import com.soltafen.company.dto.key.SearchConditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

public class SearchTest extends KvaTestBase {
    /**
     * Partition value shared by all tests of the class, set in writeRanking before any test runs.
     */
    private static String group;

    @BeforeClass
    public static void writeRanking() {
        kva.createTable(RankingDto.class);
        kva.createTable(SimpleDto.class);
        kva.createTable(PurchaseDto.class);
        group = unique();
        kva.insert(Arrays.asList(new RankingDto(group, 1, "a", "n1"), new RankingDto(group, 2, "b", "n2"),
                new RankingDto(group, 2, "c", "n3"), new RankingDto(group, 3, "d", "n4")));
    }

    private static List<String> names(List<RankingDto> dtos) {
        return dtos.stream().map(dto -> dto.itemName).collect(Collectors.toList());
    }

    private static SearchConditions inGroup(SearchCondition... more) {
        List<SearchCondition> all = new ArrayList<>(Arrays.asList(more));
        // The groupName equality goes in at index 0 so it comes before every added condition; the
        // same search without it is refused in illegalConditionsAreRefused.
        all.add(0, SearchCondition.eq("groupName", group));
        return new SearchConditions(all.toArray(new SearchCondition[0]));
    }

    @Test
    public void conditionsSelectAndOrderRows() {
        // itemRank is a descending clustering key
        assertEquals(Arrays.asList("d", "b", "c", "a"), names(kva.search(inGroup(), RankingDto.class)));
        // asc on itemRank flips the whole order, itemName included, so within rank 2 c now comes
        // before b.
        assertEquals(Arrays.asList("a", "c", "b", "d"),
                names(kva.search(inGroup(SearchCondition.asc("itemRank")), RankingDto.class)));
        // The third argument keeps only the first two rows of the default order.
        assertEquals(Arrays.asList("d", "b"), names(kva.search(inGroup(), RankingDto.class, 2)));
        assertEquals(Arrays.asList("b", "c"),
                names(kva.search(inGroup(SearchCondition.eq("itemRank", 2)), RankingDto.class)));
        assertEquals(Arrays.asList("d", "b", "c"),
                names(kva.search(inGroup(SearchCondition.gte("itemRank", 2)), RankingDto.class)));
        assertEquals(Arrays.asList("a"),
                names(kva.search(inGroup(SearchCondition.lt("itemRank", 2)), RankingDto.class)));
        assertEquals(Arrays.asList("b", "c", "a"),
                names(kva.search(inGroup(SearchCondition.lte("itemRank", 2)), RankingDto.class)));
        assertEquals(Arrays.asList("d"),
                names(kva.search(inGroup(SearchCondition.gt("itemRank", 2)), RankingDto.class)));
        // Tuple comparison of (itemRank, itemName) against (2, "c"): only (1, a) and (2, b) fall
        // below it, and they are listed in table order, b then a.
        assertEquals(Arrays.asList("b", "a"), names(kva.search(inGroup(
                SearchCondition.lt(Arrays.asList("itemRank", "itemName"), Arrays.asList(2, "c"))), RankingDto.class)));
        // The value z matches no row, so the in condition keeps only b and c.
        assertEquals(Arrays.asList("b", "c"), names(kva.search(inGroup(SearchCondition.eq("itemRank", 2),
                SearchCondition.in("itemName", Arrays.asList("b", "c", "z"))), RankingDto.class)));
    }

    @Test
    public void iteratorGivesTheSameRows() {
        // gt 1 leaves ranks 2, 2 and 3, in the same order a list search gives.
        Iterator<RankingDto> iterator = kva.searchWithIterator(inGroup(SearchCondition.gt("itemRank", 1)),
                RankingDto.class);
        List<String> names = new ArrayList<>();
        iterator.forEachRemaining(dto -> names.add(dto.itemName));
        assertEquals(Arrays.asList("d", "b", "c"), names);
    }

    @Test
    public void keysAndCountsOfASearch() {
        // For a multi-field key, each matching row's key comes back as a list in @Key order.
        List<List<Object>> keys = kva.searchKeys(inGroup(SearchCondition.eq("itemRank", 2)), RankingDto.class, 10);
        assertEquals(Arrays.asList(Arrays.asList(group, 2, "b"), Arrays.asList(group, 2, "c")), keys);
        Iterator<List<Object>> keyIterator = kva.searchKeysWithIterator(inGroup(), RankingDto.class);
        // The first key of the whole partition has the highest rank, d, because itemRank descends.
        assertEquals(Arrays.asList(group, 3, "d"), keyIterator.next());
        // All four rows of the partition are counted.
        assertEquals(4L, kva.countSearchResult(inGroup(), RankingDto.class, 10));

        PurchaseKey key = new PurchaseKey(unique(), 1L);
        kva.insert(new PurchaseDto(key, "ink"));
        // For a composite-key DTO the keys come back as PurchaseKey objects, compared with its
        // toString-based equals.
        List<PurchaseKey> purchaseKeys = kva.searchKeys(
                new SearchConditions(SearchCondition.eq("shop", key.shop)), PurchaseDto.class, 10);
        assertEquals(Arrays.asList(key), purchaseKeys);
    }

    @Test(expected = IllegalArgumentException.class)
    public void keysOfASimpleKeyAreRefused() {
        // searchKeys refuses a DTO that has a single key field.
        kva.searchKeys(new SearchConditions(SearchCondition.eq("id", "x")), SimpleDto.class, 10);
    }

    @Test
    public void searchAllAndDistinctPartitionKeys() {
        // The table is emptied first so that the checks below see only p1 and p2.
        kva.executeState("TRUNCATE kva.simple");
        kva.insert(Arrays.asList(new SimpleDto("p1", "one", 1), new SimpleDto("p2", "two", 2)));
        // The ids are sorted before comparing, because rows from different partitions come back in
        // token order rather than insertion order.
        List<String> ids = kva.searchAll(SimpleDto.class).stream().map(dto -> dto.id).sorted()
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("p1", "p2"), ids);
        // An empty SearchConditions returns every row of the table.
        assertEquals(2, kva.search(new SearchConditions(), SimpleDto.class).size());
        // Each partition key comes back as a list of its parts, here one String. The second
        // argument caps the count, so passing 1 gives one key.
        List<List<String>> partitions = kva.getDistinctPartitionKeys(SimpleDto.class, 10);
        assertEquals(2, partitions.size());
        assertTrue(partitions.contains(Arrays.asList("p1")));
        assertEquals(1, kva.getDistinctPartitionKeys(SimpleDto.class, 1).size());
    }

    @Test
    public void illegalConditionsAreRefused() {
        // Each of these is refused: a condition on the non-key note column, a clustering condition
        // without the partition key, in on itemRank, and desc on itemName. In contrast, in on
        // itemName after eq on itemRank is accepted and finds row a.
        assertRefused(new SearchConditions(SearchCondition.eq("note", "n1")));
        assertRefused(new SearchConditions(SearchCondition.eq("itemRank", 1)));
        assertRefused(inGroup(SearchCondition.in("itemRank", Arrays.asList(1, 2))));
        assertRefused(inGroup(SearchCondition.desc("itemName")));
        assertFalse(kva.search(inGroup(SearchCondition.eq("itemRank", 1),
                SearchCondition.in("itemName", Arrays.asList("a"))), RankingDto.class).isEmpty());
    }

    /**
     * Passes only when search throws IllegalArgumentException. Any other exception propagates, and
     * a search that returns normally raises an AssertionError.
     */
    private static void assertRefused(SearchConditions conditions) {
        try {
            kva.search(conditions, RankingDto.class);
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("accepted");
    }
}
