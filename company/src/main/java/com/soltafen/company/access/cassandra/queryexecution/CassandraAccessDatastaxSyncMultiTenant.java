/*
 * Reroutes the search-all cases of the synchronous access class to a partition-by-partition path.
 * That path selects distinct partition keys, then hands them to entity or key iterators, or sends
 * one count or counter-sum query per key. Conditions that are not search-all go to the superclass.
 * Unlike the async multi-tenant class, nothing here checks for bundled entities.
 * getDistinctPartitionKeysItr is not declared in this class and comes from the superclass.
 */
package com.soltafen.company.access.cassandra.queryexecution;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.querybuilder.Select;
import com.soltafen.company.access.ConsistencyLevel;
import com.soltafen.company.access.cassandra.context.KeyValueContext;
import com.soltafen.company.access.cassandra.entitymapper.EntityMapper;
import com.soltafen.company.access.cassandra.iterator.KvaSearchAllIterator;
import com.soltafen.company.access.cassandra.iterator.KvaSearchAllKeysIterator;
import com.soltafen.company.access.cassandra.setting.CassandraSetting;
import com.soltafen.company.access.cassandra.statementgenerator.StatementGenerator;
import com.soltafen.company.access.cassandra.util.QueryValidator;
import com.soltafen.company.dto.key.SearchConditions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CassandraAccessDatastaxSyncMultiTenant extends CassandraAccessDatastaxSync {

    /**
     * Same instances passed to the superclass in the constructor. The setting is stored but not
     * read in this class.
     */
    private final EntityMapper entityMapper;

    private final KeyValueContext keyValueContext;

    private final CassandraSetting setting;

    private final StatementGenerator statementGenerator;

    public CassandraAccessDatastaxSyncMultiTenant(CassandraSetting setting,
            KeyValueContext keyValueContext, EntityMapper entityMapper,
            StatementGenerator statementGenerator) {
        super(setting, keyValueContext, entityMapper, statementGenerator);
        this.entityMapper = entityMapper;
        this.keyValueContext = keyValueContext;
        this.setting = setting;
        this.statementGenerator = statementGenerator;
    }

    /**
     * No limit applies to the distinct-key query, so the iterator can walk every partition of the
     * table.
     */
    @Override
    public <T> Iterator<T> searchAllWithIterator(Class<T> clazz, ConsistencyLevel level) {
        Iterator<List<Object>> distinctPkItr = getDistinctPartitionKeysItr(clazz, Integer.MAX_VALUE, level);
        return new KvaSearchAllIterator<T>(clazz, distinctPkItr, statementGenerator,
                keyValueContext, level);
    }

    /**
     * Copies at most limit elements and leaves the rest unread. For example, limit 2 over 5
     * entities yields 2. Zero or negative limits yield an empty list.
     */
    private <T> List<T> iteratorToList(Iterator<T> itr, int limit) {
        List<T> result = new ArrayList<T>();
        while (itr.hasNext() && result.size() < limit) {
            result.add(itr.next());
        }
        return result;
    }

    @Override
    public <T> List<T> search(SearchConditions conditions, Class<T> entity, int limit,
            ConsistencyLevel level) {
        // Only this override validates the conditions before branching; the other overrides test
        // isSearchAll directly.
        QueryValidator.checkSearchConditions(conditions);
        if (conditions.isSearchAll()) {
            // Loads the entities that iteratorToList keeps, stopping at limit.
            return iteratorToList(searchAllWithIterator(entity, level), limit);
        }
        return super.search(conditions, entity, limit, level);
    }

    @Override
    public <T> Iterator<T> searchWithIterator(SearchConditions conditions, Class<T> clazz,
            ConsistencyLevel level) {
        if (conditions.isSearchAll()) {
            return searchAllWithIterator(clazz, level);
        }
        return super.searchWithIterator(conditions, clazz, level);
    }

    @Override
    public <K, T> List<K> searchKeys(SearchConditions conditions, Class<T> entity, int limit,
            ConsistencyLevel level) {
        if (conditions.isSearchAll()) {
            // The key limit is applied on the client side after an unbounded distinct-key query.
            return iteratorToList(searchAllKeysWithIteratorByParititonKey(entity, level), limit);
        }
        return super.searchKeys(conditions, entity, limit, level);
    }

    @Override
    public <T> long countSearchResult(SearchConditions conditions, Class<T> clazz, int countLimit,
            ConsistencyLevel level) {
        if (conditions.isSearchAll()) {
            return countSearchAllByPartitionKey(clazz, countLimit, level);
        }
        return super.countSearchResult(conditions, clazz, countLimit, level);
    }

    /**
     * Whole partitions are added, then the result is clamped. For example, with countLimit 5 and
     * partition counts 3, 3, the count reaches 6 after two queries and 5 is returned. A third
     * partition would not be queried.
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
    public <K, T> Iterator<K> searchKeysWithIterator(SearchConditions conditions, Class<T> entity,
            ConsistencyLevel level) {
        if (conditions.isSearchAll()) {
            return searchAllKeysWithIteratorByParititonKey(entity, level);
        }
        return super.searchKeysWithIterator(conditions, entity, level);
    }

    /**
     * The same distinct keys as searchAllWithIterator, but passed to KvaSearchAllKeysIterator so
     * that keys of type K are yielded.
     */
    private <K, T> Iterator<K> searchAllKeysWithIteratorByParititonKey(Class<T> dtoClass,
            ConsistencyLevel level) {

        Iterator<List<Object>> distinctPkItr =
                getDistinctPartitionKeysItr(dtoClass, Integer.MAX_VALUE, level);
        return new KvaSearchAllKeysIterator<K>(dtoClass, distinctPkItr, statementGenerator,
                keyValueContext, level);
    }

    @Override
    public <T> long sumUpSingleCounterValue(SearchConditions conditions, Class<T> clazz,
            ConsistencyLevel level) {
        if (conditions.isSearchAll()) {
            return sumUpAllSingleCounterByPartitionKey(clazz, level);
        }
        return super.sumUpSingleCounterValue(conditions, clazz, level);
    }

    /**
     * Sends one counter query per distinct partition key with no cap and accumulates each
     * partition's total into a long. A table with no partitions gives 0.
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

}
