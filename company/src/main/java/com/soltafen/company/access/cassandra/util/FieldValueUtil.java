/*
 * Extracts the key holder from a DTO and tests values for nulls one level deep.
 */
package com.soltafen.company.access.cassandra.util;

import com.soltafen.company.access.cassandra.DTOKeyColumn;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldValueUtil {
    protected static final String ERR_ILLEGAL_ACCESS = "Illegal access";
    protected static final Logger LOGGER = LoggerFactory.getLogger(FieldValueUtil.class);

    /**
     * With a composite key held in a separate key object, returns that object as read from the
     * DTO's key field; otherwise the DTO itself carries the key fields and is returned.
     */
    public static <T> Object getReflectKeyEntity(T dto, DTOKeyColumn keyColumn) {
        if (keyColumn.isCompositeKey() && keyColumn.isSeperateKeyObject()) {
            try {
                return keyColumn.getColumn().getField().get(dto);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                LOGGER.error(ERR_ILLEGAL_ACCESS, e);
                throw new IllegalArgumentException(ERR_ILLEGAL_ACCESS, e);
            }
        } else {
            return dto;
        }
    }

    /**
     * Only one level is inspected: a list containing null counts as null, but a list containing a
     * list that holds null does not, and neither does an empty collection or map. A Map is checked
     * through its key set and its values collection.
     */
    public static boolean isNull(final Object value) {
        // single null check
        if (Objects.isNull(value)) {
            return true;
        }
        // might contain null element
        if (value instanceof Collection) {
            for (Object ele : (Collection<?>) value) {
                if (Objects.isNull(ele)) {
                    return true;
                }
            }
        }
        // might be abstractKey
        if (value instanceof Map) {
            final Map<?, ?> map = (Map<?, ?>) value;
            return isNull(map.keySet()) || isNull(map.values());
        }
        return false;
    }

}
