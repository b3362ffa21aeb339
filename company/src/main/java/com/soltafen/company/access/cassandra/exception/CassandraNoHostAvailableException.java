package com.soltafen.company.access.cassandra.exception;

/**
 * Unchecked exception that keeps a message and the underlying cause; callers need not declare it.
 */
public class CassandraNoHostAvailableException extends RuntimeException {

    public CassandraNoHostAvailableException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
