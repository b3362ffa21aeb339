/*
 * Unchecked Spring data-access exception, used here to wrap per-column deserialization failures
 * with context.
 */
package com.soltafen.company.access.cassandra.exception;

import org.springframework.dao.DataAccessException;

public class CassandraDataAccessException extends DataAccessException {

    public CassandraDataAccessException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
