/*
 * Generates statements and table definitions for multi-tenant use, where each table it defines
 * carries a text tenant column that leads the partition key. It reuses the native generator but
 * adds the fixed tenant id to statements passed to the binding hook. It also appends the tenant
 * column to each selection and refuses search-all. Table CQL is assembled from cached DTO metadata
 * as key fields, then other columns, then an optional counter column, followed by the primary key,
 * clustering order and default TTL clauses.
 */
package com.soltafen.company.access.cassandra.statementgenerator;

import com.datastax.driver.core.querybuilder.BuiltStatement;
import com.datastax.driver.core.querybuilder.Delete;
import com.datastax.driver.core.querybuilder.Insert;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import com.datastax.driver.core.querybuilder.Update;
import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOCacheUtil;
import com.soltafen.company.access.cassandra.DTOColumn;
import com.soltafen.company.access.cassandra.DTOCompositeKeyColumn;
import com.soltafen.company.access.cassandra.DTOKeyColumn;
import com.soltafen.company.access.cassandra.constants.KvaConstants;
import com.soltafen.company.access.cassandra.util.TypeUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StatementGeneratorMultiTenant extends StatementGeneratorNative {

    /**
     * Fixed for the generator's lifetime; every tenant condition and every inserted tenant value
     * uses it.
     */
    private final String tenantId;

    public StatementGeneratorMultiTenant(String tenantId, String schema) {
        super(schema);
        this.tenantId = tenantId;
    }

    @Override
    protected void bindTenantIdAsPk(BuiltStatement buildStatement) {
        if (buildStatement == null) {
            return;
        }
        // Null is ignored. Otherwise the branch follows the statement kind: updates, deletes and
        // selects take the tenant as a WHERE equality, while an insert takes it as a column value.
        // Any other BuiltStatement type is rejected with UnsupportedOperationException.
        if (buildStatement instanceof Update) {
            ((Update) buildStatement).where(QueryBuilder.eq(KvaConstants.COLUMN_TENANT_ID, tenantId));
        } else if (buildStatement instanceof Delete) {
            ((Delete) buildStatement).where(QueryBuilder.eq(KvaConstants.COLUMN_TENANT_ID, tenantId));
        } else if (buildStatement instanceof Insert) {
            ((Insert) buildStatement).value(KvaConstants.COLUMN_TENANT_ID, tenantId);
        } else if (buildStatement instanceof Select) {
            ((Select) buildStatement).where(QueryBuilder.eq(KvaConstants.COLUMN_TENANT_ID, tenantId));
        } else {
            throw new UnsupportedOperationException(buildStatement + " is not supported!");
        }
    }

    @Override
    public Select genSearchAll(List<String> columnNames, Class<?> dtoClass, int fetchSize) {
        // Always throws, whatever the arguments, so no search-all statement can be produced in
        // multi-tenant mode.
        throw new UnsupportedOperationException("Cannot support native SearchAll in Multi-Tenant!");
    }

    @Override
    protected Select.Selection makeSelectBuilder(List<String> columnNames, List<String> ttlForColumns, List<String> writeTimeForColumns) {
        // Adds the tenant column after the plain, writetime and ttl entries from the native
        // builder, so the tenant is selected even when nothing else is.
        return super.makeSelectBuilder(columnNames, ttlForColumns, writeTimeForColumns).column(KvaConstants.COLUMN_TENANT_ID);
    }

    @Override
    public String genCreateTable(Class<?> clazz) {
        DTOCacheEntity cacheEntity = DTOCacheUtil.getDTOCache(clazz);
        StringBuilder cql = new StringBuilder();
        String columnFamily = cacheEntity.getCfName();

        List<String> partitionKeys = getPartitionColumns(cacheEntity);
        List<String> clusteringKeys = getClusteringColumns(cacheEntity);
        // Partition and clustering names go into one set so each field can be classed as key or
        // non-key when its CQL type is chosen.
        Set<String> keys = new HashSet<>();
        keys.addAll(partitionKeys);
        keys.addAll(clusteringKeys);

        cql.append("CREATE TABLE IF NOT EXISTS ").append(SCHEMA).append(".").append(columnFamily).append(" (");

        List<Field> columnFields = getDtoFields(cacheEntity);
        // the tenant id column is always the first column of the table
        cql.append(KvaConstants.COLUMN_TENANT_ID).append(" ").append("text").append(",");
        for (Field field : columnFields) {
            String columnName = cacheEntity.getConvertedName(field.getName());
            boolean isKey = keys.contains(columnName);
            String cqlType = TypeUtil.getCQLType(field, isKey, cacheEntity);
            cql.append(columnName).append(" ").append(cqlType).append(",");
        }

        if (cacheEntity.isSingleCounter()) {
            cql.append(KvaConstants.COLUMN_COUNTER).append(" ")
                    .append("counter").append(",");
        }

        // tenant id leads the composite partition key
        cql.append("PRIMARY KEY (");
        // The inner parentheses always hold the tenant column followed by each partition key, so
        // the partition key is composite even for a simple DTO key. For example, partition id and
        // clustering ts give PRIMARY KEY ((tenant column,id),ts).
        cql.append("(");
        cql.append(KvaConstants.COLUMN_TENANT_ID);
        for (String pk : partitionKeys) {
            cql.append(",").append(pk);
        }
        cql.append(")");
        for (String ck : clusteringKeys) {
            cql.append(",").append(ck);
        }
        cql.append(")").append(")");

        DTOKeyColumn keyColumn = cacheEntity.getDtoKeyColumn();
        if (clusteringKeys.size() > 0) {
            cql.append(" WITH CLUSTERING ORDER BY ").append("(");
            for (String ck : clusteringKeys) {
                // A clustering column sorts DESC only when one of the key's desc fields converts
                // to the same column name; all others sort ASC.
                boolean desc = keyColumn.getDescFields().stream().map(cacheEntity::getConvertedName).anyMatch(ck::equals);
                String order = desc ? "DESC" : "ASC";
                cql.append(ck).append(" ").append(order).append(",");
            }
            // Drops the trailing comma left after the last clustering column.
            cql.deleteCharAt(cql.length() - 1);
            cql.append(")");
        }

        // Default TTL is written only for a positive value and never for counter entities. When
        // the clustering clause has already opened WITH, the TTL option is joined with AND
        // instead, e.g. WITH CLUSTERING ORDER BY (ts DESC) AND default_time_to_live=3600.
        if (cacheEntity.getTimeToLive() > 0 && !cacheEntity.isCounter()) {
            if (clusteringKeys.size() > 0) {
                cql.append(" AND ");
            } else {
                cql.append(" WITH ");
            }
            cql.append("default_time_to_live").append("=").append(cacheEntity.getTimeToLive());
        }

        cql.append(";");
        return cql.toString();
    }

    /**
     * Collects the key fields (every composite part, or the single key column) ahead of the
     * entity's other columns, which fixes the column order in the definition.
     */
    private List<Field> getDtoFields(DTOCacheEntity cacheEntity) {
        List<Field> result = new ArrayList<>();
        DTOKeyColumn keyColumn = cacheEntity.getDtoKeyColumn();

        if (keyColumn.isCompositeKey()) {
            for (DTOColumn dtoColumn : keyColumn.getAllKeyColumns()) {
                result.add(dtoColumn.getField());
            }
        } else {
            result.add(keyColumn.getColumn().getField());
        }

        for (DTOColumn dtoColumn : cacheEntity.getColumns()) {
            result.add(dtoColumn.getField());
        }
        return result;
    }

    /**
     * For a composite key, keeps only the parts flagged as partitioner keys, in declared order; a
     * simple key is the sole partition column.
     */
    private List<String> getPartitionColumns(DTOCacheEntity cacheEntity) {
        List<String> result = new ArrayList<>();
        DTOKeyColumn keyColumn = cacheEntity.getDtoKeyColumn();
        if (keyColumn.isCompositeKey()) {
            for (DTOCompositeKeyColumn column : keyColumn.getCompositeKeyColumns()) {
                if (column.isPartitionerKey()) {
                    String partitionKey = toColumnName(column.getColumn(), cacheEntity);
                    result.add(partitionKey);
                }
            }
        } else {
            String partitionKey = toColumnName(keyColumn.getColumn(), cacheEntity);
            result.add(partitionKey);
        }
        return result;
    }

    /**
     * Returns the non-partition parts of a composite key in declared order. A simple key has none,
     * so the list is empty and no clustering clause is written.
     */
    private List<String> getClusteringColumns(DTOCacheEntity cacheEntity) {
        List<String> result = new ArrayList<>();
        DTOKeyColumn keyColumn = cacheEntity.getDtoKeyColumn();
        if (keyColumn.isCompositeKey()) {
            for (DTOCompositeKeyColumn column : keyColumn.getCompositeKeyColumns()) {
                if (!column.isPartitionerKey()) {
                    String clusteringKey = toColumnName(column.getColumn(), cacheEntity);
                    result.add(clusteringKey);
                }
            }
        }
        return result;
    }

    private String toColumnName(DTOColumn dtoColumn, DTOCacheEntity cacheEntity) {
        String fieldName = dtoColumn.getField().getName();
        return cacheEntity.getConvertedName(fieldName);
    }
}
