/*
 * Runs the same DTO operations through separate CassandraAccessDatastax instances, each built from
 * the base test's setting with its own tenant ID, and checks that rows and counters written by one
 * tenant are invisible to another. Before any test, the tables are dropped through the tenant-less
 * base access and created once through tenant one. The other tenants then use those tables without
 * creating their own. The second test also checks that reads given an explicit consistency level
 * use that level and not the access's default.
 */
package com.soltafen.company.access.cassandra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltafen.company.access.CassandraAccessAsync;
import com.soltafen.company.access.ConsistencyLevel;
import com.soltafen.company.access.KvaTestBase;
import com.soltafen.company.access.cassandra.setting.CassandraSetting;
import com.soltafen.company.dto.annotation.Entity;
import com.soltafen.company.dto.annotation.Key;
import com.soltafen.company.dto.annotation.SingleCounterType;
import com.soltafen.company.dto.key.SearchCondition;
import com.soltafen.company.dto.key.SearchConditions;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MultiTenantTest extends KvaTestBase {

    /**
     * Keyed by category, then itemRank; because itemRank is descending, rows within one category
     * come back highest rank first.
     */
    @Entity
    public static class TenantItemDto {
        @Key(order = 0)
        public String category;
        @Key(order = 1, isAsc = false)
        public int itemRank;
        public String label;

        TenantItemDto() {
        }

        TenantItemDto(String category, int itemRank, String label) {
            this.category = category;
            this.itemRank = itemRank;
            this.label = label;
        }
    }

    /**
     * A counter DTO keyed by page: increaseSingleCounter adds to its count, and
     * getSingleCounterValue reads it.
     */
    @Entity
    @SingleCounterType
    public static class TenantHitDto {
        @Key
        public String page;
    }

    private static CassandraAccessDatastax one;
    private static CassandraAccessDatastax two;

    /**
     * Builds a new setting from kva's and sets only the tenant ID on it, so each call opens a
     * fresh access that its caller must close.
     */
    private static CassandraAccessDatastax tenant(String tenantID) {
        CassandraSetting setting = new CassandraSetting(kva.getSetting());
        setting.setTenantID(tenantID);
        return new CassandraAccessDatastax(setting);
    }

    @BeforeClass
    public static void connectTenants() {
        one = tenant("one");
        two = tenant("two");
        // Dropping through kva starts each run with empty tables, so the counts and counter sums
        // below are exact.
        kva.executeState("DROP TABLE IF EXISTS kva.tenant_item");
        kva.executeState("DROP TABLE IF EXISTS kva.tenant_hit");
        // Created once, through tenant one; tenant two and the strict tenant of the second test
        // use the same tables without a createTable of their own.
        one.createTable(TenantItemDto.class);
        one.createTable(TenantHitDto.class);
    }

    @AfterClass
    public static void closeTenants() {
        // Both accesses live across all tests and are closed only here.
        one.close();
        two.close();
    }

    /**
     * Sorted so that assertions hold whatever order the rows come back in; the one check of order
     * maps the labels without this helper.
     */
    private static List<String> labels(List<TenantItemDto> items) {
        return items.stream().map(item -> item.label).sorted().collect(Collectors.toList());
    }

    @Test
    public void eachTenantSeesOnlyItsOwnRows() {
        one.insert(Arrays.asList(new TenantItemDto("books", 1, "one-a"), new TenantItemDto("books", 2, "one-b"),
                new TenantItemDto("pens", 1, "one-c")));
        // Tenant two writes the same key, books and 1, as tenant one but with a different label,
        // so a read that returns the other tenant's row is caught.
        two.insert(new TenantItemDto("books", 1, "two-a"));
        SearchConditions books = new SearchConditions(SearchCondition.eq("category", "books"));

        assertEquals("one-a", one.getSingle(Arrays.asList("books", 1), TenantItemDto.class).label);
        assertEquals("two-a", two.getSingle(Arrays.asList("books", 1), TenantItemDto.class).label);
        // itemRank is descending, also in the tenant's table
        assertEquals(Arrays.asList("one-b", "one-a"),
                one.search(books, TenantItemDto.class).stream().map(item -> item.label).collect(Collectors.toList()));
        assertEquals(Arrays.asList("two-a"), labels(two.search(books, TenantItemDto.class)));
        assertEquals(Arrays.asList("one-a", "one-b", "one-c"), labels(one.searchAll(TenantItemDto.class)));
        assertEquals(Arrays.asList("two-a"), labels(two.search(new SearchConditions(), TenantItemDto.class)));
        // 3 counts every row of tenant one across both categories and none of tenant two's.
        assertEquals(3L, one.countSearchResult(new SearchConditions(), TenantItemDto.class, 10));
        assertEquals(1L, two.countSearchResult(books, TenantItemDto.class, 10));
        assertEquals(Arrays.asList(Arrays.asList("books", 1)),
                two.searchKeys(new SearchConditions(), TenantItemDto.class, 10));
        // Tenant one's three rows give 2; tenant two's row adds nothing here.
        assertEquals(2, one.getDistinctPartitionKeys(TenantItemDto.class, 10).size());

        // The counter key home is the same in both tenants, yet 3 and 5 stay apart: one reads 3,
        // and two's sum over all rows is 5, not 8.
        one.increaseSingleCounter("home", 3, TenantHitDto.class);
        two.increaseSingleCounter("home", 5, TenantHitDto.class);
        assertEquals(3, one.getSingleCounterValue("home", TenantHitDto.class));
        assertEquals(5, two.sumUpSingleCounterValue(new SearchConditions(), TenantHitDto.class));

        // The async variants repeat the checks and must keep the same tenant filtering;
        // getUninterruptibly blocks until the result is there.
        assertEquals(Arrays.asList("one-a", "one-b", "one-c"),
                labels(one.async().searchAll(TenantItemDto.class).getUninterruptibly()));
        assertEquals(1L, (long) two.async().countSearchResult(new SearchConditions(), TenantItemDto.class, 10)
                .getUninterruptibly());
        assertEquals(Arrays.asList(Arrays.asList("books", 1)), two.async()
                .searchKeys(new SearchConditions(), TenantItemDto.class, 10).getUninterruptibly());
        assertEquals(3L, (long) one.async().sumUpSingleCounterValue(new SearchConditions(), TenantHitDto.class)
                .getUninterruptibly());
    }

    @Test
    public void searchAllOfATenantReadsAtTheLevelAsked() {
        // A third tenant, written at the default levels and closed before the strict access opens.
        CassandraAccessDatastax writer = tenant("strict");
        writer.insert(new TenantItemDto("cups", 1, "strict-a"));
        writer.increaseSingleCounter("home", 2, TenantHitDto.class);
        writer.close();
        CassandraSetting setting = new CassandraSetting(kva.getSetting());
        setting.setTenantID("strict");
        // one node cannot answer THREE, so also not the default level: the reads only pass at the level asked for
        setting.setReadConsistencyLevel(ConsistencyLevel.THREE);
        // Writes are set to THREE as well, though nothing is written through strict.
        setting.setWriteConsistencyLevel(ConsistencyLevel.THREE);
        CassandraAccessDatastax strict = new CassandraAccessDatastax(setting);
        try {
            SearchConditions all = new SearchConditions();
            // This local ConsistencyLevel named one hides the static tenant access one inside the
            // block.
            ConsistencyLevel one = ConsistencyLevel.ONE;

            // One row and a counter of 2, both from the writer above; each call passes ONE
            // explicitly.
            assertEquals(1L, strict.countSearchResult(all, TenantItemDto.class, 10, one));
            assertEquals(2L, strict.sumUpSingleCounterValue(all, TenantHitDto.class, one));
            CassandraAccessAsync async = strict.async();
            assertTrue(async.searchAllWithIterator(TenantItemDto.class, one).getUninterruptibly().hasNext());
            assertEquals(Arrays.asList("strict-a"),
                    labels(async.search(all, TenantItemDto.class, 10, one).getUninterruptibly()));
            assertEquals(1L, (long) async.countSearchResult(all, TenantItemDto.class, 10, one).getUninterruptibly());
            assertEquals(2L, (long) async.sumUpSingleCounterValue(all, TenantHitDto.class, one).getUninterruptibly());
        } finally {
            // Closed in finally, so a failed assertion does not leave the access open.
            strict.close();
        }
    }
}
