/*
 * Reuses the parent's per-partition loop but asks the generator for key-only statements. Each row
 * becomes a composite key through SerializeUtil.getCompositeKey, using the class's cached DTO
 * description.
 */
package com.soltafen.company.access.cassandra.iterator;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.soltafen.company.access.ConsistencyLevel;
import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOCacheUtil;
import com.soltafen.company.access.cassandra.SerializeUtil;
import com.soltafen.company.access.cassandra.context.KeyValueContext;
import com.soltafen.company.access.cassandra.statementgenerator.StatementGenerator;

import java.util.Iterator;
import java.util.List;

/**
 * The keys of every row, one partition key after another, fetched as the iteration goes.
 */
public class KvaSearchAllKeysIterator<K> extends KvaSearchAllIterator<K> {
    private final DTOCacheEntity dtoCacheEntity;

    public KvaSearchAllKeysIterator(Class<?> clazz, Iterator<List<Object>> partitionKeys,
            StatementGenerator statementGenerator, KeyValueContext keyValueContext, ConsistencyLevel level) {
        super(clazz, partitionKeys, statementGenerator, keyValueContext, level);
        // Looked up once in the constructor, after super, so map does not fetch the cache entry
        // again for every row.
        this.dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
    }

    @Override
    protected Statement genStatement(List<Object> partitionKey) {
        // Unlike the parent's genSearchByPartitionKeyValues call, there is no boolean flag here;
        // the statement is built from the partition key and class alone.
        return statementGenerator.genSearchKeysByPartitionKeyValues(partitionKey, clazz);
    }

    @Override
    protected K map(Row row) {
        return SerializeUtil.getCompositeKey(row, dtoCacheEntity);
    }
}
