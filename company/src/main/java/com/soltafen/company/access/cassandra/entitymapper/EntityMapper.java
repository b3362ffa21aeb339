/*
 * Contract for converting Cassandra driver rows into DTOs, keys, counters and row metadata.
 * AbstractEntityMapper implements every method, and EntityMapperFactory chooses a native or a
 * tenant-checking subclass. Most mappings come in pairs: the list form reads all rows eagerly, and
 * the iterator form maps each row only when it is requested.
 */
package com.soltafen.company.access.cassandra.entitymapper;

import com.datastax.driver.core.Row;
import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOColumn;
import com.soltafen.company.dto.BundleDto;

import java.util.Iterator;
import java.util.List;

public interface EntityMapper {

    public <T> T mapRowToEntity(Row cassandraRow, Class<T> entityClass);
    
    public <T> List<T> mapRowsToEntityList(Iterator<Row> cassandraRows, Class<T> entityClass);
    
    public <T> Iterator<T> mapRowsToEntityItr(Iterator<Row> cassandraRows, Class<T> entityClass);
    
    public <T> List<Object> mapRowsToKeysList(Iterator<Row> cassandraRows, Class<T> entityClass);
    
    public <T> Iterator<Object> mapRowsToKeysItr(Iterator<Row> cassandraRows, Class<T> entityClass);
    
    /**
     * In the shown implementation, a null row or a null counter maps to 0.
     */
    public Long mapToSingleCounter(Row cassandraRow);
    
    public Long mapToCountSearchResult(Row cassandraRow);
    
    /**
     * @param columns : all dto columns related
     * @return iterator on key values for multiple DTOs
     */
    public Iterator<List<Object>> mapToKeyValuesIterator(Iterator<Row> rows, 
        List<DTOColumn> columns, DTOCacheEntity dtoCacheEntity);
    
    /**
     * Returns one write time per field, in the same order; -1 when the row is null.
     */
    public List<Long> mapToWriteTime(Row cassandraRow, List<String> fieldNames);
    
    public List<Integer> mapToTimeToLive(Row cassandraRow, List<String> fieldNames);
    
    public boolean mapToIsExist(Row cassandraRow);
    
    /**
     * Adds up mapToSingleCounter over every row; an empty iterator gives 0.
     */
    public Long mapToSumOfSingleCounters(java.util.Iterator<Row> cassandraRowItr);
    
    public boolean mapToOperationResult(Row cassandraRow);
    
    public <T> T mapBundleDtoToDto(BundleDto bundleDto, Class<T> dtoClass);

}
