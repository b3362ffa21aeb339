package com.soltafen.company.access.cassandra.queryexecution;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.ResultSetFuture;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.exceptions.DriverException;
import com.datastax.driver.core.exceptions.DriverInternalError;
import com.datastax.driver.core.querybuilder.Select;
import com.datastax.driver.core.querybuilder.Update;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.Uninterruptibles;
import com.soltafen.company.access.ConsistencyLevel;
import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOCacheUtil;
import com.soltafen.company.access.cassandra.DTOKeyColumn;
import com.soltafen.company.access.cassandra.DtoUtil;
import com.soltafen.company.access.cassandra.SerializeUtil;
import com.soltafen.company.access.cassandra.constants.KvaConstants;
import com.soltafen.company.access.cassandra.context.KeyValueContext;
import com.soltafen.company.access.cassandra.entitymapper.EntityMapper;
import com.soltafen.company.access.cassandra.iterator.CassandraFutureIterator;
import com.soltafen.company.access.cassandra.setting.CassandraSetting;
import com.soltafen.company.access.cassandra.statementgenerator.StatementGenerator;
import com.soltafen.company.access.cassandra.util.CounterUtil;
import com.soltafen.company.access.cassandra.util.QueryValidator;
import com.soltafen.company.dto.key.SearchConditions;
import com.soltafen.company.dto.operation.AbstractOperation;
import com.soltafen.company.dto.operation.Delete;
import com.soltafen.company.dto.operation.Insert;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronous Cassandra access built on the DataStax driver. Each public method either sends one
 * statement and waits for it, or sends many statements at once and blocks until all of them
 * finish. DTO metadata comes from DTOCacheUtil, statements from StatementGenerator, and rows are
 * turned into objects by EntityMapper.
 */
public class CassandraAccessDatastaxSync {

    private final EntityMapper entityMapper;
    private final KeyValueContext keyValueContext;
    private final CassandraSetting setting;
    private final StatementGenerator statementGenerator;

    public CassandraAccessDatastaxSync(CassandraSetting setting, KeyValueContext keyValueContext,
            EntityMapper entityMapper, StatementGenerator statementGenerator) {
        this.keyValueContext = keyValueContext;
        this.setting = setting;
        this.entityMapper = entityMapper;
        this.statementGenerator = statementGenerator;
    }

    private final Logger log = LoggerFactory.getLogger(CassandraAccessDatastaxSync.class);

    private ResultSet executeStatement(Statement statement, ConsistencyLevel level) {
        return keyValueContext.execute(statement, level);
    }

    /**
     * A limit of zero or less returns an empty list without contacting the database. The
     * conditions are still validated first.
     */
    public <T> List<T> search(SearchConditions conditions, Class<T> entity, int limit, ConsistencyLevel level) {
        QueryValidator.checkSearchConditions(conditions);
        if (limit <= 0) {
            return new ArrayList<>();
        }
        DTOCacheUtil.getDTOCache(entity);
        Statement statement = statementGenerator.genSearchDtos(conditions, entity, limit,
                KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);
        ResultSet resultSet = executeStatement(statement, level);
        return entityMapper.mapRowsToEntityList(resultSet.iterator(), entity);
    }

    public boolean insertAtomicByOperations(List<Insert> kvaInserts, ConsistencyLevel level) {
        if (kvaInserts.isEmpty()) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return false;
        }
        Statement statement = statementGenerator.genDriverInsertFromMultipleKvaInsert(kvaInserts);
        return executeAndCheckIfSucceeded(statement, level);
    }

    public <T> void insert(List<T> entityList, ConsistencyLevel level) {
        insertListEntitiesMultiAsync(entityList, level);
    }

    public <T> void insertAtomic(List<T> entityList, ConsistencyLevel level) {
        insertListEntitiesAtomic(entityList, level);
    }

    /**
     * Never returns normally: it always throws. The RuntimeException return type lets callers
     * write "throw extractCause...(e)" so the compiler sees the branch end. A DriverException
     * cause is rethrown as a copy of the same type. Any other cause is wrapped in
     * DriverInternalError.
     */
    private static RuntimeException extractCauseFromExecutionException(ExecutionException e) {

        if (e.getCause() instanceof DriverException) {
            throw ((DriverException) e.getCause()).copy();
        }
        throw new DriverInternalError("Unexpected exception thrown", e.getCause());
    }

    /**
     * Futures.allAsList fails as soon as any one future fails, so one failed statement fails the
     * whole call. Statements that already completed are not rolled back. On success the result
     * sets are in the same order as the futures. An empty list completes at once with an empty
     * result. The wait does not stop on interrupt, and Guava restores the interrupt flag after the
     * wait ends.
     */
    private static List<ResultSet> fetchFutures(List<ResultSetFuture> futures) {
        try {
            return Uninterruptibles.getUninterruptibly(Futures.allAsList(futures));
        } catch (ExecutionException e) {
            throw extractCauseFromExecutionException(e);
        }
    }

    /**
     * The inserts run concurrently as separate statements. If one fails, the others may already be
     * written.
     */
    private <T> void insertListEntitiesMultiAsync(List<T> entityList, ConsistencyLevel level) {
        QueryValidator.checkIsEntityList(entityList);
        List<Statement> inserts = statementGenerator.genInsertsAsList(entityList);
        List<ResultSetFuture> futures = keyValueContext.executeMultiAsync(inserts, level);
        fetchFutures(futures);
    }

    /**
     * The inserts go out as one batch statement. An empty list only logs a warning.
     */
    private <T> void insertListEntitiesAtomic(List<T> entityList, ConsistencyLevel level) {
        QueryValidator.checkIsEntityList(entityList);
        if (entityList.size() == 0) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return;
        }
        Statement statement = statementGenerator.genInsertsAsBatch(entityList, true);
        executeStatement(statement, level);
    }

    /**
     * Gets a single object with the specified input object.
     *
     * @param key
     *            The key object of the object to be retrieved.
     * @param entity
     *            The target class. The class need to have @Table annotation and use Column annotation.
     * @param <T>
     *            The type of the target
     * @return Object in the DB with the specified input object key.
     */
    public <T> T getSingle(Object key, Class<T> entity, ConsistencyLevel level) {
        // Wraps the key in a one-element list. An empty result means no row was found, and null is
        // returned.
        List<T> entityList = getMultiple(Arrays.asList(key), entity, level);
        if (entityList.isEmpty()) {
            return null;
        }

        return entityList.get(0);
    }

    /**
     * Gets multiple objects with the specified input objects.
     *
     * @param keys
     *            The list of key objects of the object to be retrieved. These key objects must have the same type.
     * @param entity
     *            The target class. The class need to have @Table annotation and @Column annotation.
     * @param <T>
     *            The type of the target class that is getting from DB.
     * @return List of Object in the DB with the specified input object key.
     */
    public <T> List<T> getMultiple(List<?> keys, Class<T> entity, ConsistencyLevel level) {
        // The keys are checked against the DTO's primary key type before any statement is built.
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        QueryValidator.checkIsATypeOfPrimaryKeyList(keys, dtoCacheEntity);
        return getEntityList(keys, entity, level, dtoCacheEntity);
    }

    /**
     * Gets multiple objects with the specified input object.
     *
     * @param keys
     *            The list of key objects of the object to be retrieved. These key objects must have the same type.
     * @param entity
     *            The target class. The class need to have @Table annotation and @Column annotation.
     * @param <T>
     *            The type of the target class that is getting from DB.
     * @return Iterator of Object in the DB with the specified input object key.
     */
    @SuppressWarnings("unchecked")
    public <T> Iterator<T> getMultipleWithIterator(List<?> keys, Class<T> entity, ConsistencyLevel level) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        QueryValidator.checkIsATypeOfPrimaryKeyList(keys, dtoCacheEntity);

        String getPrepareStatement = statementGenerator.genGetSingle(entity);
        PreparedStatement preparedStatement = keyValueContext.prepare(getPrepareStatement);
        // The statements are sent before this method returns. The iterator only consumes futures
        // that are already running. Unlike getMultiple, an empty key list is not checked here.
        List<Statement> getStatements =
                statementGenerator.bindMultiplePrimaryKeysAsList(preparedStatement, entity, keys);
        List<ResultSetFuture> futures = keyValueContext.executeMultiAsync(getStatements, level);

        return new CassandraFutureIterator<>(futures, entity);
    }

    /**
     * Gets a single object with the specified input object.
     *
     * @param key
     *            The key object of the object to be retrieved.
     * @param entity
     *            The target class. The class need to have @Table annotation and use Column annotation.
     * @param <T>
     *            The type of the target
     * @param excludeFields
     *            Fields whose columns are not selected
     * @return Object in the DB with the specified input object key.
     */
    public <T> T getSingleWithExclueField(Object key, Class<T> entity, ConsistencyLevel level, Field[] excludeFields) {
        List<T> entityList = getMultipleWithExcludeField(Arrays.asList(key), entity, level, excludeFields);
        if (entityList.isEmpty()) {
            return null;
        }

        return entityList.get(0);
    }

    /**
     * Gets multiple objects with the specified input objects.
     *
     * @param keys
     *            The list of key objects of the object to be retrieved. These key objects must have the same type.
     * @param entity
     *            The target class. The class need to have @Table annotation and @Column annotation.
     * @param <T>
     *            The type of the target class that is getting from DB.
     * @param excludeFields
     *            Fields whose columns are not selected
     * @return List of Object in the DB with the specified input object key.
     */
    public <T> List<T> getMultipleWithExcludeField(List<?> keys, Class<T> entity, ConsistencyLevel level,
            Field[] excludeFields) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        QueryValidator.checkIsATypeOfPrimaryKeyList(keys, dtoCacheEntity);
        return getEntityListWithExcludeField(keys, entity, level, dtoCacheEntity, excludeFields);
    }

    private List<String> getSelectCoulumns(List<String> allConvertedColumnNames, Field[] excludeFields) {
        return allConvertedColumnNames.stream().filter(columnName -> !isExcludeField(columnName, excludeFields))
                .collect(Collectors.toList());
    }

    /**
     * Each field name is turned into snake case and compared with the column name, ignoring case.
     */
    private boolean isExcludeField(String snakeCaseColumnName, Field[] excludeFields) {
        return Arrays.asList(excludeFields).stream().anyMatch(
                excludeField -> DtoUtil.convertToSnakeCase(excludeField.getName()).equalsIgnoreCase(snakeCaseColumnName));
    }

    private <T> List<T> getEntityListWithExcludeField(List<?> keys, Class<T> clazz, ConsistencyLevel level,
            DTOCacheEntity dtoCacheEntity, Field[] excludeFields) {
        List<T> results = new ArrayList<>();
        if (keys.size() == 0) {
            return results;
        }
        // Only columns whose name does not match an excluded field are selected. The statement is
        // built per call, so it is prepared again on every call.
        Statement select = statementGenerator.genSelectColumnsStatement(clazz,
                getSelectCoulumns(dtoCacheEntity.getAllConvertedColumnNames(), excludeFields));
        PreparedStatement statement = keyValueContext.prepare(select.toString());
        List<Statement> statements = statementGenerator.bindMultiplePrimaryKeysAsList(statement, clazz, keys);
        List<ResultSetFuture> futures = keyValueContext.executeMultiAsync(statements, level);
        List<ResultSet> resultSets = fetchFutures(futures);
        for (ResultSet rows : resultSets) {
            Row row = rows.one();
            // Same rule as getEntityList: a null result is skipped, so positions may not match the
            // keys.
            T dto = SerializeUtil.getByEntity(row, clazz, dtoCacheEntity);
            if (dto != null) {
                results.add(dto);
            }
        }

        return results;
    }

    private <T> List<T> getEntityList(List<?> keyValues, Class<T> clazz, ConsistencyLevel level,
            DTOCacheEntity dtoCacheEntity) {
        List<T> results = new ArrayList<>();
        if (keyValues.size() == 0) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return results;
        }

        String getStatement = statementGenerator.genGetSingle(clazz);
        PreparedStatement preparedStatement = keyValueContext.prepare(getStatement);
        List<Statement> getStatements =
                statementGenerator.bindMultiplePrimaryKeysAsList(preparedStatement, clazz, keyValues);
        List<ResultSetFuture> futures = keyValueContext.executeMultiAsync(getStatements, level);
        List<ResultSet> resultSets = fetchFutures(futures);
        for (ResultSet rows : resultSets) {
            // Only the first row of each result set is used, because each statement is bound to
            // one full primary key.
            Row row = rows.one();
            T dto = entityMapper.mapRowToEntity(row, clazz);
            // A null mapping is dropped rather than stored. The result can then be shorter than
            // the key list, and its positions no longer match the keys. For example, 3 keys with
            // the middle one missing give 2 entities.
            if (dto != null) {
                results.add(dto);
            }
        }

        return results;
    }

    // get the TTL of the column value.
    public <T> int getTTL(String fieldName, Object key, Class<T> entity, ConsistencyLevel level) {

        // The consistency level is set on the statement and is also passed to executeStatement.
        Statement statement =
                statementGenerator.genSelectTtlField(fieldName, key, entity).setConsistencyLevel(level.getDriverLevel());
        ResultSet rs = executeStatement(statement, level);
        // Only the first row is read, and the TTL of the single named field is returned.
        return entityMapper.mapToTimeToLive(rs.one(), Arrays.asList(fieldName)).get(0);
    }

    public <T> List<Boolean> isExistMultiple(List<?> keys, Class<T> entity, ConsistencyLevel level) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        QueryValidator.checkIsATypeOfPrimaryKeyList(keys, dtoCacheEntity);
        return getIsExistResult(keys, entity, level, dtoCacheEntity);
    }

    private <T> List<Boolean> getIsExistResult(List<?> keys, Class<T> entity, ConsistencyLevel level,
            DTOCacheEntity dtoCacheEntity) {

        if (keys.size() == 0) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return new ArrayList<>();
        }

        DTOKeyColumn dtoKeyColumn = dtoCacheEntity.getDtoKeyColumn();
        // Selecting only the first key column is enough to tell whether a row exists. The result
        // has one Boolean per key, in key order, because fetchFutures keeps the order.
        PreparedStatement prStatement = keyValueContext.prepare(
                statementGenerator
                        .genSelectColumnsStatement(entity,
                                dtoKeyColumn.getConvertedKeyFieldNames(dtoCacheEntity).subList(0, 1))
                        .toString());
        List<Statement> statements = statementGenerator.bindMultiplePrimaryKeysAsList(prStatement, entity, keys);
        List<ResultSetFuture> futures = keyValueContext.executeMultiAsync(statements, level);
        List<ResultSet> resultSets = fetchFutures(futures);
        return resultSets.stream().map(rs -> rs.one()).map(row -> entityMapper.mapToIsExist(row))
                .collect(Collectors.toList());
    }

    public boolean deleteAtomicByOperations(List<Delete> kvaDelete, ConsistencyLevel level) {
        return delete(kvaDelete, level, true);
    }

    private boolean delete(List<Delete> kvaDeletes, ConsistencyLevel level, boolean isAtomic) {
        if (kvaDeletes.isEmpty()) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return false;
        }
        // Atomic requests use a LOGGED batch, so all parts apply or none do. Otherwise an UNLOGGED
        // batch is used, which only groups the statements.
        BatchStatement.Type batchType = isAtomic ? BatchStatement.Type.LOGGED : BatchStatement.Type.UNLOGGED;
        Statement statement = statementGenerator.genDriverDeleteFromMultipleKvaDeletes(kvaDeletes, batchType);
        return executeAndCheckIfSucceeded(statement, level);
    }

    public <T> boolean delete(List<T> entityList, ConsistencyLevel level) {
        return deleteEntitiesMultiAsync(entityList, level);
    }

    public <T> boolean deleteAtomic(List<T> entityList, ConsistencyLevel level) {

        QueryValidator.checkIsEntityList(entityList);
        // The first element's class picks the table, so every entity in the list must be of that
        // class. The method returns true whenever no exception is thrown.
        Statement statement = statementGenerator.genDeleteByKey(entityList.get(0).getClass());
        PreparedStatement preparedStatement = keyValueContext.prepare(statement.toString());
        Statement boundStatement = statementGenerator.extractAndBindKeysFromMultipleDtosAsBatch(preparedStatement,
                entityList, BatchStatement.Type.LOGGED);

        executeStatement(boundStatement, level);
        return true;
    }

    private <T> boolean deleteEntitiesMultiAsync(List<T> entityList, ConsistencyLevel level) {
        QueryValidator.checkIsEntityList(entityList);
        if (entityList.size() == 0) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return false;
        }
        // The first element's class picks the table, so the list must hold a single entity class.
        // Each delete is sent separately; a failure can leave some rows already deleted.
        Statement statement = statementGenerator.genDeleteByKey(entityList.get(0).getClass());
        PreparedStatement preparedStatement = keyValueContext.prepare(statement.toString());
        List<Statement> boundStatements =
                statementGenerator.extractAndBindKeysFromMultipleDtosAsList(preparedStatement, entityList);
        List<ResultSetFuture> futures = keyValueContext.executeMultiAsync(boundStatements, level);
        fetchFutures(futures);

        return true;
    }

    /**
     * This method deletes multiple rows by key asynchronously.
     */
    public <T> void deleteByKeyMultipleAsync(List<?> keys, Class<T> dtoClass, ConsistencyLevel level) {
        // An empty key list returns silently here, while the other delete methods log a warning.
        if (keys.size() == 0) {
            return;
        }

        Statement statement = statementGenerator.genDeleteByKey(dtoClass);
        PreparedStatement preparedStatement = keyValueContext.prepare(statement.toString());
        List<Statement> boundStatements =
                statementGenerator.bindMultiplePrimaryKeysAsList(preparedStatement, dtoClass, keys);
        List<ResultSetFuture> futures = keyValueContext.executeMultiAsync(boundStatements, level);
        fetchFutures(futures);
    }

    public <T> void deleteByKeyAtomicMultiple(List<?> keys, Class<T> entity, ConsistencyLevel level) {
        deleteEntitiesByKeysAtomic(keys, entity, level);
    }

    private <T> void deleteEntitiesByKeysAtomic(List<?> keys, Class<T> dtoClass, ConsistencyLevel level) {

        if (keys.size() == 0) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return;
        }

        Statement delete = statementGenerator.genDeleteByKey(dtoClass);
        PreparedStatement preparedStatement = keyValueContext.prepare(delete.toString());
        // A LOGGED batch makes all the deletes apply together or not at all.
        Statement boundDelete =
                statementGenerator.bindMultiplePrimaryKeysAsBatch(preparedStatement, keys, dtoClass, BatchStatement.Type.LOGGED);

        executeStatement(boundDelete, level);
    }

    /**
     * Only DTOs with a composite key are accepted; any other key type raises
     * IllegalArgumentException. A size of zero or less returns an empty list, checked after
     * validation but before the key check. The unchecked cast leaves the element type K to the
     * caller.
     */
    public <K, T> List<K> searchKeys(SearchConditions conditions, Class<T> entity, int searchSize,
            ConsistencyLevel level) {

        QueryValidator.checkSearchConditions(conditions);
        if (searchSize <= 0) {
            return new ArrayList<>();
        }

        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        if (!dtoCacheEntity.getDtoKeyColumn().isCompositeKey()) {
            throw new IllegalArgumentException("The type of key for this DTO is not composite key.");
        }
        Statement statement = statementGenerator.genSearchKeys(conditions, entity, searchSize,
                KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);
        ResultSet resultSet = executeStatement(statement, level);
        return (List<K>) entityMapper.mapRowsToKeysList(resultSet.iterator(), entity);
    }

    public <T> List<List<T>> getDistinctPartitionKeys(Class<?> entity, int searchSize, ConsistencyLevel level) {

        if (searchSize <= 0) {
            return new ArrayList<>();
        }

        List<List<T>> result = new ArrayList<>();
        Iterator<List<Object>> distinctPks = getDistinctPartitionKeysItr(entity, searchSize, level);
        // Each inner list holds the partition key column values of one distinct partition. The
        // cast to List<T> is unchecked.
        distinctPks.forEachRemaining(list -> result.add((List<T>) list));
        return result;
    }

    protected Iterator<List<Object>> getDistinctPartitionKeysItr(Class<?> entity, int searchSize,
            ConsistencyLevel level) {
        Select select = statementGenerator.genSelectDistinctPartitionKeys(entity, searchSize);
        ResultSet resultSet = executeStatement(select, level);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        DTOKeyColumn dtoKeyColumn = dtoCacheEntity.getDtoKeyColumn();
        return entityMapper.mapToKeyValuesIterator(resultSet.iterator(), dtoKeyColumn.getPartitionerKeyColumns(),
                dtoCacheEntity);
    }

    /**
     * Unlike search, the conditions are not checked with QueryValidator before the statement is
     * built.
     */
    public <T> long countSearchResult(SearchConditions conditions, Class<T> clazz, int countLimit,
            ConsistencyLevel level) {
        Statement statement = statementGenerator.genCountSearchResult(conditions, clazz, countLimit);
        ResultSet resultSet = executeStatement(statement, level);
        return entityMapper.mapToCountSearchResult(resultSet.one());
    }

    /**
     * Gets all objects of the specified class with the specified consistency level.
     *
     * @param clazz
     *            The target class. The class need to have @Table annotation and @Column annotation.
     * @param level
     *            The consistency level with contacting the DB
     * @param <T>
     *            The type of the target
     * @return Iterator of Object in the DB of the specified class type
     */
    public <T> Iterator<T> searchAllWithIterator(Class<T> clazz, ConsistencyLevel level) {

        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
        // No row cap is given, so iterating reads the whole table page by page through the
        // driver's iterator.
        Statement statement = statementGenerator.genSearchAll(dtoCacheEntity.getAllConvertedColumnNames(), clazz,
                KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);
        ResultSet resultSet = executeStatement(statement, level);
        return entityMapper.mapRowsToEntityItr(resultSet.iterator(), clazz);
    }

    private List<Long> getCounterResultFromFuture(List<ResultSetFuture> futures) {
        List<Long> returnList = new ArrayList<>();
        List<ResultSet> resultSets = fetchFutures(futures);
        // One value per key, in key order, taken from the first row of each result.
        for (ResultSet rows : resultSets) {
            Row row = rows.one();
            returnList.add(entityMapper.mapToSingleCounter(row));
        }
        return returnList;

    }

    private <T> void executeUpdateSingleCounters(Map<?, Long> singleCounters, Class<T> clazz, ConsistencyLevel level) {
        Statement statement = statementGenerator.genUpdateSingleCountersAsBatch(singleCounters, clazz);
        executeStatement(statement, level);
    }

    private <T> List<Long> getSingleCounterValues(List<?> keys, Class<T> clazz, ConsistencyLevel level,
            DTOCacheEntity dtoCacheEntity) {

        // The identity map widens the generator's element type so the list can be collected as
        // List<Statement>.
        List<Statement> statements = statementGenerator.genSelectSingleCounters(keys, clazz).stream().map(u -> u)
                .collect(Collectors.toList());
        List<ResultSetFuture> futures = keyValueContext.executeMultiAsync(statements, level);
        return getCounterResultFromFuture(futures);
    }

    private <T> void deleteSingleCountersByKeysMultiple(List<?> rowkeys, Class<T> clazz, ConsistencyLevel level,
            DTOCacheEntity dtoCacheEntity) {

        // The current values are read, passed through CounterUtil, and written back as increments.
        // The read and the write are separate requests, so an increment that lands between them is
        // not undone by this call.
        List<Long> counters = getSingleCounterValues(rowkeys, clazz, level, dtoCacheEntity);
        Map<Object, Long> decreaseCounters = CounterUtil.reverseSingleCounterValues(rowkeys, counters, dtoCacheEntity);
        executeUpdateSingleCounters(decreaseCounters, clazz, level);
    }

    private <T> void deleteCountersByKeysMultiple(List<?> rowkeys, Class<T> clazz, ConsistencyLevel level,
            DTOCacheEntity dtoCacheEntity) {
        // Keys with no stored row are dropped by getMultiple, so their counters are not touched.
        List<T> counters = getMultiple(rowkeys, clazz, level);
        CounterUtil.reverseCounterValues(counters, dtoCacheEntity);
        // autofilter is passed as true for the reversed entities.
        this.increaseCounters(counters, true, level);
    }

    /**
     * Increment the counter with the specified rowkey.
     *
     * @param rowkey
     *            The key for the counter to be incremented
     * @param value
     *            The amount that the counter will be incremented
     * @param clazz
     *            the target class
     * @param level
     *            The consistency level with contacting the DB
     * @param <T>
     *            The type of the target class
     */
    public <T> void increaseSingleCounter(Object rowkey, long value, Class<T> clazz, ConsistencyLevel level) {
        Map<Object, Long> singleCounters = new HashMap<>();
        singleCounters.put(rowkey, value);
        increaseSingleCounters(singleCounters, clazz, level);
    }

    public <T> void increaseSingleCounters(Map<?, Long> singleCounters, Class<T> clazz, ConsistencyLevel level) {
        // A null or empty map is a no-op, with no validation and no warning.
        if (singleCounters == null || singleCounters.size() == 0) {
            return;
        }

        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
        QueryValidator.checkIsATypeOfPrimaryKeyList(singleCounters.keySet(), dtoCacheEntity);
        executeUpdateSingleCounters(singleCounters, clazz, level);
    }

    public <T> void increaseCounter(T entity, boolean autofilter, ConsistencyLevel level) {
        Update update = statementGenerator.genUpdateCounter(entity, autofilter);
        // A null statement from the generator means there is nothing to update, so nothing is
        // sent.
        if (update != null) {
            executeStatement(update, level);
        }
    }

    public <T> void increaseCounters(List<T> entities, boolean autofilter, ConsistencyLevel level) {
        // A single entity goes through increaseCounter, which can skip the write entirely. Any
        // other size, including zero, is built into one batch.
        if (entities.size() == 1) {
            increaseCounter(entities.get(0), autofilter, level);
        } else {
            Statement statement = statementGenerator.genUpdateCountersAsBatch(entities, autofilter);
            executeStatement(statement, level);
        }
    }

    /**
     * Gets the values of counters with the specified keys.
     *
     * @param keys
     *            The keys of the counters to be read
     * @param clazz
     *            The target class. The class need to have @Table annotation and @Column annotation.
     * @param level
     *            The consistency level with contacting the DB
     * @param <T>
     *            The type of the target class
     * @return list of counter's values.
     */
    public <T> List<Long> getSingleCounterValues(List<?> keys, Class<T> clazz, ConsistencyLevel level) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
        // The key type is validated before the empty check, so a bad key list fails even when
        // nothing would be read.
        QueryValidator.checkIsATypeOfPrimaryKeyList(keys, dtoCacheEntity);
        if (keys.size() == 0) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return new ArrayList<>();
        }
        return getSingleCounterValues(keys, clazz, level, dtoCacheEntity);
    }

    public <T> long getFieldWriteTime(String fieldName, T entity, ConsistencyLevel level) {

        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity.getClass());
        DTOKeyColumn dtoKeyColumn = dtoCacheEntity.getDtoKeyColumn();

        // Returns -1 when the field name is null, names a key column, or is not a column. CQL does
        // not allow WRITETIME on primary key columns. Otherwise the value is the cell's write time
        // in microseconds since the epoch.
        if (fieldName != null && !dtoCacheEntity.isKeyColumn(fieldName)
                && dtoCacheEntity.getAllColumnNames().contains(fieldName)) {
            PreparedStatement prStatement = keyValueContext.prepare(statementGenerator
                    .genSelectFieldWriteTime(dtoCacheEntity.getDtoClass(), fieldName).toString());
            Statement statement = statementGenerator.extractAndBindKeyFromSingleDto(prStatement, entity);
            ResultSet rs = executeStatement(statement, level);
            return entityMapper.mapToWriteTime(rs.one(), Arrays.asList(fieldName)).get(0);

        } else {
            return -1L;
        }
    }

    public <T> long getFieldWriteTimeByKey(String fieldName, Object key, Class<T> clazz, ConsistencyLevel level) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
        return getFieldWriteTimeByKeys(fieldName, dtoCacheEntity, key, level);
    }

    private long getFieldWriteTimeByKeys(String fieldName, DTOCacheEntity dtoCacheEntity, Object key,
            ConsistencyLevel level) {

        if (fieldName != null && !dtoCacheEntity.isKeyColumn(fieldName)
                && dtoCacheEntity.getAllColumnNames().contains(fieldName)) {
            PreparedStatement prStatement = keyValueContext.prepare(statementGenerator
                    .genSelectFieldWriteTime(dtoCacheEntity.getDtoClass(), fieldName).toString());
            Statement statement =
                    statementGenerator.bindSinglePrimaryKey(prStatement, dtoCacheEntity.getDtoClass(), key);
            ResultSet rs = executeStatement(statement, level);
            Row row = rs.one();
            // A key with no row also yields -1, the same value used for an invalid field name.
            if (row == null) {
                return -1L;
            }
            return row.getLong(0);

        } else {
            return -1L;
        }
    }

    /**
     * Delete counter objects with the specified key.
     *
     * @param rowkeys
     *            The keys of objects to be deleted
     * @param clazz
     *            The target class. The class need to have @Table annotation and @Column annotation.
     * @param level
     *            The consistency level with contacting the DB
     * @param <T>
     *            The type of the target class
     */
    public <T> void deleteCounters(List<?> rowkeys, Class<T> clazz, ConsistencyLevel level) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
        QueryValidator.checkIsATypeOfPrimaryKeyList(rowkeys, dtoCacheEntity);
        if (dtoCacheEntity.isSingleCounter()) {
            deleteSingleCountersByKeysMultiple(rowkeys, clazz, level, dtoCacheEntity);
        } else {
            deleteCountersByKeysMultiple(rowkeys, clazz, level, dtoCacheEntity);
        }
    }

    /**
     * Sums up all the counter values stored in Cassandra that matched with the placeholder values in conditions.
     */
    public <T> long sumUpSingleCounterValue(SearchConditions conditions, Class<T> clazz, ConsistencyLevel level) {
        Statement select = statementGenerator.genSearchSingleCounters(conditions, clazz);
        ResultSet resultSet = executeStatement(select, level);
        Iterator<Row> rows = resultSet.iterator();
        return entityMapper.mapToSumOfSingleCounters(rows);
    }

    /**
     * A null DTO returns false without any request. Otherwise the insert succeeds only if no row
     * with the same key already exists.
     */
    public <T> boolean insertWithCheck(T dto, ConsistencyLevel level) {

        if (dto == null) {
            return false;
        }
        com.datastax.driver.core.querybuilder.Insert insert = statementGenerator.genInsertIfNotExists(dto);
        return executeAndCheckIfSucceeded(insert, level);
    }

    /**
     * The update is sent before the check field is looked at. With no check field the update is
     * unconditional and always returns true. With one, the first column of the first row holds the
     * [applied] flag.
     */
    public <T> boolean updateWithCheck(T entity, String checkFieldName, Object checkValue, ConsistencyLevel level) {
        Update update = statementGenerator.genUpdateWithCheckBoundStatement(entity, checkFieldName, checkValue);
        ResultSet result = executeStatement(update, level);

        if (checkFieldName == null || checkFieldName.isEmpty()) {
            return true;
        }
        return result.all().get(0).getBool(0);
    }

    public <T> boolean deleteIfExist(T dto, ConsistencyLevel level) {
        // The statement is prepared from the dto's runtime class, and the key is taken from the
        // dto itself. The result is true only when the row existed and was removed.
        com.datastax.driver.core.querybuilder.Delete delete = statementGenerator.genDeleteByKeyIfExists(dto.getClass());
        PreparedStatement preparedStatement = keyValueContext.prepare(delete.toString());
        Statement boundStatement = statementGenerator.extractAndBindKeyFromSingleDto(preparedStatement, dto);

        return executeAndCheckIfSucceeded(boundStatement, level);
    }

    /**
     * Deletes a data if the key exists
     *
     * @param keysOfOneDto
     *            The key object which will be used to identify an row to delete in DB
     * @param dtoClass
     *            The Dto class that the parameter key will be identified with
     * @param level
     *            The consistency level with contacting the DB
     * @return true if the row was found with the key and removed.
     */
    public boolean deleteByKeyIfExist(Object keysOfOneDto, Class<?> dtoClass, ConsistencyLevel level) {
        com.datastax.driver.core.querybuilder.Delete delete = statementGenerator.genDeleteByKeyIfExists(dtoClass);
        PreparedStatement preparedStatement = keyValueContext.prepare(delete.toString());
        Statement boundStatement = statementGenerator.bindSinglePrimaryKey(preparedStatement, dtoClass, keysOfOneDto);
        return executeAndCheckIfSucceeded(boundStatement, level);
    }

    public void updateAtomic(List<com.soltafen.company.dto.operation.Update> updateOperations, ConsistencyLevel level) {
        update(updateOperations, level, true);
    }

    private boolean update(List<com.soltafen.company.dto.operation.Update> updateOperations, ConsistencyLevel level, boolean isAtomic) {
        if (updateOperations.isEmpty()) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return false;
        }
        BatchStatement.Type batchType = getBatchType(isAtomic);
        Statement statement = statementGenerator.genDriverUpdateFromMultipleKvaUpdates(updateOperations, batchType);
        return executeAndCheckIfSucceeded(statement, level);
    }

    /**
     * Runs the generated CQL with no consistency level argument, unlike every other method here.
     */
    public void createTable(Class<?> clazz) {
        String cql = statementGenerator.genCreateTable(clazz);
        SimpleStatement statement = new SimpleStatement(cql);
        keyValueContext.execute(statement);
    }

    public boolean insertByOperation(Insert kvaInsert, ConsistencyLevel level) {
        Statement statement = statementGenerator.genDriverInsertFromSingleKvaInsert(kvaInsert);
        return executeAndCheckIfSucceeded(statement, level);
    }

    public boolean deleteByOperation(Delete deleteOperation, ConsistencyLevel level) {
        Statement statement = statementGenerator.genDriverDeleteFromSingleKvaDelete(deleteOperation);
        return executeAndCheckIfSucceeded(statement, level);
    }

    /**
     * Conditional writes (IF, IF EXISTS, IF NOT EXISTS) return one row whose first column is the
     * boolean [applied] flag, and that flag is returned. Plain writes return no rows, so a null
     * row counts as success. Callers with unconditional statements therefore always get true, and
     * any failure reaches them as an exception.
     */
    private boolean executeAndCheckIfSucceeded(Statement statement, ConsistencyLevel level) {
        ResultSet resultSet = executeStatement(statement, level);
        Row row = resultSet.one();
        return row == null || row.getBool(0);
    }

    public boolean updateByOperation(com.soltafen.company.dto.operation.Update updateOperation, ConsistencyLevel level) {
        // A single update is never atomic, so UNLOGGED is enough.
        return update(Arrays.asList(updateOperation), level, false);
    }

    public boolean updateAtomicByOperations(List<com.soltafen.company.dto.operation.Update> updateOperations, ConsistencyLevel level) {
        return update(updateOperations, level, true);
    }

    public void executeAtomicByOperations(List<AbstractOperation> operations, ConsistencyLevel level) {
        if (operations.isEmpty()) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return;
        }
        // Every operation is generated with the LOGGED type and then wrapped in one LOGGED batch,
        // so mixed inserts, updates and deletes apply together.
        BatchStatement.Type batchType = getBatchType(true);
        List<Statement> statements = operations.stream()
                .map(opr -> statementGenerator.genOperationStatement(opr, batchType))
                .collect(Collectors.toList());
        executeStatement(statementGenerator.asBatch(statements, batchType), level);
    }

    /**
     * Gets objects of the specified class with the specified conditions
     *
     * @param conditions
     *            conditions to be executed to the target DB
     * @param clazz
     *            The target class. The class need to have @Table annotation and @Column annotation.
     * @param <T>
     *            The type of the target
     * @param level
     *            The consistency level with contacting the DB
     * @return Iterator of Object in the DB of the specified class type
     */
    public <T> Iterator<T> searchWithIterator(SearchConditions conditions, Class<T> clazz, ConsistencyLevel level) {

        DTOCacheUtil.getDTOCache(clazz);
        // The result is capped at the default search size. The driver's ResultSet iterator fetches
        // further pages as the returned iterator advances, so the rows are not all loaded up
        // front.
        Statement statement = statementGenerator.genSearchDtos(conditions, clazz,
                KvaConstants.CASSANDRA_DEFAULT_SEARCH_SIZE, KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);
        ResultSet resultSet = executeStatement(statement, level);
        return entityMapper.mapRowsToEntityItr(resultSet.iterator(), clazz);
    }

    /**
     * Gets keys of the target class with the specified conditions
     *
     * @param conditions
     *            conditions to be executed to the target DB
     * @param entity
     *            The target class. The class need to have @Table annotation and @Column annotation.
     * @param <T>
     *            The type of the target
     * @param level
     *            The consistency level with contacting the DB
     * @return Iterator of Object in the DB of the specified class that extracts only key.
     */
    public <K, T> Iterator<K> searchKeysWithIterator(SearchConditions conditions, Class<T> entity,
            ConsistencyLevel level) {
        // A size of 0 is passed to the generator here. searchKeys instead returns early for sizes
        // of 0 or less and never reaches the generator with them.
        Statement statement = statementGenerator.genSearchKeys(conditions, entity, 0,
                KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);
        ResultSet resultSet = executeStatement(statement, level);

        return (Iterator<K>) entityMapper.mapRowsToKeysItr(resultSet.iterator(), entity);
    }

    /**
     * LOGGED batches go through Cassandra's batch log, so all of their statements are eventually
     * applied together. UNLOGGED batches give no such guarantee.
     */
    private BatchStatement.Type getBatchType(boolean isAtomic) {
        return isAtomic ? BatchStatement.Type.LOGGED : BatchStatement.Type.UNLOGGED;
    }
}
