package com.soltafen.company.dto.operation;

/**
 * Abstract class for operation (insert, update and delete)
 *
 */
public abstract class AbstractOperation {

    /**
     * The DTO class that this insert, update or delete acts on.
     */
    public abstract Class<?> getClazz();

}
