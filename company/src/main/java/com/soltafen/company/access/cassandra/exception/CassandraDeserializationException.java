/*
 * Serialization failure that also carries the keys of the DTO being read, which callers get
 * through getKeysObject. The private constructor leaves the keys null and can be called only from
 * within this class.
 */
package com.soltafen.company.access.cassandra.exception;

import com.soltafen.company.framework.serializer.CompanySerializationException;

public class CassandraDeserializationException extends CompanySerializationException {
    
    private Object keysOfDto;
    
    public CassandraDeserializationException(Object keysOfDto, String msg, Throwable cause) {
        super(msg, cause);
        this.keysOfDto = keysOfDto;
    }

    public Object getKeysObject() {
        return keysOfDto;
    }

    private CassandraDeserializationException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
