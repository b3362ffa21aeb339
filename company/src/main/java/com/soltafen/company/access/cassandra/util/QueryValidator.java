package com.soltafen.company.access.cassandra.util;

import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOCacheUtil;
import com.soltafen.company.access.cassandra.DTOKeyColumn;
import com.soltafen.company.dto.key.AbstractKey;
import com.soltafen.company.dto.key.SearchConditions;

import java.util.Collection;
import java.util.List;

/** This class includes the reusable methods used to validate the input parameters from
 * the other cas library classes.*/
public class QueryValidator {
    /**
     * Starts with a space so it can follow a printed key, as in key + ERR_CONTAIN_NULL_VALUE.
     */
    public static final String ERR_CONTAIN_NULL_VALUE = " input contains null value";
    public static final String ERR_DBR = "database error. server maybe down.";
    public static final String ERR_EMPTY_KEY = "key is empty string";
    public static final String ERR_ENTITY_TYPE_WRONG = "entity type is incorrect";
    public static final String ERR_ILLEGAL_ACCESS = "Illegal access";
    public static final String ERR_INPUT_IS_NULL = "input is null";
    public static final String ERR_NO_HOST_AVAILABLE = "No host available";
    public static final String ERR_NULL_QUERY = "query is null";
    public static final String ERR_QUERY_EXECUTION = "Query execution error";

    /**
     * Check if the primary key is type of AbstractKey.
     * @param keyOfDto primary key to take checking
     */
    public static void checkIsAbstractKey(Object keyOfDto) {
        // Null is caught here so it gets its own message instead of the type-mismatch one.
        if (keyOfDto == null) {
            throw new IllegalArgumentException(ERR_CONTAIN_NULL_VALUE);

        } else if (!(keyOfDto instanceof AbstractKey)) {
            throw new IllegalArgumentException(keyOfDto + " is not type of AbstractKey,"
                    + " please pass AbstractKey of a Dto as an object inside the input list");
        } else if (((AbstractKey) keyOfDto).getSortedFields().stream().anyMatch(f -> f == null)) {
            throw new IllegalArgumentException(keyOfDto + ERR_CONTAIN_NULL_VALUE);
        }
    }

    /**
     * Check if values inside the list are type of AbstractKey
     * @param keysOfDtos list of keys with type of AbstractKey
     */
    public static void checkIsAbstractKeyOfDtos(Collection<?> keysOfDtos) {
        // A null collection is rejected, but an empty one passes. Checking stops at the first
        // invalid key.
        if (keysOfDtos == null) {
            throw new IllegalArgumentException(ERR_INPUT_IS_NULL);
        }
        keysOfDtos.stream()
                .forEach(keyOfDto -> {
                    checkIsAbstractKey(keyOfDto);
                });
    }

    /**
     * Check if values inside the list are type of the primary key defined in DTO
     * @param keys values contains inside DTO that will include the primary key
     * @param dtoCacheEntity cached DTO entity that contains the primary key type
     */
    public static void checkIsATypeOfPrimaryKeyList(Collection<?> keys, DTOCacheEntity dtoCacheEntity) {
        DTOKeyColumn keyColumn = dtoCacheEntity.getDtoKeyColumn();
        // Three key shapes. A composite key in a separate object must be an AbstractKey. An inline
        // composite key must be a List sized to the number of key columns. A single key only has
        // to be non-null, and its type is not checked.
        if (keyColumn.isCompositeKey()) {
            if (keyColumn.isSeperateKeyObject()) {
                checkIsAbstractKeyOfDtos(keys);
            } else {
                checkIsPrimaryKeyListOfDtos(keys, keyColumn.getAllKeyColumns().size());
            }
        } else {
            checkIsSingleKeyOfDtos(keys);
        }
    }

    /**
     * Check if values inside the list are type of the entity defined in DTO
     * @param entities DTO entities to be taken the checking
     */
    public static void checkIsEntityList(Collection<?> entities) {
        if (entities == null) {
            throw new IllegalArgumentException(ERR_INPUT_IS_NULL);
        }
        // A null entity is reported as a wrong type. Any element whose class has no DTO cache
        // entry also fails.
        if (entities.stream().anyMatch(e -> e == null || DTOCacheUtil.getDTOCache(e.getClass()) == null)) {
            throw new IllegalArgumentException(ERR_ENTITY_TYPE_WRONG);
        }
    }

    /**
     * Check if the keys is type of the primary key defined in DTO
     * @param keysOfDto primary key to take checking
     * @param primaryKeySize the size of the primary key defined in DTO
     */
    public static void checkIsPrimaryKeyList(Object keysOfDto, int primaryKeySize) {
        // Checks run in this order: null, List type, length, null elements. With primaryKeySize 2,
        // [a] fails on length and [a, null] fails on the null element.
        if (keysOfDto == null) {
            throw new IllegalArgumentException(ERR_CONTAIN_NULL_VALUE);

        } else if (!(keysOfDto instanceof List)) {
            throw new IllegalArgumentException(keysOfDto + " is not type of List,"
                    + " please pass primary key of a dto as a list inside the input list");
        } else if (((List<?>) keysOfDto).size() != primaryKeySize) {
            throw new IllegalArgumentException(keysOfDto + " is invalid, expecting length of " + primaryKeySize);
        } else if (((List<?>) keysOfDto).stream().anyMatch(k -> k == null)) {
            throw new IllegalArgumentException(keysOfDto + ERR_CONTAIN_NULL_VALUE);
        }
    }

    /**
     * Check if values inside the list are type of the primary key defined in DTO
     * @param keysOfDtos list of keys with type of primary key defined in DTO
     * @param primaryKeySize the size of the primary key defined in DTO
     */
    public static void checkIsPrimaryKeyListOfDtos(Collection<?> keysOfDtos, int primaryKeySize) {
        if (keysOfDtos == null) {
            throw new IllegalArgumentException(ERR_INPUT_IS_NULL);
        }
        keysOfDtos
                .stream()
                .forEach(keysOfDto -> {
                    checkIsPrimaryKeyList(keysOfDto, primaryKeySize);
                });
    }

    /**
     * Check if search condition object is empty or not
     * @param conditions search condition object to take the checking
     */
    public static void checkSearchConditions(SearchConditions conditions) {
        // Only null is rejected. A conditions object with no conditions passes.
        if (conditions == null) {
            throw new IllegalArgumentException("Search conditions should not be null.");
        }
    }

    /**
     * Check if values inside the list are type of non-composite primary key defined in DTO
     * @param keysOfDtos list of keys with type of non-composite primary key defined in DTO
     */
    public static void checkIsSingleKeyOfDtos(Collection<?> keysOfDtos) {
        if (keysOfDtos == null) {
            throw new IllegalArgumentException(ERR_INPUT_IS_NULL);
        }
        if (keysOfDtos.stream().anyMatch(keyOfDto -> keyOfDto == null)) {
            // The message prints the whole collection, not just the offending key.
            throw new IllegalArgumentException(keysOfDtos + ERR_CONTAIN_NULL_VALUE);
        }
    }

}
