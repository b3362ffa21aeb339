package com.soltafen.company.framework.serializer;

/**
 * Thrown when an object cannot be serialized or deserialized.
 */
public class CompanySerializationException extends RuntimeException {

    /**
     * For failures with no underlying exception to pass on as the cause.
     */
    public CompanySerializationException(String msg) {
        super(msg);
    }

    public CompanySerializationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
