/*
 * Maps rows with no tenant or other check, because its row hook does nothing.
 */
package com.soltafen.company.access.cassandra.entitymapper;

import com.datastax.driver.core.Row;

public class EntityMapperNative extends AbstractEntityMapper {

    @Override
    protected void operationOnRow(Row cassandraRow) {
    }

}
