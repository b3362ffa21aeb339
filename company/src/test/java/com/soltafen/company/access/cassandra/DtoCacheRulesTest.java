/*
 * Checks, through KvaDtoUtil and DTOCacheUtil, the table and column names derived from DTO
 * classes, and a set of key layouts that getDTOCache must refuse with IllegalArgumentException.
 * Each nested class holds one key layout. tableNames uses them together with shared test DTOs, and
 * keyDefinitionErrors feeds every faulty one through a single loop.
 */
package com.soltafen.company.access.cassandra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soltafen.company.access.TestDtos.RankingDto;
import com.soltafen.company.access.TestDtos.SimpleDto;
import com.soltafen.company.access.cassandra.util.KvaDtoUtil;
import com.soltafen.company.dto.annotation.Key;
import com.soltafen.company.framework.autoindex.annotation.AutoIndex;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

/** How DTOCacheUtil names tables and which key definitions it refuses. */
public class DtoCacheRulesTest {

    /**
     * Has a key but no annotation on the class; tableNames expects validateDto to reject it, while
     * SimpleDto passes.
     */
    static class Widget {
        @Key
        String id;
    }

    @AutoIndex
    static class IndexedWidget {
        @Key
        String id;
    }

    static class NoKeyDto {
        String name;
    }

    /**
     * Its key orders begin at 1, with no key at order 0.
     */
    static class LateStartDto {
        @Key(order = 1)
        String a;
        @Key(order = 2)
        String b;
    }

    /**
     * Orders 0 and 2, with no key at order 1 between them.
     */
    static class OrderGapDto {
        @Key(order = 0)
        String a;
        @Key(order = 2)
        String b;
    }

    /**
     * Only c, at the highest order, is marked as partition key; a and b before it are not.
     */
    static class PartitionAfterClusteringDto {
        @Key(order = 0)
        String a;
        @Key(order = 1)
        String b;
        @Key(order = 2, isPartitionKey = true)
        String c;
    }

    /**
     * The key at order 0 is descending; TenantItemDto in MultiTenantTest has its descending key at
     * order 1 and is accepted.
     */
    static class DescendingPartitionDto {
        @Key(order = 0, isAsc = false)
        String a;
        @Key(order = 1)
        String b;
    }

    static class BooleanKeyDto {
        @Key
        boolean flag;
    }

    static class KeyObjectNotAbstractKeyDto {
        @Key(isCompositeKey = true)
        String key;
    }

    @Test
    public void tableNames() {
        // The expected names turn the class name into lower case with underscores, and RankingDto
        // loses its Dto ending.
        assertEquals("ranking", KvaDtoUtil.getColumnFamilyName(RankingDto.class));
        assertEquals("indexed_widget", KvaDtoUtil.getColumnFamilyName(IndexedWidget.class));
        assertFalse(KvaDtoUtil.validateDto(Widget.class));
        assertTrue(KvaDtoUtil.validateDto(SimpleDto.class));
        // assertEquals compares lists element by element, so the columns must come back in exactly
        // this order.
        assertEquals(Arrays.asList("group_name", "item_rank", "item_name", "note"),
                KvaDtoUtil.getAllConvertedColumnNames(RankingDto.class));
        assertEquals(Arrays.asList("name", "count"), KvaDtoUtil.getFields(SimpleDto.class).stream()
                .map(field -> field.getName()).collect(Collectors.toList()));
    }

    @Test
    public void keyDefinitionErrors() {
        for (Class<?> dto : Arrays.asList(NoKeyDto.class, LateStartDto.class, OrderGapDto.class,
                PartitionAfterClusteringDto.class, DescendingPartitionDto.class, BooleanKeyDto.class,
                KeyObjectNotAbstractKeyDto.class)) {
            try {
                DTOCacheUtil.getDTOCache(dto);
                // fail throws AssertionError, which the catch below does not take, so a DTO that
                // gets a cache ends the test; any other exception type escapes as well.
                fail(dto.getSimpleName() + " accepted");
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }
}
