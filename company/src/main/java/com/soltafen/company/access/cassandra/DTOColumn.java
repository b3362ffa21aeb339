package com.soltafen.company.access.cassandra;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Field;

/**
 * A field of a DTO and the setter handle that writes it.
 */
public class DTOColumn {
    private final Field field;
    /**
     * Invoked with invokeExact as (Object, Object)void, so the handle must already have exactly
     * that type. Any other type throws WrongMethodTypeException at the call.
     */
    private final MethodHandle methodHandle;

    public DTOColumn(Field field, MethodHandle methodHandle) {
        this.field = field;
        this.methodHandle = methodHandle;
    }

    public Field getField() {
        return field;
    }

    /**
     * @return the setter handle, of type (Object, Object)void.
     */
    public MethodHandle getMethodHandle() {
        return methodHandle;
    }

    /**
     * @return the name of the field.
     */
    public String getName() {
        return field.getName();
    }
}
