/*
 * Generates statements for single-tenant use: the tenant-binding hook does nothing, and selections
 * contain only what the caller asks for.
 */
package com.soltafen.company.access.cassandra.statementgenerator;

import com.datastax.driver.core.querybuilder.BuiltStatement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;

import java.util.List;

public class StatementGeneratorNative extends AbstractStatementGenerator {

    public StatementGeneratorNative(String schema) {
        super(schema);
    }

    @Override
    protected void bindTenantIdAsPk(BuiltStatement buildStatement) {
        //native context requires no tenant id binding.
    }

    /**
     * Adds plain columns, then writetime(...) entries, then ttl(...) entries, each in list order.
     * Null or empty lists add nothing, so three nulls give an empty selection. The multi-tenant
     * subclass builds on this and appends its tenant column last.
     */
    @Override
    protected Select.Selection makeSelectBuilder(List<String> columnNames, List<String> ttlForColumns, List<String> writeTimeForColumns) {
        Select.Selection selection = QueryBuilder.select();
        if (columnNames != null && !columnNames.isEmpty()) {
            columnNames.forEach(c -> selection.column(c));
        }

        if (writeTimeForColumns != null && !writeTimeForColumns.isEmpty()) {
            writeTimeForColumns.stream().forEach(c -> selection.writeTime(c));
        }

        if (ttlForColumns != null && !ttlForColumns.isEmpty()) {
            ttlForColumns.stream().forEach(c -> selection.ttl(c));
        }
        return selection;
    }
}
