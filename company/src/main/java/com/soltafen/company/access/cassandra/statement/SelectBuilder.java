/*
 * Builds DataStax QueryBuilder SELECT statements for a keyspace and table: plain columns, DISTINCT
 * columns, the TTL or write time of columns, or COUNT(*). It can also append equality conditions
 * that use bind markers. Every public factory except the count one rejects a null or empty column
 * list before it builds anything.
 */
package com.soltafen.company.access.cassandra.statement;

import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;

import java.util.List;

public class SelectBuilder {

    /**
     * Adds entries in a fixed order: plain columns, then writetime(...) entries, then ttl(...)
     * entries, each in list order. A null or empty list adds nothing, so passing all nulls leaves
     * an empty selection for countAll.
     */
    private static Select.Selection select(List<String> values, List<String> ttl, List<String> writeTime) {
        Select.Selection selection = QueryBuilder.select();
        if (values != null && !values.isEmpty()) {
            values.stream().forEach(c -> selection.column(c));
        }
        if (writeTime != null && !writeTime.isEmpty()) {
            writeTime.stream().forEach(c -> selection.writeTime(c));
        }
        if (ttl != null && !ttl.isEmpty()) {
            ttl.stream().forEach(c -> selection.ttl(c));
        }
        return selection;
    }

    public static Select makeSelect(String keyspace, String table, List<String> columns) {
        checkNullOrEmpty(columns);
        return select(columns, null, null).from(keyspace, table);
    }

    public static Select makeSelectCountAll(String keyspace, String table) {
        return select(null, null, null).countAll().from(keyspace, table);
    }

    public static Select makeSelectDistinct(String keyspace, String table, List<String> columns) {
        checkNullOrEmpty(columns);
        return select(columns, null, null).distinct().from(keyspace, table);
    }

    public static Select makeSelectTTL(String keyspace, String table, List<String> ttlColumns) {
        checkNullOrEmpty(ttlColumns);
        return select(null, ttlColumns, null).from(keyspace, table);
    }

    /**
     * Each column becomes "column = ?", joined by AND in list order, so values bound later must
     * follow that order. For example, [a, b] yields WHERE a=? AND b=?.
     */
    public static void bindMarkers(Select select, List<String> columns) {
        checkNullOrEmpty(columns);
        Select.Where where = select.where();
        columns.stream().forEach(c -> where.and(QueryBuilder.eq(c, QueryBuilder.bindMarker())));
    }

    public static Select makeSelectWriteTime(String keyspace, String table, List<String> writeTimeColumns) {
        checkNullOrEmpty(writeTimeColumns);
        return select(null, null, writeTimeColumns).from(keyspace, table);
    }

    private static void checkNullOrEmpty(List<String> columns) {
        if (columns == null || columns.isEmpty()) {
            throw new IllegalArgumentException("No columns are selected to query.");
        }
    }
}
