/*
 * Turns Cassandra driver rows into DTOs, composite keys, per-column key values, counters, write
 * times and TTLs. Each row-level mapping except the count and operation-result ones first passes
 * the row to the abstract operationOnRow hook, so a subclass can reject a row before any field is
 * read. List variants consume the whole input iterator at once. Iterator variants wrap the input
 * and map one row per next() call, so the hook only runs as rows are consumed. Metadata from
 * DTOCacheUtil is fetched once per call and shared by every row of that call.
 */
package com.soltafen.company.access.cassandra.entitymapper;

import com.datastax.driver.core.Row;
import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOCacheUtil;
import com.soltafen.company.access.cassandra.DTOColumn;
import com.soltafen.company.access.cassandra.DtoUtil;
import com.soltafen.company.access.cassandra.SerializeUtil;
import com.soltafen.company.access.cassandra.constants.KvaConstants;
import com.soltafen.company.access.cassandra.exception.CassandraDataAccessException;
import com.soltafen.company.access.cassandra.util.BundleTableUtil;
import com.soltafen.company.dto.BundleDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractEntityMapper implements EntityMapper {

    @Override
    public <T> T mapRowToEntity(Row cassandraRow, Class<T> entityClass) {
        // The hook runs before deserialization, so a rejected row throws before any field is read.
        operationOnRow(cassandraRow);
        return SerializeUtil.getByEntity(cassandraRow, entityClass);
    }

    @Override
    public <T> List<T> mapRowsToEntityList(Iterator<Row> cassandraRows, Class<T> entityClass) {
        final List<T> dtos = new ArrayList<>();
        // Drains the input iterator, so it cannot be reused afterwards; an empty iterator yields
        // an empty list.
        cassandraRows.forEachRemaining(row -> dtos.add(mapRowToEntity(row, entityClass)));
        return dtos;
    }

    @Override
    public <T> Iterator<T> mapRowsToEntityItr(Iterator<Row> cassandraRows, Class<T> entityClass) {
        // Lazy view: nothing is read from the driver until the caller asks, and each element is
        // mapped (and checked by the hook) at that moment.
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return cassandraRows.hasNext();
            }

            @Override
            public T next() {
                return mapRowToEntity(cassandraRows.next(), entityClass);
            }
        };
    }

    private Object mapRowToCompositeKey(Row row, DTOCacheEntity dtoCacheEntity) {
        operationOnRow(row);
        return SerializeUtil.getCompositeKey(row, dtoCacheEntity);
    }
    
    @Override
    public <T> List<Object> mapRowsToKeysList(Iterator<Row> cassandraRows, Class<T> entityClass) {
        // Looked up once and reused for every row rather than per row.
        final DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entityClass);
        List<Object> keysList = new ArrayList<>();
        cassandraRows.forEachRemaining(row -> keysList.add(mapRowToCompositeKey(row, dtoCacheEntity)));
        return keysList;
    }

    @Override
    public <T> Iterator<Object> mapRowsToKeysItr(Iterator<Row> cassandraRows, Class<T> entityClass) {
        // Resolved when the iterator is built, not on each next() call.
        final DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entityClass);
        return new Iterator<Object>() {
            @Override
            public boolean hasNext() {
                return cassandraRows.hasNext();
            }

            @Override
            public Object next() {
                return mapRowToCompositeKey(cassandraRows.next(), dtoCacheEntity);
            }
        };
    }

    @Override
    public Long mapToCountSearchResult(Row cassandraRow) {
        // Return 0 if no record exists
        return cassandraRow == null ? 0L : cassandraRow.getLong("count");
    }

    @Override
    public Long mapToSingleCounter(Row cassandraRow) {
        operationOnRow(cassandraRow);
        // Both a missing row and a null counter column give 0, so callers never see null.
        return cassandraRow != null && !cassandraRow.isNull(KvaConstants.COLUMN_COUNTER) ? cassandraRow.getLong(KvaConstants.COLUMN_COUNTER) : 0L;
    }

    /**
     * Called with whatever row the mapping received, including null from mapToSingleCounter,
     * mapToWriteTime, mapToTimeToLive and mapToIsExist, so implementations must tolerate null.
     */
    protected abstract void operationOnRow(Row cassandraRow);
    
    /**
     * Produces one value per column, in the order of the columns list, and reports a failure with
     * the table name, the row and the failing column.
     */
    private List<Object> mapRowToKeyValues(Row row, List<DTOColumn> columns, DTOCacheEntity dtoCacheEntity) {
        operationOnRow(row);
        List<Object> keyValuesOfOneDto = new ArrayList<>();
        for (DTOColumn column : columns) {
            Object keyValue = null;
            try {
                keyValue = SerializeUtil.convertColumnToFieldDatastax(row,
                    column.getField(), dtoCacheEntity, true);
            } catch (Exception e) {
                // Wraps any conversion error so the message names the table, the row and the
                // column that could not be read.
                String errorMsg = String.format("Deserialization failed in '%s', row %s, column '%s': %s",
                    dtoCacheEntity.getCfName(), row, column.getName(), e.getMessage());
                throw new CassandraDataAccessException(errorMsg, e);
            }
            keyValuesOfOneDto.add(keyValue);
        }
        return keyValuesOfOneDto;
    }
    
    @Override
    public Iterator<List<Object>> mapToKeyValuesIterator(Iterator<Row> rows, List<DTOColumn> columns, DTOCacheEntity dtoCacheEntity) {
        return new Iterator<List<Object>>() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public List<Object> next() {
                return mapRowToKeyValues(rows.next(), columns, dtoCacheEntity);
            }
        };
    }
    
    @Override
    public List<Long> mapToWriteTime(Row cassandraRow, List<String> fieldNames) {
        operationOnRow(cassandraRow);
        List<Long> writeTimes = new ArrayList<>();
        for (String fieldName : fieldNames) {
            // The query is expected to have selected an alias of the form "writetime(<column>)";
            // for a column c this reads "writetime(c)".
            String columnName = DtoUtil.convertToSnakeCase(fieldName);
            // -1 indicates write time doesn't exist
            Long writeTime = cassandraRow == null ? -1L : cassandraRow.getLong("writetime("
                + columnName + ")");
            // The result is parallel to fieldNames; a null row gives -1 for every field.
            writeTimes.add(writeTime);
        }
        return writeTimes;
    }
    
    @Override
    public List<Integer> mapToTimeToLive(Row cassandraRow, List<String> fieldNames) {
        operationOnRow(cassandraRow);
        List<Integer> ttls = new ArrayList<>();
        for (String fieldName : fieldNames) {
            String columnName = DtoUtil.convertToSnakeCase(fieldName);
            // Reads the "ttl(<column>)" alias in the same way; a null row gives 0 for every field.
            int ttl = cassandraRow == null ? 0 : cassandraRow.getInt("ttl(" + columnName + ")");
            ttls.add(ttl);
        }
        return ttls;
    }
    
    
    @Override
    public boolean mapToIsExist(Row cassandraRow) {
        operationOnRow(cassandraRow);
        // Because the hook runs first, a row that fails the subclass check throws instead of
        // reporting true.
        return cassandraRow != null;
    }
    
    @Override
    public Long mapToSumOfSingleCounters(Iterator<Row> cassandraRowItr) {
        // Each row goes through mapToSingleCounter, so null rows or null counters add 0. For
        // example, counters 3, null and 5 sum to 8, and an empty iterator gives 0.
        Long result = 0L;
        while (cassandraRowItr.hasNext()) {
            result += mapToSingleCounter(cassandraRowItr.next());
        }
        return result;
    }
    
    @Override
    public boolean mapToOperationResult(Row cassandraRow) {
        // A missing row counts as success; otherwise the first column holds the result
        return cassandraRow == null || cassandraRow.getBool(0);
    }


    @Override
    public <T> T mapBundleDtoToDto(BundleDto bundleDto, Class<T> dtoClass) {
        // No row or hook is involved; conversion is left entirely to BundleTableUtil.
        return BundleTableUtil.getEntity(bundleDto, dtoClass);
    }
    

}
