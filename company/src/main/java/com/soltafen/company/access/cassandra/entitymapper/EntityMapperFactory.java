/*
 * Chooses the mapper from the setting: a tenant-checking mapper bound to the setting's tenant id
 * when multi-tenant, otherwise the no-check native mapper.
 */
package com.soltafen.company.access.cassandra.entitymapper;

import com.soltafen.company.access.cassandra.setting.CassandraSetting;

public final class EntityMapperFactory {

    private EntityMapperFactory() {}
    
    public static EntityMapper getEntityMapper(CassandraSetting setting) {
        if (!setting.isMultiTenant()) {
            return new EntityMapperNative();
        }
        return new EntityMapperMultiTenant(setting.getTenantID());
    }
    
}
