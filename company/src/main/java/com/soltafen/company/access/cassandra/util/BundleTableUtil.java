/*
 * Converts DTO rows to and from BundleDto records keyed by column-family name and a joined
 * primary-key string. buildBundleDto and getBundleDtoKey both look up the class's DTOCacheEntity
 * and build the key string through the same private joiner, so a row stored by one can be
 * addressed by the other. getEntity reverses the serialization of the stored value.
 */
package com.soltafen.company.access.cassandra.util;

import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOCacheUtil;
import com.soltafen.company.access.cassandra.serialization.SerializerWrapper;
import com.soltafen.company.dto.BundleDto;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BundleTableUtil {
    public final static String PK_COL_NAME = "tableName";
    private final static String DELIMITOR = "#@#";

    public static <T> List<BundleDto> buildBundleDto(List<T> bundleRows, Class<?> clazz) {
        DTOCacheEntity dtce = DTOCacheUtil.getDTOCache(clazz);
        String cfName = dtce.getCfName();
        List<BundleDto> list = new ArrayList<>();
        for (T bundleRow : bundleRows) {
            String jpk = getJoinedPrimaryKey(bundleRow, dtce);
            ByteBuffer value = SerializerWrapper.serialize(bundleRow);
            list.add(new BundleDto(cfName, jpk, value));
        }
        return list;
    }

    /**
     * Any failure while reading key values from the row is rethrown as RuntimeException, with the
     * original kept as cause.
     */
    private static <T> String getJoinedPrimaryKey(T bundleRow, DTOCacheEntity dtoCacheEntity) {
        List<?> keys = null;
        try {
            keys = dtoCacheEntity.getDtoKeyColumn().getAllKeyFieldValuesByEntity(bundleRow);
            return getJoinedPrimaryKey(keys);
        } catch (Exception e) {
            throw new RuntimeException("Invalid DTOCacheEntity", e);
        }
    }

    /**
     * Appends DELIMITOR after every value, the last one included: keys whose string forms are 7
     * and a give 7#@#a#@#, and an empty key list gives an empty string.
     */
    private static <T> String getJoinedPrimaryKey(List<?> keys) {
        StringBuilder sb = new StringBuilder();
        for (Object key : keys) {
            sb.append(TypeConverter.anyToString(key)).append(DELIMITOR);
        }
        return sb.toString();
    }

    /**
     * Returns null rather than throwing when the dto or any of its three parts is missing.
     */
    public static <T> T getEntity(BundleDto dto, Class<T> clazz) {
        if (dto == null || dto.getTableName() == null || dto.getJoinedPK() == null || dto.getValue() == null)
            return null;
        return SerializerWrapper.deserialize(dto.getValue(), clazz);
    }

    public static <T> List<String> getBundleDtoKey(Object key, Class<T> clazz) {
        if (key == null) {
            return null;
        }
        DTOCacheEntity dtoCache = DTOCacheUtil.getDTOCache(clazz);
        List<?> keys = dtoCache.getDtoKeyColumn().getAllKeyFieldValuesByKey(key);
        String joinedPK = getJoinedPrimaryKey(keys);
        return Arrays.asList(dtoCache.getCfName(), joinedPK);
    }

}
