package com.soltafen.company.framework.serializer;

import com.esotericsoftware.kryo.KryoException;

/**
 * Thrown when Kryo fails to write an object, or to read one tagged with its class.
 */
public class UnserializableException extends RuntimeException {

    /**
     * Keeps Kryo's message as its own, so it shows without unwrapping the cause.
     */
    public UnserializableException(KryoException cause) {
        super(cause.getMessage(), cause);
    }
}
