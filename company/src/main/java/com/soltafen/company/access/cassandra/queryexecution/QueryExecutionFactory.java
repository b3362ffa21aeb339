/*
 * Builds a synchronous or asynchronous Cassandra access object from a setting and a key-value
 * context. Each method obtains an entity mapper and a statement generator from their factories for
 * the setting. It then points the generator's statement preparation at the given context. Finally
 * it returns the plain access class, or its multi-tenant subclass when setting.isMultiTenant() is
 * true.
 */
package com.soltafen.company.access.cassandra.queryexecution;

import com.soltafen.company.access.CassandraAccessAsync;
import com.soltafen.company.access.cassandra.context.KeyValueContext;
import com.soltafen.company.access.cassandra.entitymapper.EntityMapper;
import com.soltafen.company.access.cassandra.entitymapper.EntityMapperFactory;
import com.soltafen.company.access.cassandra.setting.CassandraSetting;
import com.soltafen.company.access.cassandra.statementgenerator.StatementGenerator;
import com.soltafen.company.access.cassandra.statementgenerator.StatementGeneratorFactory;

public final class QueryExecutionFactory {

    /**
     * Only static factory methods are offered, so instances are not created.
     */
    private QueryExecutionFactory() {}


    public static CassandraAccessDatastaxSync getSync(CassandraSetting setting,
            KeyValueContext keyValueContext) {
        EntityMapper entityMapper = EntityMapperFactory.getEntityMapper(setting);
        StatementGenerator statementGenerator = StatementGeneratorFactory.getStatementGenerator(setting);
        // The lambda captures keyValueContext, so statements are prepared through the same context
        // that the returned object uses to execute them.
        statementGenerator
                .setPreparedStatementGenerator(query -> keyValueContext.prepare(query));
        // A false isMultiTenant selects the base class; otherwise the subclass is used, which
        // handles search-all partition by partition.
        if (!setting.isMultiTenant()) {
            return new CassandraAccessDatastaxSync(setting, keyValueContext, entityMapper,
                    statementGenerator);
        } else {
            return new CassandraAccessDatastaxSyncMultiTenant(setting, keyValueContext, entityMapper,
                    statementGenerator);
        }
    }


    /**
     * Follows the same steps as getSync, but returns it through the CassandraAccessAsync type.
     */
    public static CassandraAccessAsync getAsync(CassandraSetting setting,
            KeyValueContext keyValueContext) {
        EntityMapper entityMapper = EntityMapperFactory.getEntityMapper(setting);
        StatementGenerator statementGenerator = StatementGeneratorFactory.getStatementGenerator(setting);
        statementGenerator
                .setPreparedStatementGenerator(query -> keyValueContext.prepare(query));
        if (!setting.isMultiTenant()) {
            return new CassandraAccessDatastaxAsync(setting, keyValueContext, entityMapper,
                    statementGenerator);
        } else {
            return new CassandraAccessDatastaxAsyncMultiTenant(setting, keyValueContext, entityMapper,
                    statementGenerator);
        }
    }

}
