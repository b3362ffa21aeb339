/*
 * Chooses the statement generator from settings: a native one when multi-tenancy is off, otherwise
 * a multi-tenant one bound to the configured tenant id. Both receive the same schema.
 */
package com.soltafen.company.access.cassandra.statementgenerator;

import com.soltafen.company.access.cassandra.setting.CassandraSetting;

public final class StatementGeneratorFactory {
    
    private StatementGeneratorFactory() {

    }
    
    public static StatementGenerator getStatementGenerator(CassandraSetting setting) {
        if(!setting.isMultiTenant()) {
            return new StatementGeneratorNative(setting.getSchema());
        }
        return new StatementGeneratorMultiTenant(setting.getTenantID(), setting.getSchema());
        
    }
}
