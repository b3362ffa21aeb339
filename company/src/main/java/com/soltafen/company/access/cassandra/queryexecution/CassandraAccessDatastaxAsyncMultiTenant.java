/*
 * Answers "search all" reads one partition at a time. Each such read first runs a SELECT DISTINCT
 * over the entity's partition keys. It then either wraps those keys in an iterator that yields
 * entities or keys, or loops over them and sends one count or counter-sum query per key. Every
 * override except searchAll rejects bundled entities, and conditions that are not search-all go to
 * the superclass. The distinct-key query runs before any future is returned, and the list, count
 * and sum paths finish all their queries first too, so the returned KvaFutureSingle is already
 * completed.
 */
package com.soltafen.company.access.cassandra.queryexecution;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.querybuilder.Select;
import com.soltafen.company.access.ConsistencyLevel;
import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOCacheUtil;
import com.soltafen.company.access.cassandra.DTOKeyColumn;
import com.soltafen.company.access.cassandra.constants.KvaConstants;
import com.soltafen.company.access.cassandra.context.KeyValueContext;
import com.soltafen.company.access.cassandra.entitymapper.EntityMapper;
import com.soltafen.company.access.cassandra.future.KvaFuture;
import com.soltafen.company.access.cassandra.future.KvaFutureSingle;
import com.soltafen.company.access.cassandra.iterator.KvaSearchAllIterator;
import com.soltafen.company.access.cassandra.iterator.KvaSearchAllKeysIterator;
import com.soltafen.company.access.cassandra.setting.CassandraSetting;
import com.soltafen.company.access.cassandra.statementgenerator.StatementGenerator;
import com.soltafen.company.dto.key.SearchConditions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CassandraAccessDatastaxAsyncMultiTenant extends CassandraAccessDatastaxAsync {

    /**
     * Same collaborator instances that the constructor also passes to the superclass; the
     * partition-by-partition paths below use these copies.
     */
    private final EntityMapper entityMapper;

    private final KeyValueContext keyValueContext;

    /**
     * Read only in searchAll, which has no level parameter and so takes the configured read
     * consistency level.
     */
    private final CassandraSetting setting;

    private final StatementGenerator statementGenerator;

    public CassandraAccessDatastaxAsyncMultiTenant(CassandraSetting setting,
            KeyValueContext keyValueContext, EntityMapper entityMapper,
            StatementGenerator statementGenerator) {
        super(setting, keyValueContext, entityMapper, statementGenerator);
        this.entityMapper = entityMapper;
        this.keyValueContext = keyValueContext;
        this.setting = setting;
        this.statementGenerator = statementGenerator;
    }

    /**
     * A bundled entity goes to the inherited searchAllBundle. Any other entity is loaded
     * completely into memory, because the limit is Integer.MAX_VALUE.
     */
    @Override
    public <T> KvaFuture<List<T>> searchAll(Class<T> entity) {
        if (DTOCacheUtil.getDTOCache(entity).isBundled()) {
            return searchAllBundle(entity);
        }
        Iterator<T> searchAllItr = searchAllByDistinctPK(entity, setting.getReadConsistencyLevel());
        List<T> result = iteratorToList(searchAllItr, Integer.MAX_VALUE);
        return new KvaFutureSingle<List<T>>(result);
    }

    /**
     * Runs the SELECT DISTINCT immediately with the given level. It maps each returned row to the
     * values of the entity's partition key columns, as taken from the DTO cache. Every caller here
     * passes Integer.MAX_VALUE, so the number of partitions is not capped.
     */
    private Iterator<List<Object>> getDistinctPartitionKeysItr(Class<?> entity, int limit,
            ConsistencyLevel level) {
        Select select = statementGenerator.genSelectDistinctPartitionKeys(entity, limit);
        ResultSet resultSet = keyValueContext.execute(select, level);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        DTOKeyColumn dtoKeyColumn = dtoCacheEntity.getDtoKeyColumn();
        return entityMapper.mapToKeyValuesIterator(resultSet.iterator(),
                dtoKeyColumn.getPartitionerKeyColumns(), dtoCacheEntity);
    }

    /**
     * Hands the distinct keys, together with the statement generator, context and level, to
     * KvaSearchAllIterator, which yields entities of type T.
     */
    private <T> Iterator<T> searchAllByDistinctPK(Class<T> dtoClass, ConsistencyLevel level) {
        Iterator<List<Object>> distinctPkItr =
                getDistinctPartitionKeysItr(dtoClass, Integer.MAX_VALUE, level);
        return new KvaSearchAllIterator<T>(dtoClass, distinctPkItr, statementGenerator,
                keyValueContext, level);
    }

    /**
     * The returned iterator sits inside an already-completed future. Only the distinct-key query
     * is known to have run by the time it returns.
     */
    @Override
    public <T> KvaFuture<Iterator<T>> searchAllWithIterator(Class<T> entity,
            ConsistencyLevel level) {
        if (DTOCacheUtil.getDTOCache(entity).isBundled()) {
            throw new UnsupportedOperationException(KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        }
        Iterator<T> searchAllItr = searchAllByDistinctPK(entity, level);
        return new KvaFutureSingle<Iterator<T>>(searchAllItr);
    }

    @Override
    public <T> KvaFuture<List<T>> search(SearchConditions conditions, Class<T> entity, int limit,
            ConsistencyLevel level) {

        // This check comes before the search-all branch, so a bundled entity is refused even for
        // conditions the superclass would otherwise handle.
        if (DTOCacheUtil.getDTOCache(entity).isBundled()) {
            throw new UnsupportedOperationException(KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        }
        if (conditions.isSearchAll()) {
            Iterator<T> searchAllItr = searchAllByDistinctPK(entity, level);
            // The limit is applied on the client side: the distinct-key query is unbounded, and
            // iteration stops once the list holds limit entities.
            List<T> result = iteratorToList(searchAllItr, limit);
            return new KvaFutureSingle<List<T>>(result);
        }
        return super.search(conditions, entity, limit, level);
    }

    @Override
    public <K, T> KvaFuture<List<K>> searchKeys(SearchConditions conditions, Class<T> entity,
            int limit, ConsistencyLevel level) {
        if (DTOCacheUtil.getDTOCache(entity).isBundled()) {
            throw new UnsupportedOperationException(KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        }
        if (conditions.isSearchAll()) {
            // Same client-side limit as search, but the iterator yields keys of type K instead of
            // entities.
            List<K> result = iteratorToList(searchAllKeysWithIteratorByPartitionKey(entity, level), limit);
            return new KvaFutureSingle<List<K>>(result);
        }
        return super.searchKeys(conditions, entity, limit, level);
    }

    /**
     * Stops once the list holds limit elements or the iterator runs out. For example, limit 3 over
     * 10 elements returns the first 3 and leaves 7 unread. A limit of 0 or less returns an empty
     * list without calling next.
     */
    private <T> List<T> iteratorToList(Iterator<T> itr, int limit) {
        List<T> result = new ArrayList<T>();
        while (itr.hasNext() && result.size() < limit) {
            result.add(itr.next());
        }
        return result;
    }

    @Override
    public <K, T> KvaFuture<Iterator<K>> searchKeysWithIterator(SearchConditions conditions,
            Class<T> entity, ConsistencyLevel level) {
        if (DTOCacheUtil.getDTOCache(entity).isBundled()) {
            throw new UnsupportedOperationException(KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        }
        if (conditions.isSearchAll()) {
            return new KvaFutureSingle<Iterator<K>>(searchAllKeysWithIteratorByPartitionKey(entity, level));
        }
        return super.searchKeysWithIterator(conditions, entity, level);
    }


    /**
     * Builds the key counterpart of searchAllByDistinctPK: the same distinct partition keys, but
     * fed to KvaSearchAllKeysIterator.
     */
    private <T, K> Iterator<K> searchAllKeysWithIteratorByPartitionKey(Class<T> dtoClass, ConsistencyLevel level) {

        Iterator<List<Object>> distinctPkItr =
                getDistinctPartitionKeysItr(dtoClass, Integer.MAX_VALUE, level);
        return new KvaSearchAllKeysIterator<K>(dtoClass, distinctPkItr, statementGenerator,
                keyValueContext, level);
    }

    @Override
    public <T> KvaFuture<Iterator<T>> searchWithIterator(SearchConditions conditions,
            Class<T> clazz, ConsistencyLevel level) {
        if (DTOCacheUtil.getDTOCache(clazz).isBundled()) {
            throw new UnsupportedOperationException(KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        }
        if (conditions.isSearchAll()) {
            // searchAllWithIterator repeats the bundled check, so for this entity the check runs
            // twice.
            return searchAllWithIterator(clazz, level);
        }
        return super.searchWithIterator(conditions, clazz, level);
    }

    @Override
    public <T> KvaFuture<Long> sumUpSingleCounterValue(SearchConditions conditions, Class<T> clazz,
            ConsistencyLevel level) {
        if (DTOCacheUtil.getDTOCache(clazz).isBundled()) {
            throw new UnsupportedOperationException(KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        }
        if (conditions.isSearchAll()) {
            // The sum is computed in full before it is wrapped in the future.
            return new KvaFutureSingle<Long>(sumUpAllSingleCounterByPartitionKey(clazz, level));
        }
        return super.sumUpSingleCounterValue(conditions, clazz, level);
    }

    /**
     * Has no limit: sends one counter query per distinct partition key and adds each partition's
     * total from mapToSumOfSingleCounters. With no partitions it returns 0.
     */
    private <T> long sumUpAllSingleCounterByPartitionKey(Class<T> clazz, ConsistencyLevel level) {

        Iterator<List<Object>> distinctPks =
                getDistinctPartitionKeysItr(clazz, Integer.MAX_VALUE, level);
        long sum = 0;
        while (distinctPks.hasNext()) {
            Select countSearch =
                    statementGenerator.genSearchSingleCounterByPartitionKeyValues(distinctPks.next(), clazz);
            ResultSet resultSet = keyValueContext.execute(countSearch, level);
            long sumOfCurrentPK = entityMapper.mapToSumOfSingleCounters(resultSet.iterator());
            sum += sumOfCurrentPK;
        }
        return sum;
    }

    /**
     * The limit is checked only between partitions, so whole partitions are counted. For example,
     * with countLimit 10 and partition counts 4, 5, 3, the running count goes 4, 9, 12; the loop
     * stops and 10 is returned. A countLimit of 0 runs no count query and returns 0.
     */
    private <T> long countSearchAllByPartitionKey(Class<T> clazz, int countLimit,
            ConsistencyLevel level) {

        Iterator<List<Object>> distinctPks =
                getDistinctPartitionKeysItr(clazz, Integer.MAX_VALUE, level);
        long count = 0, currentCount;
        while (distinctPks.hasNext() && count < countLimit) {
            Select countSearch =
                    statementGenerator.genSearchByPartitionKeyValues(distinctPks.next(), clazz, true);
            ResultSet resultSet = keyValueContext.execute(countSearch, level);
            currentCount = entityMapper.mapToCountSearchResult(resultSet.one());
            count += currentCount;
        }
        // the last partition may overshoot the limit
        return count > countLimit ? countLimit : count;
    }

    @Override
    public <T> KvaFuture<Long> countSearchResult(SearchConditions conditions, Class<T> clazz,
            int countLimit, ConsistencyLevel level) {
        if (DTOCacheUtil.getDTOCache(clazz).isBundled()) {
            throw new UnsupportedOperationException(KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
        }
        if (conditions.isSearchAll()) {
            return new KvaFutureSingle<Long>(countSearchAllByPartitionKey(clazz, countLimit, level));
        }
        return super.countSearchResult(conditions, clazz, countLimit, level);
    }
}
