package com.soltafen.company.framework.serializer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns objects into bytes and back.
 */
public interface CompanySerializer {

    /**
     * Writes without the class, so reading it back needs the same class passed to deserialize.
     */
    byte[] serialize(Object o);

    void serializeIntoStream(Object o, OutputStream os);

    /**
     * Serializes the object together with its class, so that it can be read without knowing it.
     */
    byte[] serializeWithClass(Object o);

    void serializeWithClassIntoStream(Object o, OutputStream os);

    <M> M deserialize(byte[] bytes, Class<M> clazz);

    <M> M deserialize(InputStream is, Class<M> clazz);

    /**
     * Reads an object written by {@link #serializeWithClass(Object)}.
     */
    Object deserializeWithClass(byte[] bytes);

    /**
     * Reads only what serializeWithClass wrote, because the output of serialize carries no class.
     */
    Object deserializeWithClass(InputStream is);
}
