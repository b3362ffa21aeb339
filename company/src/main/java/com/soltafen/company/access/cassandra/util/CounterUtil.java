/*
 * Negates counter values against the entity's default counter value, either in place on DTO
 * objects or into a new map keyed by row key.
 */
package com.soltafen.company.access.cassandra.util;

import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOColumn;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class CounterUtil {
    /**
     * Null or zero values stay untouched, and any other value v becomes default minus v, so with a
     * default of 0 a value of 5 becomes -5. Any failure is logged and rethrown as
     * IllegalArgumentException without a cause.
     */
    public static <T> void reverseCounterValues(List<T> counters, DTOCacheEntity dtoCacheEntity) {
        for (T counter : counters) {
            for (DTOColumn column : dtoCacheEntity.getColumns()) {
                try {
                    Field field = column.getField();
                    Long value = (Long) field.get(counter);
                    if (value != null && !value.equals(0L)) {
                        // invokeExact needs the (Object, Object) call-site signature
                        column.getMethodHandle().invokeExact((Object) counter,
                                (Object) Long.valueOf(dtoCacheEntity.getDefaultCounterValue() - value.longValue()));
                    }
                } catch (Throwable e) {
                    LoggerFactory.getLogger(CounterUtil.class).error(e.getMessage(), e);
                    throw new IllegalArgumentException("Wrong DTO definition.");
                }
            }
        }
    }

    /**
     * Pairs the two lists by index, so counters must be at least as long as rowkeys; a repeated
     * row key keeps its last value.
     */
    public static Map<Object, Long> reverseSingleCounterValues(List<?> rowkeys, List<Long> counters,
            DTOCacheEntity dtoCacheEntity) {
        Map<Object, Long> decreaseCounters = new HashMap<Object, Long>();
        for (int i = 0; i < rowkeys.size(); i++) {
            decreaseCounters.put(rowkeys.get(i), dtoCacheEntity.getDefaultCounterValue() - counters.get(i));
        }
        return decreaseCounters;
    }

}
