/*
 * Answers questions about a DTO class from its cached DTOCacheEntity: whether it is valid, its
 * column family name, its converted column names and its fields. Every lookup goes through
 * getDTOCacheEntity, which turns both a lookup exception and a null result into the same
 * IllegalArgumentException.
 */
package com.soltafen.company.access.cassandra.util;

import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOCacheUtil;
import com.soltafen.company.access.cassandra.DTOColumn;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

public class KvaDtoUtil {

    private KvaDtoUtil() {
        // empty
    }

    /**
     * Reports validity by attempting the lookup and catching its exception, so it returns false
     * instead of throwing.
     */
    public static boolean validateDto(Class<?> dtoClass) {
        try {
            getDTOCacheEntity(dtoClass);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public static List<String> getAllConvertedColumnNames(Class<?> dtoClass) {
        DTOCacheEntity dtoCacheEntity = getDTOCacheEntity(dtoClass);
        return dtoCacheEntity.getAllConvertedColumnNames();
    }

    public static String getColumnFamilyName(Class<?> dtoClass) {
        DTOCacheEntity dtoCacheEntity = getDTOCacheEntity(dtoClass);
        return dtoCacheEntity.getCfName();
    }

    /**
     * Fields come back in the order in which the cache entity lists its columns.
     */
    public static List<Field> getFields(Class<?> dtoClass) {
        DTOCacheEntity dtoCacheEntity = getDTOCacheEntity(dtoClass);
        return dtoCacheEntity.getColumns().stream()
                .map(column -> column.getField())
                .collect(Collectors.toList());
    }

    /**
     * The original exception is not kept as the cause.
     */
    private static DTOCacheEntity getDTOCacheEntity(Class<?> dtoClass) {
        DTOCacheEntity dtoCacheEntity = null;
        try {
            dtoCacheEntity = DTOCacheUtil.getDTOCache(dtoClass);
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a valid DTO class " + dtoClass.getCanonicalName());
        }
        if (dtoCacheEntity == null) {
            throw new IllegalArgumentException("Not a valid DTO class " + dtoClass.getCanonicalName());
        }
        return dtoCacheEntity;
    }
}
