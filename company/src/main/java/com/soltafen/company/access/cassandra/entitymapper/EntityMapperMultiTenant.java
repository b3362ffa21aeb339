/*
 * Makes every mapped row belong to one configured tenant. The row hook throws on any non-null row
 * that lacks the tenant column or carries a different tenant id. Key-value iteration takes a
 * different approach: it wraps the rows in a filtering iterator that skips such rows. For example,
 * with tenant t1 and rows A(t1), B(t2), C(t1), the filter yields A and C and drops B.
 */
package com.soltafen.company.access.cassandra.entitymapper;

import com.datastax.driver.core.Row;
import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOColumn;
import com.soltafen.company.access.cassandra.constants.KvaConstants;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class EntityMapperMultiTenant extends AbstractEntityMapper {

    private final String tenantId;

    private static final String NO_TENANT_ID = "No Tenant Id column included!";

    /**
     * The first placeholder takes the configured tenant and the second the tenant found in the
     * row.
     */
    private static final String INVALID_TENANT_ID = "Invalid Tenant Id! Expecting '%s', but '%s' is returned.";

    public EntityMapperMultiTenant(String tenantId) {super();
        this.tenantId = tenantId;
    }

    @Override
    protected void operationOnRow(Row row) {
        if (row == null) {
            // A null row is let through so the null-tolerant mappings can still return their
            // defaults (0, -1, false).
            return;
        }
        if (!containsTenantColumn(row)) {
            throw new IllegalArgumentException(NO_TENANT_ID);
        }
        if (!isSameTenant(row)) {
            // A row from another tenant raises SecurityException, while a missing tenant column
            // raises IllegalArgumentException.
            throw new SecurityException(String.format(INVALID_TENANT_ID, tenantId, row
                .getString(KvaConstants.COLUMN_TENANT_ID)));
        }
    }

    private boolean containsTenantColumn(Row curRow) {
        if (!curRow.getColumnDefinitions().contains(KvaConstants.COLUMN_TENANT_ID)) {
            return false;
        }
        return true;
    }

    private boolean isSameTenant(Row curRow) {
        String curTenant = curRow.getString(KvaConstants.COLUMN_TENANT_ID);
        // Exact, case-sensitive comparison against the tenant id given at construction.
        if (curTenant.equals(tenantId)) {
            return true;
        }
        return false;
    }

    @Override
    public Iterator<List<Object>> mapToKeyValuesIterator(Iterator<Row> rows,
        List<DTOColumn> columns, DTOCacheEntity dtoCacheEntity) {
        // Rows that fail the tenant test are skipped rather than thrown on; the surviving rows
        // still pass through operationOnRow in the superclass mapping, and that check then
        // succeeds.
        final Iterator<Row> filteredTenantRows = new FilterBaseIterator<>(rows,
            (row) -> containsTenantColumn(row) && isSameTenant(row));
        return super.mapToKeyValuesIterator(filteredTenantRows, columns, dtoCacheEntity);
    }

    /**
     * Iterator with a one-element lookahead that yields only the source elements the predicate
     * accepts. hasNext() pulls from the source until it finds a match and keeps it in cached;
     * next() hands that element out and clears the slot. A null in cached means no lookahead is
     * held.
     */
    private static class FilterBaseIterator<T> implements Iterator<T> {

        private final Iterator<T> originItr;
        private final Predicate<T> filter;
        private T cached = null;

        public FilterBaseIterator(Iterator<T> originItr, Predicate<T> filter) {
            this.originItr = originItr;
            this.filter = filter;
        }

        @Override
        public boolean hasNext() {
            while (cached == null && originItr.hasNext()) {
                // findNext either returns a match or exhausts the source, so the loop ends after
                // one pass.
                cached = findNext();
            }
            return cached != null;
        }

        @Override
        public T next() {
            if (cached == null) {
                // When hasNext() was not called first, next() searches by itself and returns null
                // if no matching element remains.
                return findNext();
            }
            T returnValue = cached;
            cached = null;
            return returnValue;
        }

        private T findNext() {
            while (originItr.hasNext()) {
                T t = originItr.next();
                if (filter.test(t)) {
                    return t;
                }
            }
            return null;
        }
    }

}
