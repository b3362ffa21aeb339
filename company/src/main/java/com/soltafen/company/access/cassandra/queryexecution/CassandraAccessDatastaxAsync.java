/*
 * Implements the asynchronous Cassandra access interface on the DataStax driver. Each public call
 * validates its arguments, asks the StatementGenerator for a driver statement and sends it through
 * KeyValueContext with a consistency level. The driver's ResultSetFuture is wrapped in a KvaFuture
 * whose mapping function, through EntityMapper, turns the result set into entities, keys, counter
 * values, write times or a success flag. Overloads without a level take the read or write default
 * from CassandraSetting and delegate to the full form. Classes flagged bundled in the DTO cache
 * are refused by many operations, while insert, getSingle, searchAll, non-atomic entity delete and
 * createTable redirect them to the shared BundleDto table. Instance state is only the injected
 * collaborators and a logger, so calls need no particular order.
 */
package com.soltafen.company.access.cassandra.queryexecution;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.ResultSetFuture;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.Select;
import com.datastax.driver.core.querybuilder.Update;
import com.soltafen.company.access.CassandraAccessAsync;
import com.soltafen.company.access.ConsistencyLevel;
import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOCacheUtil;
import com.soltafen.company.access.cassandra.DTOKeyColumn;
import com.soltafen.company.access.cassandra.constants.KvaConstants;
import com.soltafen.company.access.cassandra.context.KeyValueContext;
import com.soltafen.company.access.cassandra.entitymapper.EntityMapper;
import com.soltafen.company.access.cassandra.future.KvaFuture;
import com.soltafen.company.access.cassandra.future.KvaFutureMultiple;
import com.soltafen.company.access.cassandra.future.KvaFutureSingle;
import com.soltafen.company.access.cassandra.future.KvaFutureWrapFuture;
import com.soltafen.company.access.cassandra.iterator.CassandraFutureIterator;
import com.soltafen.company.access.cassandra.setting.CassandraSetting;
import com.soltafen.company.access.cassandra.statementgenerator.StatementGenerator;
import com.soltafen.company.access.cassandra.util.ArgsValidator;
import com.soltafen.company.access.cassandra.util.BundleTableUtil;
import com.soltafen.company.access.cassandra.util.CounterUtil;
import com.soltafen.company.access.cassandra.util.QueryValidator;
import com.soltafen.company.dto.BundleDto;
import com.soltafen.company.dto.key.SearchCondition;
import com.soltafen.company.dto.key.SearchConditions;
import com.soltafen.company.dto.operation.AbstractOperation;
import com.soltafen.company.dto.operation.Delete;
import com.soltafen.company.dto.operation.Insert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CassandraAccessDatastaxAsync implements CassandraAccessAsync {
    /**
     * Turns driver rows and result sets into DTOs, key lists, counter values, write times, TTLs
     * and operation flags; every mapping function handed to a KvaFuture in this class goes through
     * it.
     */
    private final EntityMapper entityMapper;

    /**
     * Prepares and executes statements against the cluster, both one at a time and as lists
     * through executeMultiAsync.
     */
    private final KeyValueContext keyValueContext;

    /**
     * Supplies the default read and write consistency levels used by every overload that leaves
     * out a level.
     */
    private final CassandraSetting setting;

    /**
     * Builds the CQL text and driver statements (selects, batches, conditional writes, counter
     * updates) from DTO classes, keys and operation objects.
     */
    private final StatementGenerator statementGenerator;

    private final Logger log = LoggerFactory.getLogger(CassandraAccessDatastaxAsync.class);

    /**
     * Stores the collaborators as given, with no null checks, so a null argument only shows up on
     * the first call that uses it.
     */
    public CassandraAccessDatastaxAsync(CassandraSetting setting, KeyValueContext keyValueContext,
            EntityMapper entityMapper, StatementGenerator statementGenerator) {
        this.keyValueContext = keyValueContext;
        this.setting = setting;
        this.entityMapper = entityMapper;
        this.statementGenerator = statementGenerator;
    }

    /**
     * Sets the level on the passed statement object itself before executing it, so the caller's
     * Statement keeps that level afterwards. Single-statement paths use this helper, the multi-key
     * reads pass the level to executeMultiAsync instead, and createTable and executeState set no
     * level at all.
     */
    private ResultSetFuture executeStatementAsync(Statement statement, ConsistencyLevel level) {
        statement.setConsistencyLevel(level.getDriverLevel());
        return keyValueContext.executeAsync(statement);
    }

    /**
     * Read-side overloads like this one fill in setting.getReadConsistencyLevel(); the write-side
     * ones below fill in setting.getWriteConsistencyLevel().
     */
    @Override
    public <T> KvaFuture<List<T>> search(SearchConditions conditions, Class<T> entity) {
        return search(conditions, entity, setting.getReadConsistencyLevel());
    }

    @Override
    public <T> KvaFuture<List<T>> search(SearchConditions conditions, Class<T> entity, int limit) {
        return search(conditions, entity, limit, setting.getReadConsistencyLevel());
    }

    /**
     * Without an explicit limit the search is capped at KvaConstants.CASSANDRA_DEFAULT_SEARCH_SIZE
     * rows.
     */
    @Override
    public <T> KvaFuture<List<T>> search(SearchConditions conditions, Class<T> entity, ConsistencyLevel level) {
        return search(conditions, entity, KvaConstants.CASSANDRA_DEFAULT_SEARCH_SIZE, level);
    }

    @Override
    public <T> KvaFuture<List<T>> search(SearchConditions conditions, Class<T> entity, int limit,
            ConsistencyLevel level) {

        // The conditions are validated before the limit test, so malformed conditions are refused
        // even when the limit is zero or negative.
        QueryValidator.checkSearchConditions(conditions);
        // A non-positive limit returns an already completed future holding an empty list; no
        // statement is generated or sent.
        if (limit <= 0) {
            return new KvaFutureSingle<>(new ArrayList<>());
        }

        ArgsValidator.checkForNull(conditions, KvaConstants.ERR_CONDITIONS_NULL);
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
        // Bundled classes are refused with ERR_UNSUPPORTED_BUNDLE_OPERATION; the same guard recurs
        // across this class wherever no bundle redirect exists.
        ArgsValidator.checkForSupport(!DTOCacheUtil.getDTOCache(entity).isBundled(),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        // The limit bounds the rows asked for, while CASSANDRA_DEFAULT_LOAD_SIZE goes in as the
        // separate load-size argument of the generated search.
        Statement statement = statementGenerator.genSearchDtos(conditions, entity, limit,
                KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        // The mapping function walks the whole result set through rs.iterator() and returns every
        // row as an instance of entity in one list.
        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapRowsToEntityList(rs.iterator(), entity));
    }

    /**
     * Uses the configured write level for an atomic multi-insert built from Insert operation
     * objects.
     */
    @Override
    public KvaFuture<Boolean> insertAtomicByOperations(List<Insert> insertOperations) {
        return insertAtomicByOperations(insertOperations, setting.getWriteConsistencyLevel());

    }

    @Override
    public KvaFuture<Boolean> insertAtomicByOperations(List<Insert> kvaInserts, ConsistencyLevel level) {
        // A null list or a null element is refused first; the bundled scan then looks up each
        // element's target class in the DTO cache.
        ArgsValidator.checkForNullOrNullElement(kvaInserts, KvaConstants.ERR_OPERATION_LIST_NULL_EMPTY);
        // One bundled target class anywhere in the list makes the whole call unsupported, because
        // containsBundledOperation returns true at the first such class.
        ArgsValidator.checkForSupport(!containsBundledOperation(kvaInserts),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        // If an empty list gets past the checks above, it logs a warning and returns a completed
        // false future without contacting the cluster.
        if (kvaInserts.isEmpty()) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return new KvaFutureSingle<>(false);
        }

        // All inserts are combined into the one statement from
        // genDriverInsertFromMultipleKvaInsert, so a single request carries them and a single
        // result set answers.
        Statement statement = statementGenerator.genDriverInsertFromMultipleKvaInsert(kvaInserts);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        // Only the first row of the reply is examined; mapToOperationResult turns it into the
        // Boolean the caller receives.
        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapToOperationResult(rs.one()));
    }

    @Override
    public <T> KvaFuture<?> insert(T entity) {
        return insert(entity, setting.getWriteConsistencyLevel());
    }

    @Override
    public <T> KvaFuture<?> insert(List<T> entityList) {
        return insert(entityList, setting.getWriteConsistencyLevel());
    }

    /**
     * Same as insert on a list, but the batch is requested as atomic through insertListEntities.
     */
    @Override
    public <T> KvaFuture<?> insertAtomic(List<T> entityList) {
        return insertAtomic(entityList, setting.getWriteConsistencyLevel());
    }

    @Override
    public <T> KvaFuture<?> insert(T entity, ConsistencyLevel level) {
        // Checking here gives the single-entity error message; the entity then takes the list path
        // as a one-element list with isAtomic false.
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_ENTITY_NULL);
        return insert(Arrays.asList(entity), level);
    }

    /**
     * Non-atomic: isAtomic false reaches genInsertsAsBatch.
     */
    @Override
    public <T> KvaFuture<Boolean> insert(List<T> entityList, ConsistencyLevel level) {
        return insertListEntities(entityList, false, level);
    }

    /**
     * Atomic: isAtomic true reaches genInsertsAsBatch; for a bundled class the flag is dropped at
     * the redirect below.
     */
    @Override
    public <T> KvaFuture<?> insertAtomic(List<T> entityList, ConsistencyLevel level) {
        return insertListEntities(entityList, true, level);
    }

    /**
     * Shared body of insert and insertAtomic: it checks the list, takes the class of the first
     * element, and either redirects a bundled class into a single BundleDto write or builds one
     * batch of inserts for all entities.
     */
    private <T> KvaFuture<Boolean> insertListEntities(List<T> entityList, boolean isAtomic, ConsistencyLevel level) {
        ArgsValidator.checkForNullOrNullElement(entityList, KvaConstants.ERR_ENTITY_LIST_NULL_EMPTY);
        // checkIsEntityList vets the elements; after that only the first element's class decides
        // whether the list is treated as bundled.
        QueryValidator.checkIsEntityList(entityList);
        // An empty list that passes the checks gives a completed false future and a warning, never
        // a batch with no statements.
        if (entityList.size() == 0) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return new KvaFutureSingle<>(false);
        }

        // getClassOfEntity returns null only for a null or empty list, both excluded above, so
        // here clazz is the first element's class.
        Class<?> clazz = getClassOfEntity(entityList);
        if (clazz != null && DTOCacheUtil.getDTOCache(clazz).isBundled()) {
            // The whole list is packed into one object by BundleTableUtil.buildBundleDto and
            // passed back through insert with the same level; isAtomic is not carried into that
            // write.
            return insert(BundleTableUtil.buildBundleDto(entityList, clazz), level);
        }

        Statement statement = statementGenerator.genInsertsAsBatch(entityList, isAtomic);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        // rs -> true ignores the reply content, so a completed batch always maps to true.
        return new KvaFutureSingle<>(resultSetFuture, rs -> true);
    }

    /**
     * Deprecated entry points in this group keep their old names and delegate to getSingle,
     * getMultiple and getMultipleWithIterator.
     */
    @Override
    @Deprecated
    public <T> KvaFuture<T> get(Object key, Class<T> entity) {
        return get(key, entity, setting.getReadConsistencyLevel());
    }

    @Override
    @Deprecated
    public <T> List<KvaFuture<T>> get(List<?> keys, Class<T> entity) {
        return get(keys, entity, setting.getReadConsistencyLevel());
    }

    @Override
    @Deprecated
    public <T> KvaFuture<T> get(Object key, Class<T> entity, ConsistencyLevel level) {
        ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);

        // Delegates to the list form with a one-element list; if no future comes back, a completed
        // future holding null is returned instead of indexing an empty list.
        List<KvaFuture<T>> futures = get(Arrays.asList(key), entity, level);
        if (futures.isEmpty()) {
            return new KvaFutureSingle<>(null);
        }
        return futures.get(0);
    }

    /**
     * Deprecated alias of getMultiple with the same validation.
     */
    @Override
    @Deprecated
    public <T> List<KvaFuture<T>> get(List<?> keys, Class<T> entity, ConsistencyLevel level) {
        return getMultiple(keys, entity, level);
    }

    @Override
    @Deprecated
    public <T> Iterator<T> getWithIterator(List<?> keys, Class<T> entity) {
        return getWithIterator(keys, entity, setting.getReadConsistencyLevel());
    }

    /**
     * Deprecated alias of getMultipleWithIterator.
     */
    @Override
    @Deprecated
    public <T> Iterator<T> getWithIterator(List<?> keys, Class<T> entity, ConsistencyLevel level) {
        return getMultipleWithIterator(keys, entity, level);
    }

    @Override
    public <T> KvaFuture<T> getSingle(Object key, Class<T> entity) {
        return getSingle(key, entity, setting.getReadConsistencyLevel());
    }

    @Override
    public <T> List<KvaFuture<T>> getMultiple(List<?> keys, Class<T> entity) {
        return getMultiple(keys, entity, setting.getReadConsistencyLevel());
    }

    @Override
    public <T> Iterator<T> getMultipleWithIterator(List<?> keys, Class<T> entity) {
        return getMultipleWithIterator(keys, entity, setting.getReadConsistencyLevel());
    }

    /**
     * Reads one entity by key; a bundled class is served from the BundleDto table, all others go
     * through the multi-key path with a one-element list.
     */
    @Override
    public <T> KvaFuture<T> getSingle(Object key, final Class<T> entity, ConsistencyLevel level) {
        ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);

        // For a bundled class the key becomes the BundleDto key list, the BundleDto is read with a
        // recursive getSingle at the same level, and KvaFutureWrapFuture converts the bundle into
        // an instance of entity through mapBundleDtoToDto.
        if (DTOCacheUtil.getDTOCache(entity).isBundled()) {
            List<String> bundleKeys = BundleTableUtil.getBundleDtoKey(key, entity);
            KvaFuture<BundleDto> bundleFuture = getSingle(bundleKeys, BundleDto.class, level);
            return new KvaFutureWrapFuture<>(bundleFuture, bundle -> entityMapper.mapBundleDtoToDto(bundle, entity));
        }

        // Going through getMultiple shares key-type validation, statement preparation and row
        // mapping with the multi-key path.
        List<KvaFuture<T>> futures = getMultiple(Arrays.asList(key), entity, level);
        // Unlike the deprecated get, which returns a future holding null, this branch returns null
        // itself rather than a future.
        if (futures.isEmpty()) {
            return null;
        }
        return futures.get(0);
    }

    /**
     * Validates keys and class, refuses bundled classes (their single-key reads go through
     * getSingle instead) and returns one future per bound statement from getEntityList.
     */
    @Override
    public <T> List<KvaFuture<T>> getMultiple(List<?> keys, Class<T> entity, ConsistencyLevel level) {
        ArgsValidator.checkForNullOrNullElement(keys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);

        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        // checkIsATypeOfPrimaryKeyList compares each key with the DTO's key definition before any
        // statement is bound.
        QueryValidator.checkIsATypeOfPrimaryKeyList(keys, dtoCacheEntity);
        return getEntityList(keys, entity, level, dtoCacheEntity);
    }

    /**
     * Same validation as getMultiple, but the futures are handed to a CassandraFutureIterator that
     * yields dtoClass instances; this method has no empty-list branch of its own, unlike
     * getEntityList.
     */
    @Override
    public <T> Iterator<T> getMultipleWithIterator(List<?> keys, Class<T> dtoClass, ConsistencyLevel level) {
        ArgsValidator.checkForNullOrNullElement(keys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
        ArgsValidator.checkForNull(dtoClass, KvaConstants.ERR_CLASS_NULL);

        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(dtoClass);
        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        QueryValidator.checkIsATypeOfPrimaryKeyList(keys, dtoCacheEntity);

        // genGetSingle yields the select for one primary key; it is prepared once per call and
        // then bound once for each key.
        String getPrepareStatement = statementGenerator.genGetSingle(dtoClass);

        PreparedStatement preparedStatement = keyValueContext.prepare(getPrepareStatement);

        List<Statement> getStatements = statementGenerator.bindMultiplePrimaryKeysAsList(preparedStatement, dtoClass,
                keys);

        // Every bound statement is sent together through executeMultiAsync with the requested
        // level.
        List<ResultSetFuture> futures = keyValueContext.executeMultiAsync(getStatements, level);

        return new CassandraFutureIterator<>(futures, dtoClass);

    }

    /**
     * Prepares the one-key select, binds the keys into separate statements, sends them together
     * and wraps each ResultSetFuture on its own, so callers can wait on keys independently.
     * rs.one() is the driver's first row, or null when the key matched no row, and mapRowToEntity
     * decides what that becomes.
     */
    private <T> List<KvaFuture<T>> getEntityList(List<?> keys, Class<T> dtoClass, ConsistencyLevel level,
            DTOCacheEntity dtoCacheEntity) {
        // An empty key list yields an empty list and a warning without preparing anything.
        if (keys.size() == 0) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return new ArrayList<>();
        }
        String getStatement = statementGenerator.genGetSingle(dtoClass);
        PreparedStatement preparedStatement = keyValueContext.prepare(getStatement);
        List<Statement> getStatements = statementGenerator.bindMultiplePrimaryKeysAsList(preparedStatement, dtoClass,
                keys);

        List<ResultSetFuture> futures = keyValueContext.executeMultiAsync(getStatements, level);

        return futures.stream().map(resultSetFuture -> new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapRowToEntity(rs.one(), dtoClass))).collect(Collectors.toList());
    }

    @Override
    public <T> KvaFuture<Integer> getTTL(String columnName, Object key, Class<T> entity) {
        return getTTL(columnName, key, entity, setting.getReadConsistencyLevel());
    }

    /**
     * fieldName is passed as given to both genSelectTtlField and mapToTimeToLive, so the select
     * and the mapping refer to the same name.
     */
    @Override
    public <T> KvaFuture<Integer> getTTL(String fieldName, Object key, Class<T> entity, ConsistencyLevel level) {
        ArgsValidator.checkForNull(fieldName, KvaConstants.ERR_FIELD_NAME_NULL);
        ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
        ArgsValidator.checkForSupport(!DTOCacheUtil.getDTOCache(entity).isBundled(),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        // The level is set on the generated statement here and set again inside
        // executeStatementAsync; both use the same value.
        Statement statement = statementGenerator.genSelectTtlField(fieldName, key, entity)
                .setConsistencyLevel(level.getDriverLevel());

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        // mapToTimeToLive works on a list of field names; wrapping the single name and taking
        // element 0 gives the one TTL as an Integer.
        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapToTimeToLive(rs.one(), Arrays.asList(fieldName)).get(0));
    }

    /**
     * Deprecated existence checks delegate to isExistMultiple, directly or through the overloads
     * below.
     */
    @Override
    @Deprecated
    public <T> KvaFuture<Boolean> isExist(Object key, Class<T> entity) {
        return isExist(key, entity, setting.getReadConsistencyLevel());
    }

    @Override
    @Deprecated
    public <T> List<KvaFuture<Boolean>> isExist(List<?> keys, Class<T> entity) {
        return isExist(keys, entity, setting.getReadConsistencyLevel());
    }

    @Override
    @Deprecated
    public <T> KvaFuture<Boolean> isExist(Object key, Class<T> entity, ConsistencyLevel level) {
        // Unlike isExistSingle, the key isn't null-checked here; a null key becomes a null element
        // of the list and is left to the list checks in isExistMultiple.
        return isExist(Arrays.asList(key), entity, level).get(0);
    }

    @Override
    @Deprecated
    public <T> List<KvaFuture<Boolean>> isExist(List<?> keys, Class<T> entity, ConsistencyLevel level) {
        return isExistMultiple(keys, entity, level);
    }

    @Override
    public <T> KvaFuture<Boolean> isExistSingle(Object key, Class<T> entity) {
        return isExistSingle(key, entity, setting.getReadConsistencyLevel());
    }

    /**
     * Answers whether one key has a row, using the multi-key path with a one-element list.
     */
    @Override
    public <T> KvaFuture<Boolean> isExistSingle(Object key, Class<T> entity, ConsistencyLevel level) {
        ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
        // isExistMultiple returns an empty list only when keys is empty, which a one-element list
        // never is, so get(0) finds the future.
        return isExistMultiple(Arrays.asList(key), entity, level)
                .get(0);
    }

    @Override
    public <T> List<KvaFuture<Boolean>> isExistMultiple(List<?> keys, Class<T> entity) {
        return isExistMultiple(keys, entity, setting.getReadConsistencyLevel());
    }

    /**
     * One Boolean future per key, in the order produced by getIsExistResult.
     */
    @Override
    public <T> List<KvaFuture<Boolean>> isExistMultiple(List<?> keys, Class<T> entity, ConsistencyLevel level) {
        ArgsValidator.checkForNullOrNullElement(keys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);

        // The empty test comes before the DTO cache lookup, so an empty list gives an empty result
        // even for a bundled class instead of an unsupported-operation error.
        if (keys.size() == 0) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return new ArrayList<>();
        }
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        QueryValidator.checkIsATypeOfPrimaryKeyList(keys, dtoCacheEntity);

        return getIsExistResult(keys, entity, level, dtoCacheEntity);
    }

    /**
     * Checks existence by selecting only the first converted key column for each key, so each
     * reply holds one small value per row; each key gets its own bound statement and future, and
     * mapToIsExist receives rs.one(), which is null when no row matched. subList(0, 1) needs at
     * least one key field name, otherwise it throws IndexOutOfBoundsException.
     */
    private <T> List<KvaFuture<Boolean>> getIsExistResult(List<?> keys, Class<T> entity, ConsistencyLevel level,
            DTOCacheEntity dtoCacheEntity) {
        DTOKeyColumn dtoKeyColumn = dtoCacheEntity.getDtoKeyColumn();
        PreparedStatement prStatement = keyValueContext.prepare(statementGenerator
                .genSelectColumnsStatement(entity, dtoKeyColumn.getConvertedKeyFieldNames(dtoCacheEntity).subList(0, 1))
                .toString());

        List<Statement> statements = statementGenerator.bindMultiplePrimaryKeysAsList(prStatement, entity, keys);

        List<ResultSetFuture> resultSetFutures = keyValueContext.executeMultiAsync(statements, level);

        return resultSetFutures.stream()
                .map(resultSetFuture -> new KvaFutureSingle<>(resultSetFuture,
                        rs -> entityMapper.mapToIsExist(rs.one())))
                .collect(Collectors.toList());
    }

    @Override
    public KvaFuture<Boolean> deleteAtomicByOperations(List<Delete> deleteOperations) {
        return deleteAtomicByOperations(deleteOperations, setting.getWriteConsistencyLevel());
    }

    /**
     * Always atomic: the private delete is called with isAtomic true.
     */
    @Override
    public KvaFuture<Boolean> deleteAtomicByOperations(List<Delete> deleteOperations, ConsistencyLevel level) {
        return delete(deleteOperations, level, true);
    }

    /**
     * Validates the operation list, refuses bundled targets, turns isAtomic into a batch type and
     * sends all deletes as the one statement from genDriverDeleteFromMultipleKvaDeletes; the first
     * reply row decides the Boolean.
     */
    private KvaFuture<Boolean> delete(List<Delete> kvaDeletes, ConsistencyLevel level, boolean isAtomic) {
        ArgsValidator.checkForNullOrNullElement(kvaDeletes, KvaConstants.ERR_OPERATION_LIST_NULL_EMPTY);
        ArgsValidator.checkForSupport(!containsBundledOperation(kvaDeletes),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        if (kvaDeletes.isEmpty()) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return new KvaFutureSingle<>(false);
        }

        // LOGGED batches go through Cassandra's batch log so that either all deletes are
        // eventually applied or none are; UNLOGGED gives no such guarantee across partitions.
        BatchStatement.Type batchType = isAtomic ? BatchStatement.Type.LOGGED : BatchStatement.Type.UNLOGGED;

        Statement statement = statementGenerator.genDriverDeleteFromMultipleKvaDeletes(kvaDeletes, batchType);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapToOperationResult(rs.one()));
    }

    @Override
    public KvaFuture<Boolean> delete(Object entity) {
        return delete(entity, setting.getWriteConsistencyLevel());
    }

    /**
     * A single entity is wrapped and takes delete(List, level), which means a non-atomic
     * deleteListEntities.
     */
    @Override
    public KvaFuture<Boolean> delete(Object entity, ConsistencyLevel level) {
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_ENTITY_NULL);
        return delete(Arrays.asList(entity), level);
    }

    @Override
    public <T> KvaFuture<Boolean> delete(List<T> entityList) {
        return delete(entityList, setting.getWriteConsistencyLevel());
    }

    @Override
    public <T> KvaFuture<Boolean> delete(List<T> entityList, ConsistencyLevel level) {
        return deleteListEntities(entityList, false, level);
    }

    /**
     * Atomic deletes of DTO instances; for a bundled class this is refused inside
     * deleteListEntities.
     */
    @Override
    public <T> KvaFuture<Boolean> deleteAtomic(List<T> entityList) {
        return deleteAtomic(entityList, setting.getWriteConsistencyLevel());
    }

    @Override
    public <T> KvaFuture<Boolean> deleteAtomic(List<T> entityList, ConsistencyLevel level) {
        return deleteListEntities(entityList, true, level);
    }

    /**
     * Shared body of delete and deleteAtomic for DTO instances: a bundled class becomes one
     * BundleDto delete, any other class gets its delete-by-key statement prepared once and bound
     * for the DTOs inside one batch.
     */
    private <T> KvaFuture<Boolean> deleteListEntities(List<T> entityList, boolean isAtomic, ConsistencyLevel level) {
        ArgsValidator.checkForNullOrNullElement(entityList, KvaConstants.ERR_ENTITY_LIST_NULL_EMPTY);
        QueryValidator.checkIsEntityList(entityList);
        if (entityList.isEmpty()) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return new KvaFutureSingle<>(false);
        }

        Class<?> clazz = getClassOfEntity(entityList);
        if (clazz != null && DTOCacheUtil.getDTOCache(clazz).isBundled()) {
            // Bundled classes can only be deleted non-atomically; an atomic request fails here,
            // before the bundle is built.
            ArgsValidator.checkForSupport(!isAtomic, KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
            // The whole list is packed by buildBundleDto and passed back through delete with the
            // same level.
            return delete(BundleTableUtil.buildBundleDto(entityList, clazz), level);
        }

        // The delete statement is built for the first element's class and prepared from its CQL
        // text; extractAndBindKeysFromMultipleDtosAsBatch then takes the key values from the DTOs
        // and binds them into a batch of batchType.
        com.datastax.driver.core.querybuilder.Delete delete = statementGenerator.genDeleteByKey(clazz);
        PreparedStatement preparedStatement = keyValueContext.prepare(delete.toString());

        BatchStatement.Type batchType = isAtomic ? BatchStatement.Type.LOGGED : BatchStatement.Type.UNLOGGED;

        Statement batchStatement = statementGenerator.extractAndBindKeysFromMultipleDtosAsBatch(preparedStatement,
                entityList, batchType);
        ResultSetFuture resultSetFuture = executeStatementAsync(batchStatement, level);

        // Completion maps to true whatever the reply contains.
        return new KvaFutureSingle<>(resultSetFuture, rs -> true);
    }

    @Override
    @Deprecated
    public <T> KvaFuture<?> deleteByKey(Object key, Class<T> entity) {
        return deleteByKey(key, entity, setting.getWriteConsistencyLevel());
    }

    /**
     * The key is null-checked before being wrapped, then handled as a non-atomic multiple delete.
     */
    @Override
    @Deprecated
    public <T> KvaFuture<?> deleteByKey(Object key, Class<T> entity, ConsistencyLevel level) {
        ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
        return deleteByKey(Arrays.asList(key), entity, level);
    }

    @Override
    @Deprecated
    public <T> KvaFuture<?> deleteByKey(List<?> keys, Class<T> entity) {
        return deleteByKey(keys, entity, setting.getWriteConsistencyLevel());
    }

    /**
     * Deprecated aliases: the non-atomic forms end in deleteByKeyMultiple, the atomic ones in
     * deleteByKeyAtomicMultiple.
     */
    @Override
    @Deprecated
    public <T> KvaFuture<?> deleteByKey(List<?> keys, Class<T> entity, ConsistencyLevel level) {
        return deleteByKeyMultiple(keys, entity, level);
    }

    @Override
    @Deprecated
    public <T> KvaFuture<?> deleteByKeyAtomic(List<?> keys, Class<T> entity) {
        return deleteByKeyAtomic(keys, entity, setting.getWriteConsistencyLevel());
    }

    @Override
    @Deprecated
    public <T> KvaFuture<?> deleteByKeyAtomic(List<?> keys, Class<T> entity, ConsistencyLevel level) {
        return deleteByKeyAtomicMultiple(keys, entity, level);
    }

    @Override
    public <T> KvaFuture<?> deleteByKeySingle(Object key, Class<T> entity) {
        return deleteByKeySingle(key, entity, setting.getWriteConsistencyLevel());
    }

    /**
     * Even a single key is sent through deleteByKeyMultiple, as a batch with the UNLOGGED type.
     */
    @Override
    public <T> KvaFuture<?> deleteByKeySingle(Object key, Class<T> entity, ConsistencyLevel level) {
        ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
        return deleteByKeyMultiple(Arrays.asList(key), entity, level);
    }

    @Override
    public <T> KvaFuture<?> deleteByKeyMultiple(List<?> keys, Class<T> entity) {
        return deleteByKeyMultiple(keys, entity, setting.getWriteConsistencyLevel());
    }

    /**
     * Non-atomic: the key deletes go into an UNLOGGED batch.
     */
    @Override
    public <T> KvaFuture<?> deleteByKeyMultiple(List<?> keys, Class<T> entity, ConsistencyLevel level) {
        return deleteListEntitiesByKeysGeneral(keys, entity, false, false, level);
    }

    @Override
    public <T> KvaFuture<?> deleteByKeyAtomicMultiple(List<?> keys, Class<T> entity) {
        return deleteByKeyAtomicMultiple(keys, entity, setting.getWriteConsistencyLevel());
    }

    /**
     * Atomic: all key deletes go into one LOGGED batch.
     */
    @Override
    public <T> KvaFuture<?> deleteByKeyAtomicMultiple(List<?> keys, Class<T> entity, ConsistencyLevel level) {
        return deleteListEntitiesByKeysGeneral(keys, entity, true, false, level);
    }

    /**
     * Shared delete-by-key body: it prepares the key delete for dtoClass, binds all keys into a
     * batch of the chosen type and sends it once; completion maps to true. There is no empty-list
     * branch here, so an empty key list is left to the validator and the generator.
     */
    private <T> KvaFuture<Boolean> deleteListEntitiesByKeysGeneral(List<?> keys, Class<T> dtoClass, boolean isAtomic,
            boolean isCounter, ConsistencyLevel level) {
        ArgsValidator.checkForNullOrNullElement(keys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
        ArgsValidator.checkForNull(dtoClass, KvaConstants.ERR_CLASS_NULL);
        ArgsValidator.checkForSupport(!DTOCacheUtil.getDTOCache(dtoClass).isBundled(),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        com.datastax.driver.core.querybuilder.Delete delete = statementGenerator.genDeleteByKey(dtoClass);

        PreparedStatement preparedStatement = keyValueContext.prepare(delete.toString());

        BatchStatement.Type batchType = isAtomic ? BatchStatement.Type.LOGGED : BatchStatement.Type.UNLOGGED;

        Statement batchStatement = statementGenerator.bindMultiplePrimaryKeysAsBatch(preparedStatement, keys, dtoClass,
                batchType);
        ResultSetFuture resultSetFuture = executeStatementAsync(batchStatement, level);

        return new KvaFutureSingle<>(resultSetFuture, rs -> true);
    }

    @Override
    public <K, T> KvaFuture<List<K>> searchKeys(SearchConditions conditions, Class<T> entity, int searchSize) {
        return searchKeys(conditions, entity, searchSize, setting.getReadConsistencyLevel());
    }

    /**
     * Returns the primary keys, not the entities, of rows matching the conditions; only
     * composite-key DTOs are accepted.
     */
    @Override
    public <K, T> KvaFuture<List<K>> searchKeys(SearchConditions conditions, Class<T> entity, int searchSize,
            ConsistencyLevel level) {
        ArgsValidator.checkForNull(conditions, KvaConstants.ERR_CONDITIONS_NULL);
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        // Nulls and bundling are checked before the conditions, and all of them before the size
        // test, so a non-positive searchSize still validates the arguments.
        QueryValidator.checkSearchConditions(conditions);

        // A non-positive searchSize gives a completed empty list without a query.
        if (searchSize <= 0) {
            return new KvaFutureSingle<>(new ArrayList<>());
        }
        // A single-column key fails with IllegalArgumentException after validation but before any
        // statement is generated.
        if (!dtoCacheEntity.getDtoKeyColumn().isCompositeKey()) {
            throw new IllegalArgumentException("The type of key for this DTO is not composite key.");
        }

        Statement statement = statementGenerator.genSearchKeys(conditions, entity, searchSize,
                KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        // The unchecked cast accepts whatever K the caller declares; a mismatched K only surfaces
        // as a ClassCastException when an element is used.
        return new KvaFutureSingle<>(resultSetFuture,
                rs -> (List<K>) entityMapper.mapRowsToKeysList(rs.iterator(), entity));
    }

    @Override
    public <T> KvaFuture<List<List<T>>> getDistinctPartitionKeys(Class<?> entity, int searchSize) {
        return getDistinctPartitionKeys(entity, searchSize, setting.getReadConsistencyLevel());
    }

    /**
     * Lists the distinct partition-key value tuples of the DTO's table, up to searchSize.
     */
    @Override
    public <T> KvaFuture<List<List<T>>> getDistinctPartitionKeys(Class<?> entity, int searchSize,
            ConsistencyLevel level) {
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        // A non-positive searchSize gives a completed empty list without a query.
        if (searchSize <= 0) {
            return new KvaFutureSingle<>(new ArrayList<>());
        }

        Select select = statementGenerator.genSelectDistinctPartitionKeys(entity, searchSize);

        ResultSetFuture resultSetFuture = executeStatementAsync(select, level);

        // The key column definition is read before the future is built so the mapping function
        // captures it together with dtoCacheEntity.
        DTOKeyColumn dtoKeyColumn = dtoCacheEntity.getDtoKeyColumn();

        // Each row becomes a list with one value per partition-key column from
        // getPartitionerKeyColumns; for a partition key of columns (a, b) and rows (1, x) and (2,
        // y) the result is [[1, x], [2, y]]. The cast to List<T> is unchecked.
        KvaFuture<List<List<T>>> future = new KvaFutureSingle<>(resultSetFuture, rs -> {
            List<List<T>> listOfDistinctPk = new ArrayList<>();
            Iterator<List<Object>> itr = entityMapper.mapToKeyValuesIterator(rs.iterator(),
                    dtoKeyColumn.getPartitionerKeyColumns(), dtoCacheEntity);
            itr.forEachRemaining(pks -> listOfDistinctPk.add((List<T>) pks));
            return listOfDistinctPk;
        });

        return future;
    }

    @Override
    public <T> KvaFuture<Long> countSearchResult(SearchConditions conditions, Class<T> clazz, int countLimit) {
        return countSearchResult(conditions, clazz, countLimit, setting.getReadConsistencyLevel());
    }

    /**
     * Counts the rows matched by the conditions; countLimit goes straight to genCountSearchResult,
     * with no early return for a non-positive value.
     */
    @Override
    public <T> KvaFuture<Long> countSearchResult(SearchConditions conditions, Class<T> clazz, int countLimit,
            ConsistencyLevel level) {
        ArgsValidator.checkForNull(conditions, KvaConstants.ERR_CONDITIONS_NULL);
        ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
        ArgsValidator.checkForSupport(!DTOCacheUtil.getDTOCache(clazz).isBundled(),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        Statement statement = statementGenerator.genCountSearchResult(conditions, clazz, countLimit);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        // The first reply row is mapped to the count as a Long.
        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapToCountSearchResult(rs.one()));
    }

    /**
     * Reads all rows of a bundled class by searching the BundleDto table for records whose
     * BundleTableUtil.PK_COL_NAME column equals the class's table name, then converts each bundle
     * back into entity. The inner search uses the default read level and the default size cap, so
     * at most CASSANDRA_DEFAULT_SEARCH_SIZE bundles are read.
     */
    protected <T> KvaFuture<List<T>> searchAllBundle(Class<T> entity) {

        String cfName = getTableName(entity);

        SearchCondition condition = SearchCondition.eq(BundleTableUtil.PK_COL_NAME, cfName);
        KvaFuture<List<BundleDto>> bundlesFuture = search(new SearchConditions(condition), BundleDto.class);

        return new KvaFutureWrapFuture<>(bundlesFuture,
                bundles -> bundles.stream().map(bundle -> entityMapper.mapBundleDtoToDto(bundle, entity))
                        .collect(Collectors.toList()));
    }

    @Override
    public <T> KvaFuture<List<T>> searchAll(Class<T> entity) {
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        // Bundled classes take the BundleDto search above instead of a full-table select.
        if (dtoCacheEntity.isBundled()) {
            return searchAllBundle(entity);
        }

        // genSearchAll selects every converted column name of the DTO; this method has no level
        // overload, so the read level from setting always applies.
        Statement statement = statementGenerator.genSearchAll(dtoCacheEntity.getAllConvertedColumnNames(), entity,
                KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);
        ResultSetFuture resultSetFuture = executeStatementAsync(statement, setting.getReadConsistencyLevel());

        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapRowsToEntityList(rs.iterator(), entity));
    }

    @Override
    public <T> KvaFuture<Iterator<T>> searchAllWithIterator(Class<T> entity) {
        return searchAllWithIterator(entity, setting.getReadConsistencyLevel());
    }

    /**
     * Unlike searchAll, a bundled class is refused here; the rows are handed over as an iterator
     * built by mapRowsToEntityItr instead of a filled list.
     */
    @Override
    public <T> KvaFuture<Iterator<T>> searchAllWithIterator(Class<T> entity, ConsistencyLevel level) {
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        Statement statement = statementGenerator.genSearchAll(dtoCacheEntity.getAllConvertedColumnNames(), entity,
                KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);
        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapRowsToEntityItr(rs.iterator(), entity));
    }

    @Override
    public <T> KvaFuture<?> increaseSingleCounter(Object rowkey, long value, Class<T> clazz) {
        return increaseSingleCounter(rowkey, value, clazz, setting.getWriteConsistencyLevel());
    }

    @Override
    public <T> KvaFuture<?> increaseSingleCounters(Map<?, Long> counters, Class<T> clazz) {
        return increaseSingleCounters(counters, clazz, setting.getWriteConsistencyLevel());
    }

    /**
     * Sends the whole key-to-amount map as one batch of counter updates from
     * genUpdateSingleCountersAsBatch; only counters and clazz are used, and completion maps to
     * true.
     */
    private <T> KvaFuture<Boolean> increaseSingleCounter(Map<?, Long> counters, Class<T> clazz, boolean isAtomic,
            ConsistencyLevel level, DTOCacheEntity dtoCacheEntity) {
        Statement statement = statementGenerator.genUpdateSingleCountersAsBatch(counters, clazz);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        return new KvaFutureSingle<>(resultSetFuture, rs -> true);
    }

    @Override
    public <T> KvaFuture<Long> getSingleCounterValue(Object key, Class<T> clazz) {
        return getSingleCounterValue(key, clazz, setting.getReadConsistencyLevel());
    }

    @Override
    public <T> List<KvaFuture<Long>> getSingleCounterValues(List<?> keys, Class<T> clazz) {
        return getSingleCounterValues(keys, clazz, setting.getReadConsistencyLevel());
    }

    /**
     * Wraps each counter read future so that mapToSingleCounter turns its first row into a Long;
     * the list has one entry per future from getCounterValuesFutures.
     */
    private <T> List<KvaFuture<Long>> getSingleCounterValues(List<?> keys, Class<T> clazz, ConsistencyLevel level,
            DTOCacheEntity dtoCacheEntity) {
        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        List<ResultSetFuture> resultSetFutures = getCounterValuesFutures(keys, clazz, level, dtoCacheEntity);
        return resultSetFutures.stream()
                .map(x -> new KvaFutureSingle<>(x, rs -> entityMapper.mapToSingleCounter(rs.one())))
                .collect(Collectors.toList());
    }

    @Override
    public <T> KvaFuture<Long> sumUpSingleCounterValue(List<?> rowkeys, Class<T> clazz) {
        return sumUpSingleCounterValue(rowkeys, clazz, setting.getReadConsistencyLevel());
    }

    @Override
    public <T> KvaFuture<?> deleteCounters(List<?> rowkeys, Class<T> clazz) {
        return deleteCounters(rowkeys, clazz, setting.getWriteConsistencyLevel());
    }

    /**
     * Clears single counters by reading them and writing back reversed amounts: every read is
     * awaited with getUninterruptibly, so this call blocks until all reads finish, and only then
     * are the reverse amounts built by CounterUtil and sent through the batch update.
     */
    private <T> KvaFuture<?> deleteSingleCountersByCompositeKey(List<?> rowkeys, boolean isAtomic, Class<T> clazz,
            ConsistencyLevel level, DTOCacheEntity dtoCacheEntity) {
        List<KvaFuture<Long>> futures = getSingleCounterValues(rowkeys, clazz, level, dtoCacheEntity);
        List<Long> counters = new ArrayList<>();
        for (KvaFuture<Long> future : futures) {
            counters.add(future.getUninterruptibly());
        }
        Map<Object, Long> decreaseCounters = CounterUtil.reverseSingleCounterValues(rowkeys, counters, dtoCacheEntity);
        return increaseSingleCounter(decreaseCounters, clazz, isAtomic, level, dtoCacheEntity);
    }

    /**
     * For full counter DTOs the rows are loaded with the deprecated get and each future is awaited
     * in turn; reverseCounterValues is applied to the loaded objects and the same list is passed
     * to increaseCounters with autofilter on. Like the single-counter path, this blocks until
     * every read is done.
     */
    private <T> KvaFuture<?> deleteCountersByCompositeKey(List<?> rowkeys, boolean isAtomic, Class<T> clazz,
            ConsistencyLevel level, DTOCacheEntity dtoCacheEntity) {
        List<KvaFuture<T>> futures = get(rowkeys, clazz, level);
        List<T> counters = new ArrayList<>();
        for (KvaFuture<T> future : futures) {
            counters.add(future.getUninterruptibly());
        }
        CounterUtil.reverseCounterValues(counters, dtoCacheEntity);
        return increaseCounters(counters, true, level);
    }

    @Override
    public <T> KvaFuture<Long> sumUpSingleCounterValue(SearchConditions conditions, Class<T> clazz) {
        return sumUpSingleCounterValue(conditions, clazz, setting.getReadConsistencyLevel());
    }

    /**
     * Wraps the one key and amount in a HashMap so the single case reuses the map path's
     * validation and batch.
     */
    @Override
    public <T> KvaFuture<?> increaseSingleCounter(Object rowkey, long value, Class<T> clazz, ConsistencyLevel level) {
        Map<Object, Long> counter = new HashMap<>();
        counter.put(rowkey, value);
        return increaseSingleCounters(counter, clazz, level);
    }

    @Override
    public <T> KvaFuture<?> increaseSingleCounters(Map<?, Long> counters, Class<T> clazz, ConsistencyLevel level) {

        // A null map is refused; once the bundled check passes, an empty map short-circuits to a
        // completed true future, whereas the empty-list branches of the insert, delete and update
        // paths return false.
        ArgsValidator.checkForNull(counters, KvaConstants.ERR_MAP_NULL);
        ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        if (counters.size() == 0) {
            return new KvaFutureSingle<>(true);
        }
        // The map's keys are checked against the DTO's primary-key definition before the batch is
        // built.
        QueryValidator.checkIsATypeOfPrimaryKeyList(counters.keySet(), dtoCacheEntity);
        return increaseSingleCounter(counters, clazz, false, level, dtoCacheEntity);
    }

    @Override
    public <T> KvaFuture<?> increaseCounter(T entity) {
        return increaseCounter(entity, true, setting.getWriteConsistencyLevel());
    }

    @Override
    public <T> KvaFuture<?> increaseCounter(T entity, boolean autofilter) {
        return increaseCounter(entity, autofilter, setting.getWriteConsistencyLevel());
    }

    /**
     * A List passed as entity is routed to increaseCounters through a raw cast, so a list is
     * accepted by either method.
     */
    @Override
    public <T> KvaFuture<Boolean> increaseCounter(T entity, boolean autofilter, ConsistencyLevel level) {
        if (entity instanceof List) {
            return increaseCounters((List) entity, autofilter, level);
        }

        // autofilter is handed to genUpdateCounter; when it returns null nothing is sent and a
        // completed true future is returned.
        Update update = statementGenerator.genUpdateCounter(entity, autofilter);

        if (update != null) {
            ResultSetFuture resultSetFuture = executeStatementAsync(update, level);

            return new KvaFutureSingle<>(resultSetFuture, rs -> true);
        } else {
            return new KvaFutureSingle<>(true);
        }
    }

    @Override
    public <T> KvaFuture<?> increaseCounters(List<T> entities) {
        return increaseCounters(entities, true, setting.getWriteConsistencyLevel());
    }

    @Override
    public <T> KvaFuture<?> increaseCounters(List<T> entities, boolean autofilter) {
        return increaseCounters(entities, autofilter, setting.getWriteConsistencyLevel());
    }

    /**
     * A one-element list is sent as a single counter update instead of a batch of one; larger
     * lists go into one batch from genUpdateCountersAsBatch.
     */
    @Override
    public <T> KvaFuture<Boolean> increaseCounters(List<T> entities, boolean autofilter, ConsistencyLevel level) {

        if (entities.size() == 1) {
            return increaseCounter(entities.get(0), autofilter, level);
        }

        Statement statement = statementGenerator.genUpdateCountersAsBatch(entities, autofilter);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        return new KvaFutureSingle<>(resultSetFuture, rs -> true);
    }

    @Override
    public <T> KvaFuture<Long> getSingleCounterValue(Object key, Class<T> clazz, ConsistencyLevel level) {
        // The key goes into a mutable one-element list; the list form returns an empty list only
        // for no keys, so get(0) finds the single future.
        List<Object> keys = new ArrayList<>();
        keys.add(key);

        return getSingleCounterValues(keys, clazz, level).get(0);
    }

    @Override
    public <T> List<KvaFuture<Long>> getSingleCounterValues(List<?> keys, Class<T> clazz, ConsistencyLevel level) {
        // Key types are checked before the empty branch; the bundled check happens afterwards,
        // inside the private overload.
        ArgsValidator.checkForNullOrNullElement(keys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
        ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
        QueryValidator.checkIsATypeOfPrimaryKeyList(keys, dtoCacheEntity);
        if (keys.size() == 0) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return new ArrayList<>();
        }
        return getSingleCounterValues(keys, clazz, level, dtoCacheEntity);
    }

    @Override
    public <T> KvaFuture<Long> sumUpSingleCounterValue(List<?> rowkeys, Class<T> clazz, ConsistencyLevel level) {
        // Adds the single-counter values of the given keys into one Long.
        ArgsValidator.checkForNullOrNullElement(rowkeys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
        ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        List<ResultSetFuture> resultSetFutures = getCounterValuesFutures(rowkeys, clazz, level, dtoCacheEntity);

        // KvaFutureMultiple receives every counter future and sums the first row of each through
        // mapToSingleCounter; keys holding 4, 0 and 7 give 11. Applied to an empty list, the
        // LongStream sum is 0.
        return new KvaFutureMultiple<>(resultSetFutures, rss -> rss.stream().map(ResultSet::one)
                .mapToLong(row -> entityMapper.mapToSingleCounter(row)).sum());
    }

    /**
     * Shared by the counter readers: it repeats the null and bundled checks, returns an empty list
     * with a warning when there are no keys, and otherwise sends the generated selects together
     * through executeMultiAsync.
     */
    private <T> List<ResultSetFuture> getCounterValuesFutures(List<?> keys, Class<T> clazz, ConsistencyLevel level,
            DTOCacheEntity dtoCacheEntity) {
        ArgsValidator.checkForNullOrNullElement(keys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
        ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
        if (keys.isEmpty()) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return new ArrayList<>();
        }
        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        // The identity map re-collects the generated statements as List<Statement>, the element
        // type executeMultiAsync takes, since Java generics don't treat a list of a subtype as a
        // list of Statement.
        List<Statement> statements = statementGenerator.genSelectSingleCounters(keys, clazz).stream().map(u -> u)
                .collect(Collectors.toList());

        return keyValueContext.executeMultiAsync(statements, level);
    }

    @Override
    public <T> KvaFuture<Long> getFieldWriteTime(String fieldName, T entity) {
        return getFieldWriteTime(fieldName, entity, setting.getReadConsistencyLevel());
    }

    /**
     * Returns the write time of one non-key column of the row that entity's key identifies.
     */
    @Override
    public <T> KvaFuture<Long> getFieldWriteTime(String fieldName, T entity, ConsistencyLevel level) {
        ArgsValidator.checkForNull(fieldName, KvaConstants.ERR_FIELD_NAME_NULL);
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_ENTITY_NULL);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity.getClass());

        // Key columns and names the DTO doesn't have yield a completed -1 without a query; this
        // test precedes the bundled check, so such a name on a bundled class also returns -1.
        if (dtoCacheEntity.isKeyColumn(fieldName) || !dtoCacheEntity.getAllColumnNames().contains(fieldName)) {
            return new KvaFutureSingle<>(-1l);
        }

        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        // The write-time select is built for the cache entry's DTO class and prepared on each
        // call; extractAndBindKeyFromSingleDto takes the key values from entity itself.
        PreparedStatement prStatement = keyValueContext
                .prepare(statementGenerator.genSelectFieldWriteTime(dtoCacheEntity.getDtoClass(), fieldName).toString());
        Statement statement = statementGenerator.extractAndBindKeyFromSingleDto(prStatement, entity);
        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        // mapToWriteTime works over a list of field names; element 0 is this field's write time.
        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapToWriteTime(rs.one(), Arrays.asList(fieldName)).get(0));
    }

    @Override
    public <T> KvaFuture<Long> getFieldWriteTimeByKey(String fieldName, Object key, Class<T> clazz) {
        return getFieldWriteTimeByKey(fieldName, key, clazz, setting.getReadConsistencyLevel());
    }

    /**
     * Same as getFieldWriteTime, but the key is given directly and bound with
     * bindSinglePrimaryKey.
     */
    @Override
    public <T> KvaFuture<Long> getFieldWriteTimeByKey(String fieldName, Object key, Class<T> clazz,
            ConsistencyLevel level) {
        ArgsValidator.checkForNull(fieldName, KvaConstants.ERR_FIELD_NAME_NULL);
        ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
        ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
        return getFieldWriteTimeByKeys(fieldName, dtoCacheEntity, key, level);
    }

    private KvaFuture<Long> getFieldWriteTimeByKeys(String fieldName, DTOCacheEntity dtoCacheEntity, Object key,
            ConsistencyLevel level) {
        // The null test on fieldName repeats the public caller's check; the same -1 rule for key
        // columns and unknown names applies.
        if ((fieldName == null) || dtoCacheEntity.isKeyColumn(fieldName)
                || !dtoCacheEntity.getAllColumnNames().contains(fieldName)) {
            return new KvaFutureSingle<>(-1l);
        }

        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        PreparedStatement prStatement = keyValueContext.prepare(statementGenerator
                .genSelectFieldWriteTime(dtoCacheEntity.getDtoClass(), fieldName).toString());
        Statement statement = statementGenerator.bindSinglePrimaryKey(prStatement, dtoCacheEntity.getDtoClass(), key);
        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapToWriteTime(rs.one(), Arrays.asList(fieldName)).get(0));
    }

    /**
     * Counters are reset by adding back the reverse of their current values, chosen by counter
     * kind; both branches pass isAtomic false.
     */
    @Override
    public <T> KvaFuture<?> deleteCounters(List<?> rowkeys, Class<T> clazz, ConsistencyLevel level) {
        ArgsValidator.checkForNullOrNullElement(rowkeys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
        ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);

        // If an empty list gets past the checks above, it returns a completed false future with a
        // warning before the DTO cache is consulted.
        if (rowkeys.isEmpty()) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return new KvaFutureSingle<>(false);
        }
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        QueryValidator.checkIsATypeOfPrimaryKeyList(rowkeys, dtoCacheEntity);

        if (dtoCacheEntity.isSingleCounter()) {
            return deleteSingleCountersByCompositeKey(rowkeys, false, clazz, level, dtoCacheEntity);
        } else {
            return deleteCountersByCompositeKey(rowkeys, false, clazz, level, dtoCacheEntity);
        }
    }

    /**
     * Sums the single counters of every row the conditions match, instead of a fixed key list.
     */
    @Override
    public <T> KvaFuture<Long> sumUpSingleCounterValue(SearchConditions conditions, Class<T> clazz,
            ConsistencyLevel level) {

        ArgsValidator.checkForNull(conditions, KvaConstants.ERR_CONDITIONS_NULL);
        ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
        ArgsValidator.checkForSupport(!DTOCacheUtil.getDTOCache(clazz).isBundled(),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        Statement statement = statementGenerator.genSearchSingleCounters(conditions, clazz);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        // mapToSumOfSingleCounters walks every returned row through rs.iterator() and reduces them
        // to one Long.
        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapToSumOfSingleCounters(rs.iterator()));
    }

    /**
     * Conditional insert built by genInsertIfNotExists, always at the write level from setting;
     * for a conditional write Cassandra's reply row carries the [applied] flag, and
     * mapToOperationResult receives that first row.
     */
    @Override
    public <T> KvaFuture<Boolean> insertWithCheck(T dto) {
        ArgsValidator.checkForNull(dto, KvaConstants.ERR_ENTITY_NULL);
        ArgsValidator.checkForSupport(!DTOCacheUtil.getDTOCache(dto.getClass()).isBundled(),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        com.datastax.driver.core.querybuilder.Insert insert = statementGenerator.genInsertIfNotExists(dto);

        ResultSetFuture resultSetFuture = executeStatementAsync(insert, setting.getWriteConsistencyLevel());

        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapToOperationResult(rs.one()));
    }

    @Override
    public <T> KvaFuture<Boolean> updateWithCheck(T entity, String checkFieldName, Object checkValue) {
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_ENTITY_NULL);
        ArgsValidator.checkForSupport(!DTOCacheUtil.getDTOCache(entity.getClass()).isBundled(),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        // The update is always sent; only how the reply is read depends on checkFieldName.
        Update update = statementGenerator.genUpdateWithCheckBoundStatement(entity, checkFieldName, checkValue);

        ResultSetFuture resultSetFuture = executeStatementAsync(update, setting.getWriteConsistencyLevel());

        // With no check field (null or empty) the reply is ignored and completion maps to true;
        // otherwise the first row decides the result.
        if ((checkFieldName == null) || checkFieldName.isEmpty()) {
            return new KvaFutureSingle<>(resultSetFuture, rs -> true);
        }
        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapToOperationResult(rs.one()));
    }

    @Override
    public <T> KvaFuture<Boolean> deleteIfExist(T entity) {
        // Key values are read from the DTO with getValuesArray and later bound positionally, so
        // their order must match the placeholders of genDeleteByKeyIfExists.
        ArgsValidator.checkForNull(entity);

        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity.getClass());
        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        DTOKeyColumn keyColumn = dtoCacheEntity.getDtoKeyColumn();

        return deleteIfExist(keyColumn.getValuesArray(entity), dtoCacheEntity);

    }

    @Override
    public <T> KvaFuture<Boolean> deleteByKeyIfExist(Object key, Class<T> clazz) {
        ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
        ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);

        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
        // getAllKeyFieldValuesByKey expands the caller's key object into the values of every key
        // field; they are bound positionally below, so their order must match the prepared delete.
        List<?> keyValues = dtoCacheEntity.getDtoKeyColumn().getAllKeyFieldValuesByKey(key);

        return deleteIfExist(keyValues.toArray(), dtoCacheEntity);
    }

    /**
     * Prepares the conditional delete for the cached DTO class, binds keyValues positionally,
     * sends it at the write level from setting and maps the first reply row to the Boolean.
     */
    private <T> KvaFuture<Boolean> deleteIfExist(Object[] keyValues, DTOCacheEntity cacheEntity) {
        ArgsValidator.checkForSupport(!cacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        com.datastax.driver.core.querybuilder.Delete delete = statementGenerator
                .genDeleteByKeyIfExists(cacheEntity.getDtoClass());

        PreparedStatement preparedStatement = keyValueContext.prepare(delete.toString());
        BoundStatement boundStatement = preparedStatement.bind(keyValues);

        ResultSetFuture resultSetFuture = executeStatementAsync(boundStatement, setting.getWriteConsistencyLevel());

        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapToOperationResult(rs.one()));
    }

    @Override
    @Deprecated
    public KvaFuture<?> updateAtomic(List<com.soltafen.company.dto.operation.Update> updateOperations) {
        return updateAtomic(updateOperations, setting.getWriteConsistencyLevel());
    }

    /**
     * Deprecated; identical to updateAtomicByOperations, a LOGGED batch.
     */
    @Override
    @Deprecated
    public KvaFuture<?> updateAtomic(List<com.soltafen.company.dto.operation.Update> updateOperations,
            ConsistencyLevel level) {
        return update(updateOperations, level, true);
    }

    /**
     * Shared by updateAtomic and updateAtomicByOperations (isAtomic true) and updateByOperation
     * (false): it validates, maps the flag to a batch type and sends all updates as the one
     * statement from genDriverUpdateFromMultipleKvaUpdates; the first reply row gives the result.
     */
    private KvaFuture<Boolean> update(List<com.soltafen.company.dto.operation.Update> updateOperations,
            ConsistencyLevel level, boolean isAtomic) {
        ArgsValidator.checkForNullOrNullElement(updateOperations, KvaConstants.ERR_OPERATION_LIST_NULL_EMPTY);
        ArgsValidator.checkForSupport(!containsBundledOperation(updateOperations),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        if (updateOperations.isEmpty()) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return new KvaFutureSingle<>(false);
        }

        BatchStatement.Type batchType = getBatchType(isAtomic);
        Statement statement = statementGenerator.genDriverUpdateFromMultipleKvaUpdates(updateOperations, batchType);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapToOperationResult(rs.one()));
    }

    @Override
    public KvaFuture<Boolean> createTable(Class<?> clazz) {
        // A bundled class redirects to creating the BundleDto table, so every bundled class shares
        // that one table.
        if (DTOCacheUtil.getDTOCache(clazz).isBundled()) {
            return createTable(BundleDto.class);
        }
        String cqlStatement = statementGenerator.genCreateTable(clazz);
        // The CQL text goes out as a SimpleStatement straight through keyValueContext, so no
        // consistency level from setting is applied.
        ResultSetFuture resultSetFuture = keyValueContext.executeAsync(new SimpleStatement(cqlStatement));

        return new KvaFutureSingle<>(resultSetFuture, rs -> true);
    }

    @Override
    public KvaFuture<Boolean> insertByOperation(Insert insertOperation) {
        return insertByOperation(insertOperation, setting.getWriteConsistencyLevel());
    }

    /**
     * One Insert operation, sent as the statement from genDriverInsertFromSingleKvaInsert; the
     * bundled check wraps it in a one-element list to reuse containsBundledOperation.
     */
    @Override
    public KvaFuture<Boolean> insertByOperation(Insert kvaInsert, ConsistencyLevel level) {
        ArgsValidator.checkForNull(kvaInsert, KvaConstants.ERR_OPERATION_LIST_NULL_EMPTY);
        ArgsValidator.checkForSupport(!containsBundledOperation(Arrays.asList(kvaInsert)),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        Statement statement = statementGenerator.genDriverInsertFromSingleKvaInsert(kvaInsert);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapToOperationResult(rs.one()));
    }

    @Override
    public KvaFuture<Boolean> deleteByOperation(Delete deleteOperation) {
        return deleteByOperation(deleteOperation, setting.getWriteConsistencyLevel());
    }

    /**
     * One Delete operation, checked and sent the same way as insertByOperation, with the first
     * reply row deciding the result.
     */
    @Override
    public KvaFuture<Boolean> deleteByOperation(Delete kvaDelete, ConsistencyLevel level) {
        ArgsValidator.checkForNull(kvaDelete, KvaConstants.ERR_OPERATION_NULL);
        ArgsValidator.checkForSupport(!containsBundledOperation(Arrays.asList(kvaDelete)),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        Statement statement = statementGenerator.genDriverDeleteFromSingleKvaDelete(kvaDelete);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapToOperationResult(rs.one()));
    }

    @Override
    public KvaFuture<Boolean> updateByOperation(com.soltafen.company.dto.operation.Update updateOperation) {
        return updateByOperation(updateOperation, setting.getWriteConsistencyLevel());
    }

    /**
     * A single update uses the shared update with isAtomic false, so the generator gets the
     * UNLOGGED batch type.
     */
    @Override
    public KvaFuture<Boolean> updateByOperation(com.soltafen.company.dto.operation.Update updateOperation,
            ConsistencyLevel level) {
        return update(Arrays.asList(updateOperation), level, false);
    }

    @Override
    public KvaFuture<Boolean> updateAtomicByOperations(List<com.soltafen.company.dto.operation.Update> updateOperations) {
        return updateAtomicByOperations(updateOperations, setting.getWriteConsistencyLevel());
    }

    @Override
    public KvaFuture<Boolean> updateAtomicByOperations(List<com.soltafen.company.dto.operation.Update> updateOperations,
            ConsistencyLevel level) {
        return update(updateOperations, level, true);
    }

    @Override
    public KvaFuture<?> executeAtomicByOperations(List<AbstractOperation> operations) {
        return executeAtomicByOperations(operations, setting.getWriteConsistencyLevel());
    }

    /**
     * Runs mixed operations as one atomic request: each is converted on its own, then all are
     * joined into a single batch.
     */
    @Override
    public KvaFuture<Boolean> executeAtomicByOperations(List<AbstractOperation> operations, ConsistencyLevel level) {
        ArgsValidator.checkForNullOrNullElement(operations, KvaConstants.ERR_OPERATION_LIST_NULL_EMPTY);
        ArgsValidator.checkForSupport(!containsBundledOperation(operations),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        if (operations.isEmpty()) {
            log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
            return new KvaFutureSingle<>(false);
        }

        // Always LOGGED; the same type is passed to each per-operation conversion and to asBatch,
        // so both see one batch type.
        BatchStatement.Type batchType = getBatchType(true);

        // Operations are converted in list order and asBatch joins them into one statement, so
        // inserts, updates and deletes travel together.
        List<Statement> statements = operations.stream()
                .map((opr -> statementGenerator.genOperationStatement(opr, batchType))).collect(Collectors.toList());

        ResultSetFuture resultSetFuture = executeStatementAsync(statementGenerator.asBatch(statements, batchType), level);
        // The reply is ignored and completion maps to true, unlike the single-kind atomic methods,
        // which map the first reply row.
        return new KvaFutureSingle<>(resultSetFuture, rs -> true);
    }

    @Override
    public <T> KvaFuture<Iterator<T>> searchWithIterator(SearchConditions conditions, Class<T> entity) {
        return searchWithIterator(conditions, entity, setting.getReadConsistencyLevel());
    }

    /**
     * This form takes no limit, so CASSANDRA_DEFAULT_SEARCH_SIZE caps the rows; they come back as
     * an iterator built by mapRowsToEntityItr.
     */
    @Override
    public <T> KvaFuture<Iterator<T>> searchWithIterator(SearchConditions conditions, Class<T> clazz,
            ConsistencyLevel level) {
        ArgsValidator.checkForNull(conditions, KvaConstants.ERR_CONDITIONS_NULL);
        ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
        ArgsValidator.checkForSupport(!dtoCacheEntity.isBundled(), KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        Statement statement = statementGenerator.genSearchDtos(conditions, clazz,
                KvaConstants.CASSANDRA_DEFAULT_SEARCH_SIZE, KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        return new KvaFutureSingle<>(resultSetFuture,
                rs -> entityMapper.mapRowsToEntityItr(rs.iterator(), clazz));
    }

    @Override
    public <K, T> KvaFuture<Iterator<K>> searchKeysWithIterator(SearchConditions conditions, Class<T> entity) {
        return searchKeysWithIterator(conditions, entity, setting.getReadConsistencyLevel());
    }

    /**
     * Passes 0 as the search size to genSearchKeys, and unlike searchKeys makes no composite-key
     * check; the unchecked cast to Iterator<K> accepts whatever K the caller declares.
     */
    @Override
    public <K, T> KvaFuture<Iterator<K>> searchKeysWithIterator(SearchConditions conditions, Class<T> entity,
            ConsistencyLevel level) {
        ArgsValidator.checkForNull(conditions, KvaConstants.ERR_CONDITIONS_NULL);
        ArgsValidator.checkForNull(entity, KvaConstants.ERR_ENTITY_NULL);
        ArgsValidator.checkForSupport(!DTOCacheUtil.getDTOCache(entity).isBundled(),
                KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);

        Statement statement = statementGenerator.genSearchKeys(conditions, entity, 0,
                KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);

        ResultSetFuture resultSetFuture = executeStatementAsync(statement, level);

        return new KvaFutureSingle<>(resultSetFuture,
                rs -> (Iterator<K>) entityMapper.mapRowsToKeysItr(rs.iterator(), entity));
    }

    /**
     * Runs the CQL text synchronously through keyValueContext.execute and returns its result as an
     * Object, with no consistency level from setting.
     */
    @Override
    @Deprecated
    public Object executeState(String statement) {
        return keyValueContext.execute(new SimpleStatement(statement));
    }

    /**
     * Looks at the first element only, so later elements never influence the class; a null or
     * empty list gives null.
     */
    protected <T> Class<?> getClassOfEntity(List<T> entityList) {
        if ((entityList != null) && !entityList.isEmpty()) {
            return entityList.get(0).getClass();
        }
        return null;
    }

    /**
     * Returns the column-family name stored in the DTO cache; searchAllBundle uses it as the
     * BundleDto key value for a bundled class.
     */
    public String getTableName(Class<?> dtoClass) {

        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(dtoClass);
        return dtoCacheEntity.getCfName();
    }

    /**
     * Null elements are skipped, not rejected; the first operation whose getClazz() is bundled
     * ends the scan with true, and an empty list gives false.
     */
    protected <T> boolean containsBundledOperation(@Nonnull List<? extends AbstractOperation> operationList) {
        for (AbstractOperation opr : operationList) {
            if (opr != null && DTOCacheUtil.getDTOCache(opr.getClazz()).isBundled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same mapping as the inline choices in the delete paths: atomic means LOGGED, otherwise
     * UNLOGGED.
     */
    private BatchStatement.Type getBatchType(boolean isAtomic) {
        return isAtomic ? BatchStatement.Type.LOGGED : BatchStatement.Type.UNLOGGED;
    }

}
