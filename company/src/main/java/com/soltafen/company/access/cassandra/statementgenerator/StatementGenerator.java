/*
 * Declares how DTO classes, DTO instances, keys and search conditions become DataStax driver
 * statements: CREATE TABLE text, inserts, selects, counter updates, deletes and batches. Some
 * methods return QueryBuilder statements for direct use. Others bind keys or DTO key values into a
 * supplied PreparedStatement, returning one Statement per value, a List, or a single batch of a
 * caller-chosen BatchStatement.Type. StatementGeneratorFactory picks the implementation from
 * settings. The native implementation binds no tenant, while the multi-tenant one adds its tenant
 * id through the tenant-binding hook and in the table definitions it writes.
 */
package com.soltafen.company.access.cassandra.statementgenerator;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.Delete;
import com.datastax.driver.core.querybuilder.Insert;
import com.datastax.driver.core.querybuilder.Select;
import com.datastax.driver.core.querybuilder.Update;
import com.soltafen.company.dto.key.SearchConditions;
import com.soltafen.company.dto.operation.AbstractOperation;
import com.soltafen.company.dto.operation.DeleteColumn;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * StatementGenerator uses QueryBuilder to generate Statements or BuiltStatements.
 */
public interface StatementGenerator {

    /**
     * Returns the table definition as CQL text rather than as a built statement. The multi-tenant
     * implementation writes CREATE TABLE IF NOT EXISTS, with the tenant column leading the
     * partition key.
     */
    String genCreateTable(Class<?> clazz);

    Insert genInsert(Object dto);

    Insert genInsertIfNotExists(Object dto);
    
    Insert genDriverInsertFromSingleKvaInsert(com.soltafen.company.dto.operation.Insert dto);
    
    /**
     * Takes operation Insert DTOs, which are a different type from the driver Insert of the same
     * simple name, and returns one Statement covering all of them.
     */
    Statement genDriverInsertFromMultipleKvaInsert(List<com.soltafen.company.dto.operation.Insert> dtos);    

    List<Statement> genInsertsAsList(List<?> dtos);

    Statement genInsertsAsBatch(List<?> dtos, boolean isLogged);

    /**
     * Returns the query as a String, the form that PreparedStatementGenerator.prepare accepts,
     * rather than as a built Select.
     */
    String genGetSingle(Class<?> clazz);

    String genGetSingle(Class<?> clazz, Optional<List<String>> columns);

    Statement bindSinglePrimaryKey(PreparedStatement pstmt, Class<?> clazz, Object key);

    List<Statement> bindMultiplePrimaryKeysAsList(PreparedStatement pstmt, Class<?> clazz, List<?> keys);

    Select genSearchSingleCounters(SearchConditions cond, Class<?> clazz);

    Select genSelectSingleCounter(Object key, Class<?> clazz);

    List<Select> genSelectSingleCounters(List<?> keys, Class<?> clazz);

    Update genUpdateCounter(Object dto, boolean isIncrement);

    <T> BatchStatement genUpdateCountersAsBatch(List<T> dtos, boolean isIncrement);

    <T> Update genUpdateSingleCounter(Object key, Long counterValue, Class<T> clazz);

    <T> BatchStatement genUpdateSingleCountersAsBatch(Map<?, Long> counters, Class<T> clazz);

    <T> Delete genDeleteByKey(Class<T> clazz);
    
    <T> Delete genDeleteByKeyIfExists(Class<T> clazz);
    
    Delete genDriverDeleteFromSingleKvaDelete(com.soltafen.company.dto.operation.Delete dto);    
    
    Statement genDriverDeleteFromMultipleKvaDeletes(List<com.soltafen.company.dto.operation.Delete> dtos, BatchStatement.Type type);

    Delete genDeleteWithSearchConditions(Class<?> clazz, SearchConditions cond, List<DeleteColumn> targetColumns);

    Statement extractAndBindKeyFromSingleDto(PreparedStatement pStmt, Object dto);

    <T> List<Statement> extractAndBindKeysFromMultipleDtosAsList(PreparedStatement pstmt, List<T> dtos);
    
    <T> Statement extractAndBindKeysFromMultipleDtosAsBatch(PreparedStatement pstmt, List<T> dtos, BatchStatement.Type type);

    /**
     * Unlike bindMultiplePrimaryKeysAsList, this takes the key list before the class, and the
     * caller chooses the batch type used to group the bound statements.
     */
    Statement bindMultiplePrimaryKeysAsBatch(PreparedStatement pstmt, List<?> keys, Class<?> clazz, BatchStatement.Type type);

    Statement asBatch(List<Statement> statements, BatchStatement.Type batchType);

    Select genSelectDistinctPartitionKeys(Class<?> clazz, int limit);

    /**
     * The multi-tenant implementation always throws UnsupportedOperationException here, so code
     * that may run multi-tenant cannot rely on this method.
     */
    Select genSearchAll(List<String> columnNames, Class<?> clazz, int fetchSize);

    Select genSelectFieldWriteTime(Class<?> clazz, String fieldName);

    Select genSelectTtlField(String field, Object key, Class<?> clazz);

    Select genSelectColumnsStatement(Class<?> clazz, List<String> columns);

    <T> Select genSearchDtos(SearchConditions cond, Class<T> clazz, int limit, int fetchSize);

    <T> Select genSearchKeys(SearchConditions cond, Class<T> clazz, int limit, int fetchSize);

    <T> Select genCountSearchResult(SearchConditions cond, Class<T> clazz, int limit);

    Statement genDriverUpdateFromSingleKvaUpdate(com.soltafen.company.dto.operation.Update dto, BatchStatement.Type statementsType);
    
    Statement genDriverUpdateFromMultipleKvaUpdates(List<com.soltafen.company.dto.operation.Update> dtos, BatchStatement.Type statementsType);    

    Update genUpdateWithCheckBoundStatement(Object dto, String columnName, Object condition);
    
    Statement genOperationStatement(AbstractOperation dto, BatchStatement.Type statementsType);
        
    <T> Select genSearchByPartitionKeyValues(List<Object> partitionKeyValues, Class<T> clazz, boolean isContainedFilter);        
    
    <T> Select genSearchKeysByPartitionKeyValues(List<Object> partitionKeyValues, Class<T> clazz);
    
    <T> Select genSearchSingleCounterByPartitionKeyValues(List<Object> partitionKeyValues,Class<T> clazz);
    
    /**
     * Injects the PreparedStatementGenerator that implementations can use to turn CQL text into
     * PreparedStatements.
     */
    void setPreparedStatementGenerator(PreparedStatementGenerator preparedStatementGenerator);
    
}
