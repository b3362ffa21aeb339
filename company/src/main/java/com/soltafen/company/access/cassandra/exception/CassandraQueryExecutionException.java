package com.soltafen.company.access.cassandra.exception;

/**
 * Unchecked exception that keeps a message and the underlying cause; callers need not declare it.
 */
public class CassandraQueryExecutionException extends RuntimeException {

    public CassandraQueryExecutionException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
