/*
 * Converts between DTO field values and the column values bound to, or read from, DataStax driver
 * rows. On the write side, convertFieldToColumnDatastax reads a field reflectively and hands it to
 * convertToColumnDatastax. That method passes driver-native types through and reshapes a few:
 * short to int, char to a string, byte to a one-byte buffer, and a key LocalDate to epoch days. It
 * serializes everything else through SerializerWrapper, element by element for lists, sets and
 * maps. On the read side, getByEntity builds a new DTO, fills its key through setKey or
 * getCompositeKey, then fills each cached column through convertColumnToFieldDatastax, which
 * undoes those mappings. Every branch choice comes from the DTOCacheEntity metadata (collection,
 * general-type, key and counter flags), and the list helpers repeat the per-row conversion over a
 * row iterator.
 */
package com.soltafen.company.access.cassandra;

import com.datastax.driver.core.Row;
import com.soltafen.company.access.cassandra.exception.CassandraDataAccessException;
import com.soltafen.company.access.cassandra.exception.CassandraDeserializationException;
import com.soltafen.company.access.cassandra.serialization.SerializerWrapper;
import com.soltafen.company.access.cassandra.util.TypeUtil;
import com.soltafen.company.dto.key.AbstractKey;
import com.soltafen.company.framework.serializer.CompanySerializationException;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerializeUtil {
    private static final Logger log = LoggerFactory.getLogger(SerializeUtil.class);

    /**
     * Format arguments in order: the entity's simple class name or column family name, the row's
     * toString, the field or column name, and the failure message; the read paths that wrap
     * conversion failures all use it.
     */
    private static final String DESERIALIZATION_FAIL = "In class '%s', row %s, unable to deserialize field '%s' with error \n%s.";

    /**
     *
     * Convert the key of DTO to CQL key.
     *
     * It will convert LocalDate to long date.(days)
     *
     * @param keyValues
     */
    public static List<Object> convertKeyValues(List<?> keyValues) {
        // Builds a new list in the same order and leaves the argument untouched, e.g. [LocalDate
        // 1970-01-02, "a"] becomes [1L, "a"]; elements must be non-null because getClass is called
        // on each.
        List<Object> convertedKeyValues = new ArrayList<>();
        for (Object keyValue : keyValues) {
            // Exact class comparison, so only LocalDate itself is converted, matching how
            // convertToColumnDatastax stores key LocalDate fields as epoch days.
            if (keyValue.getClass() == LocalDate.class) {
                LocalDate localDate = (LocalDate) keyValue;

                // Now, convert the DTO field to Cassandra Object
                convertedKeyValues.add(localDate.toEpochDay());
            } else {
                convertedKeyValues.add(keyValue);
            }
        }

        return convertedKeyValues;
    }

    /**
     * Convert the field data (as column) from DTO to Cassandra Data Type.
     */
    public static <T> Object convertFieldToColumnDatastax(Field field, T entity,
            DTOCacheEntity dtoCacheEntity, boolean isKey) {

        String fieldName = field.getName();
        Object object = null;

        try {
            // A field not accessible from this class makes field.get throw IllegalAccessException,
            // which is logged and rethrown as CassandraDataAccessException.
            object = field.get(entity);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            log.error(e.getMessage(), e);
            throw new CassandraDataAccessException(e.getMessage(), e);
        }

        // object can be null
        if (object == null) {
            // A null field value becomes a null column value before any type is looked at.
            return null;
        }

        // The declared field type, not the runtime class of the value, picks the branch, so a
        // field declared with a supertype falls through to the collection or serialization
        // branches even when it holds, say, a String.
        Class<?> clazz = field.getType();
        return convertToColumnDatastax(fieldName, clazz, object, dtoCacheEntity, isKey);
    }

    /**
     * Convert object value into Cassandra data.
     *
     * @param fieldName
     * @param clazz
     * @param value
     * @param dtoCacheEntity
     * @param isKeyField
     */
    public static Object convertToColumnDatastax(String fieldName, Class<?> clazz, Object value,
            DTOCacheEntity dtoCacheEntity, boolean isKeyField) {
        if (value == null) {
            return null;
        }

        // Types the driver maps natively are returned as they are; only short, char, byte and key
        // LocalDate are reshaped before binding.
        if (clazz == String.class) {
            return value;
        } else if (clazz == int.class || clazz == Integer.class) {
            return value;
        } else if (clazz == long.class || clazz == Long.class) {
            return value;
        } else if (clazz == java.util.Date.class) {
            return value;
        } else if (clazz == boolean.class || clazz == Boolean.class) {
            return value;
        } else if (clazz == short.class || clazz == Short.class) {
            // Shorts are widened through their string form, e.g. (short) 7 becomes Integer 7, so
            // they bind as an int column; convertColumnToFieldDatastax narrows them back with a
            // cast.
            return Integer.parseInt(value.toString());
        } else if (clazz == float.class || clazz == Float.class) {
            return value;
        } else if (clazz == double.class || clazz == Double.class) {
            return value;
        } else if (clazz == char.class || clazz == Character.class) {
            // Characters are stored as one-character strings, and the read side takes charAt(0).
            return "" + value;
        } else if (clazz == ByteBuffer.class) {
            return value;
        } else if (clazz == UUID.class) {
            return value;
        } else if (clazz == LocalDate.class && isKeyField) {
            LocalDate localDate = (LocalDate) value;

            return localDate.toEpochDay();
        } else if (clazz == byte.class || clazz == Byte.class) {
            // A byte becomes a one-byte buffer, which the read side turns back into a byte with
            // getBytes().get().
            return ByteBuffer.wrap(new byte[] {(Byte) value});
        } else if (clazz == BigDecimal.class) {
            return value;
        } else if (clazz == BigInteger.class) {
            return value;
        } else if (clazz == InetAddress.class) {
            return value;
        } else if (dtoCacheEntity.isCollectionType(fieldName)) {
            // Collection type could also be of the base types, or of objects.
            // In the case of objects, they have to be separately serialized.
            if (value instanceof java.util.List<?>) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) value;
                // An empty list, or one whose element type TypeUtil.isPrimitiveType accepts, is
                // returned as the same instance; otherwise every element is serialized to a
                // ByteBuffer.
                if (list.size() == 0 || TypeUtil.isPrimitiveType((dtoCacheEntity.getCollectionTypeColumns().get(fieldName)).getValueType())) {
                    return value;
                }
                Class<?> valueType = (dtoCacheEntity.getCollectionTypeColumns().get(fieldName)).getValueType();
                // When true, each element is written with serializeWithClass, and the read side
                // then tries deserializeWithClass first for the same field.
                boolean isValueGeneric = TypeUtil.isGeneralType(valueType);
                // Presized to the element count and filled in iteration order, so the stored list
                // keeps the original element order.
                List<Object> toBeInserted = new ArrayList<>(list.size());

                for (Object object : list) {
                    ByteBuffer byteBuffer = serialize(object, isValueGeneric);
                    toBeInserted.add(byteBuffer);
                }

                return toBeInserted;
            } else if (value instanceof java.util.Set<?>) {
                @SuppressWarnings("unchecked")
                Set<Object> set = (Set<Object>) value;
                if (set.size() == 0 || TypeUtil.isPrimitiveType((dtoCacheEntity.getCollectionTypeColumns().get(fieldName)).getValueType())) {
                    return value;
                }
                Class<?> valueType = (dtoCacheEntity.getCollectionTypeColumns().get(fieldName)).getValueType();
                boolean isValueGeneric = TypeUtil.isGeneralType(valueType);
                // Serialized elements go into a HashSet of buffers; ByteBuffer equality compares
                // remaining content, so two elements with identical serialized bytes collapse into
                // one entry.
                Set<Object> toBeInserted = new HashSet<>();
                for (Object object : set) {
                    ByteBuffer byteBuffer = serialize(object, isValueGeneric);
                    toBeInserted.add(byteBuffer);
                }

                return toBeInserted;
            } else if (value instanceof java.util.Map<?, ?>) {
                @SuppressWarnings("unchecked")
                Map<Object, Object> map = (Map<Object, Object>) value;

                Class<?> keyType = (dtoCacheEntity.getCollectionTypeColumns().get(fieldName)).getKeyType();
                Class<?> valueType = (dtoCacheEntity.getCollectionTypeColumns().get(fieldName)).getValueType();

                // The map is returned unchanged only if it is empty or both key and value types
                // are primitive; with a mix, the loop below serializes only the non-primitive
                // side.
                if (map.size() == 0
                        || (TypeUtil.isPrimitiveType(keyType) && TypeUtil.isPrimitiveType(valueType))) {
                    return value;
                }

                Map<Object, Object> toBeInserted = new HashMap<>();

                // Get iterator from map entry set.
                Iterator<?> entrySetIterator = map.entrySet().iterator();

                // Computed once outside the loop because the key and value types belong to the
                // field, not to each entry.
                boolean isKeyGeneric = TypeUtil.isGeneralType(keyType);
                boolean isValueGeneric = TypeUtil.isGeneralType(valueType);

                while (entrySetIterator.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) entrySetIterator.next();
                    Object keyObject = entry.getKey();
                    Object valueObject = entry.getValue();

                    if (!TypeUtil.isPrimitiveType(keyType)) {
                        keyObject = serialize(keyObject, isKeyGeneric);
                    }

                    if (!TypeUtil.isPrimitiveType(valueType)) {
                        valueObject = serialize(valueObject, isValueGeneric);
                    }

                    toBeInserted.put(keyObject, valueObject);
                }
                return toBeInserted;
            } else {
                // Reached when the metadata flags a collection but the value is none of List, Set
                // or Map, e.g. an ArrayDeque.
                throw new IllegalArgumentException(fieldName + " collection type is Unknown.");
            }
        } else {
            // Any other type is serialized whole, and the general-type flag from the metadata
            // decides whether its class is written alongside it.
            boolean isGenericTypeField = dtoCacheEntity.getGeneralTypeFields().contains(fieldName);
            return serialize(value, isGenericTypeField);
        }
    }


    /**
     *
     * Convert the data from Cassandra Type to DTO Type.
     *
     * @param row
     * @param field
     * @param dtoCacheEntity
     * @param isKeyField
     */
    public static Object convertColumnToFieldDatastax(Row row, Field field, DTOCacheEntity dtoCacheEntity, boolean isKeyField) {
        Class<?> clazz = field.getType();
        String fieldName = field.getName();

        // Reads go by the converted column name from the cache, not by the Java field name.
        String columnName = dtoCacheEntity.getConvertedName(fieldName);

        try {
            // A null column yields null for ordinary DTOs, which getByEntity treats as leave the
            // field unset; counter DTOs get the cached default counter value instead.
            if (row.isNull(columnName)) {
                return dtoCacheEntity.isCounter() || dtoCacheEntity.isSingleCounter()
                        ? dtoCacheEntity.getDefaultCounterValue() : null;
            }
        } catch (java.lang.IllegalArgumentException e) {
            // The column is not defined in the row metadata.
            return null;
        }

        // The branch order mirrors convertToColumnDatastax, so each write-side mapping is undone
        // here for the same declared type.
        if (clazz == java.lang.String.class) {
            return row.getString(columnName);
        } else if (clazz == int.class || clazz == java.lang.Integer.class) {
            return row.getInt(columnName);
        } else if (clazz == long.class || clazz == java.lang.Long.class) {
            return row.getLong(columnName);
        } else if (clazz == java.util.Date.class) {
            return row.getDate(columnName);
        } else if (clazz == boolean.class || clazz == java.lang.Boolean.class) {
            return row.getBool(columnName);
        } else if (clazz == short.class || clazz == java.lang.Short.class) {
            // Stored as int by the write side and narrowed back with a cast; an int outside short
            // range wraps, e.g. 40000 becomes -25536.
            return (short) row.getInt(columnName);
        } else if (clazz == float.class || clazz == java.lang.Float.class) {
            return row.getFloat(columnName);
        } else if (clazz == double.class || clazz == java.lang.Double.class) {
            return row.getDouble(columnName);
        } else if (clazz == char.class || clazz == java.lang.Character.class) {
            // Takes the first character of the stored string.
            return row.getString(columnName).charAt(0);
        } else if (clazz == ByteBuffer.class) {
            // getBytesUnsafe returns the raw column bytes without checking the column's CQL type.
            return row.getBytesUnsafe(columnName);
        } else if (clazz == UUID.class) {
            return row.getUUID(columnName);
        } else if (clazz == LocalDate.class && isKeyField) {
            // Key LocalDate columns hold epoch days as a long, e.g. 10957 reads back as
            // 2000-01-01.
            long epochDay = row.getLong(columnName);
            return LocalDate.ofEpochDay(epochDay);
        } else if (clazz == byte.class || clazz == java.lang.Byte.class) {
            // Reads the first byte of the stored one-byte blob.
            return row.getBytes(columnName).get();
        } else if (clazz == BigDecimal.class) {
            return row.getDecimal(columnName);
        } else if (clazz == BigInteger.class) {
            return row.getVarint(columnName);
        } else if (clazz == InetAddress.class) {
            return row.getInet(columnName);
        } else if (dtoCacheEntity.isListField(fieldName)) {
            Class<?> valueType = (dtoCacheEntity.getCollectionTypeColumns().get(fieldName)).getValueType();
            if (TypeUtil.isPrimitiveType(valueType)) {
                // The driver's list is copied into a fresh ArrayList by toMutableCollection, so
                // the DTO does not hold the driver's own instance.
                return toMutableCollection(row.getList(columnName, valueType));
            }

            // General Class type: we need to do a two-step deserialization
            List<ByteBuffer> byteBuffers = row.getList(columnName, ByteBuffer.class);
            // Each stored blob is deserialized against the element type in stored order; for
            // general types the class written with the bytes is tried first.
            List<Object> result = new ArrayList<>();

            boolean isValueGeneric = TypeUtil.isGeneralType(valueType);
            for (ByteBuffer byteBufferObject : byteBuffers) {
                Object object = deserialize(byteBufferObject, valueType, isValueGeneric);
                result.add(object);
            }

            return result;
        } else if (dtoCacheEntity.isSetField(fieldName)) {
            Class<?> valueType = (dtoCacheEntity.getCollectionTypeColumns().get(fieldName)).getValueType();
            if (TypeUtil.isPrimitiveType(valueType)) {
                return toMutableCollection(row.getSet(columnName, valueType));
            }

            // General Class type: we need to do a two-step deserialization
            Set<ByteBuffer> byteBuffers = row.getSet(columnName, ByteBuffer.class);
            Set<Object> result = new HashSet<>();
            boolean isValueGeneric = TypeUtil.isGeneralType(valueType);

            for (ByteBuffer byteBufferObject : byteBuffers) {
                Object object = deserialize(byteBufferObject, valueType, isValueGeneric);
                result.add(object);
            }

            return result;
        } else if (dtoCacheEntity.isMapField(fieldName)) {
            Class<?> keyType = (dtoCacheEntity.getCollectionTypeColumns().get(fieldName)).getKeyType();
            Class<?> valueType = (dtoCacheEntity.getCollectionTypeColumns().get(fieldName)).getValueType();
            // Only when both key and value types are primitive is the driver map copied directly.
            if (TypeUtil.isPrimitiveType(valueType) && TypeUtil.isPrimitiveType(keyType)) {
                return toMutableCollection(row.getMap(columnName, keyType, valueType));
            }

            // Map<Object, Object>
            Class<?> keyClass = TypeUtil.isPrimitiveType(keyType) ? keyType : ByteBuffer.class;
            // Each side is read with its own type if primitive, else as ByteBuffer, matching the
            // write side, which serialized only the non-primitive side.
            Class<?> valueClass = TypeUtil.isPrimitiveType(valueType) ? valueType : ByteBuffer.class;
            Map<?, ?> map = row.getMap(columnName, keyClass , valueClass);

            // General Class type: we need to do a two-step deserialization
            Map<Object, Object> result = new HashMap<>();

            // Get iterator from map entry set.
            Iterator<?> iterator = map.entrySet().iterator();
            boolean isKeyGeneric = TypeUtil.isGeneralType(keyType);
            boolean isValueGeneric = TypeUtil.isGeneralType(valueType);
            while (iterator.hasNext()) {
                @SuppressWarnings("unchecked")
                Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) iterator.next();
                Object keyObject = entry.getKey();
                Object valueObject = entry.getValue();
                // The cast holds because keyClass was set to ByteBuffer whenever keyType is not
                // primitive; the same applies to the value below.
                if (!TypeUtil.isPrimitiveType(keyType)) {
                    keyObject = deserialize((ByteBuffer) keyObject, keyType, isKeyGeneric);
                }
                if (!TypeUtil.isPrimitiveType(valueType)) {
                    valueObject = deserialize((ByteBuffer) valueObject, valueType, isValueGeneric);
                }

                result.put(keyObject, valueObject);
            }

            return result;
        } else {
            // Anything else was written by serialize, so its raw bytes go to deserialize with the
            // declared field type.
            ByteBuffer byteBuffer = row.getBytesUnsafe(columnName);
            boolean isGenericTypeField = dtoCacheEntity.getGeneralTypeFields().contains(field.getName());

            return deserialize(byteBuffer, field.getType(), isGenericTypeField);
        }
    }

    /**
     * Copy the collection into a mutable one.
     *
     * @param immutableCollection
     * @return the mutable collection
     */
    private static Object toMutableCollection(Object immutableCollection) {
        // Copies Set, List or Map contents into a HashSet, ArrayList or HashMap; a Set copy may
        // not keep the source's iteration order, and any other input throws
        // UnsupportedOperationException.
        if (immutableCollection instanceof Set) {
            @SuppressWarnings("unchecked")
            Set<?> origData = Set.class.cast(immutableCollection);
            Set<Object> data = new HashSet<>();
            data.addAll(origData);
            return data;

        } else if (immutableCollection instanceof java.util.List) {
            @SuppressWarnings("unchecked")
            List<?> origData = (List<?>) List.class.cast(immutableCollection);
            List<Object> data = new ArrayList<>();
            data.addAll(origData);
            return data;
        } else if (immutableCollection instanceof java.util.Map) {
            @SuppressWarnings("unchecked")
            Map<?, ?> origData = (Map<?, ?>) Map.class.cast(immutableCollection);
            Map<Object, Object> data = new HashMap<>();
            data.putAll(origData);
            return data;
        } else {
            throw new UnsupportedOperationException("Collection data type not supported");
        }
    }

    /**
     *
     * Return a DTO instance with the information of RowData and its class type.
     *
     * @return the specified data
     *
     * @param row the result from database query
     * @param entityClass the model class
     */
    public static <T> T getByEntity(Row row, Class<T> entityClass) {
        // Passes a null cache entry so the overload looks the entry up by class.
        return getByEntity(row, entityClass, null);
    }

    public static <T> T getByEntity(Row row, Class<T> entityClass, DTOCacheEntity dtoCacheEntity) {
        // A null row maps to a null DTO, and so does a class with no cache entry.
        if (row == null) {
            return null;
        }

        if (dtoCacheEntity == null) {
            dtoCacheEntity = DTOCacheUtil.getDTOCache(entityClass);

            if (dtoCacheEntity == null) {
                return null;
            }
        }

        // Key fields are filled first; the value returned by setKey is kept only to attach to
        // CassandraDeserializationException if a later column fails.
        T returnEntity = DtoUtil.makeNewInstance(entityClass);

        Object keyObject = setKey(row, returnEntity, dtoCacheEntity);

        // Walks the cached columns in list order, converting with isKeyField false, so a LocalDate
        // among them is deserialized rather than read as epoch days.
        for (int i = 0; i < dtoCacheEntity.getColumns().size(); i++) {
            DTOColumn dtoColumn = dtoCacheEntity.getColumns().get(i);
            Field field = dtoColumn.getField();
            MethodHandle methodHandle = dtoColumn.getMethodHandle();

            Object value = null;
            try {
                value = convertColumnToFieldDatastax(row, field, dtoCacheEntity, false);
            } catch (Exception e) {
                String errorMsg = String.format(DESERIALIZATION_FAIL,
                        entityClass.getSimpleName(), row.toString(), field.getName(), e.getMessage());
                log.error(errorMsg, e.getCause());

                throw new CassandraDeserializationException(keyObject, errorMsg, e);
            }
            try {
                // Null values are skipped, which leaves the field as the new instance holds it.
                // invokeExact requires the handle's type to match the call site (Object,
                // Object)void exactly; any mismatch throws WrongMethodTypeException, which is
                // wrapped below.
                if (value != null) {
                    methodHandle.invokeExact(returnEntity, value);
                }
            } catch (Throwable e) {
                // Only the cause is carried over, so a Throwable without a cause becomes an
                // IllegalStateException with a null cause and just its message.
                throw new IllegalStateException(e.getMessage(), e.getCause());
            }
        }

        return returnEntity;
    }

    /**
     * Fills the key part of the DTO and returns either the built key object or the list of key
     * values read, in key column order.
     */
    private static <T> Object setKey(Row row, T returnEntity, DTOCacheEntity dtoCacheEntity) {
        DTOKeyColumn keyColumn = dtoCacheEntity.getDtoKeyColumn();

        // A composite key held in its own object field is built whole by getCompositeKey, then set
        // on the DTO with one handle call.
        if (keyColumn.isCompositeKey() && keyColumn.isSeperateKeyObject()) {
            try {
                Object abstractKey = getCompositeKey(row, dtoCacheEntity);

                // The composite key is a subclass of AbstractKey.class, we should set it to the field of DTO.
                keyColumn.getColumn().getMethodHandle().invokeExact(returnEntity, abstractKey);

                return abstractKey;
            } catch (Throwable e) {
                throw new IllegalStateException(e.getMessage(), e.getCause());
            }
        } else {
            // Key columns set one by one on the DTO
            List<Object> keysOfDto = new ArrayList<>();

            // Otherwise each key column is converted with isKeyField true and set directly on the
            // DTO; a null value is still added to the returned list, so positions match
            // getAllKeyColumns.
            for (DTOColumn column : keyColumn.getAllKeyColumns()) {
                Object keyValue = null;

                try {
                    keyValue = convertColumnToFieldDatastax(row, column.getField(), dtoCacheEntity, true);
                } catch (Exception e) {
                    String errorMsg =
                            String.format(DESERIALIZATION_FAIL, returnEntity.getClass().getSimpleName(),
                                    row.toString(), column.getName(), e.getMessage());
                    log.error(errorMsg, e.getCause());

                    throw new CassandraDataAccessException(errorMsg, e);
                }

                try {
                    if (keyValue != null) {
                        column.getMethodHandle().invokeExact(returnEntity, keyValue);
                    }
                } catch (Throwable e) {
                    log.error(e.getMessage(), e);
                    throw new IllegalStateException(e.getMessage(), e.getCause());
                }

                keysOfDto.add(keyValue);
            }

            return keysOfDto;
        }
    }

    /**
     * Convert the row data to target entity list.
     *
     * @return the specified data
     * @param keyList
     * @param rows the result from database query
     * @param entity the model class
     * @param dtoCacheEntity
     */
    public static <T> List<T> getEntityListDatastax(List<byte[]> keyList, Iterator<Row> rows, Class<T> entity,
            DTOCacheEntity dtoCacheEntity) {

        // Rows that getByEntity maps to null are dropped, so the result can be shorter than the
        // number of rows.
        List<T> resultList = new ArrayList<T>();
        while (rows.hasNext()) {
            Row row = rows.next();

            T o = getByEntity(row, entity, dtoCacheEntity);
            if (o != null) {
                resultList.add(o);
            }
        }

        return resultList;
    }

    /**
     * Get column value list.
     *
     * @param rows the result from database query
     * @param columns the columns to read
     * @param dtoCacheEntity
     * @return the specified column value list
     */
    public static <T> List<List<T>> getColumnValueList(Iterator<Row> rows, List<DTOColumn> columns,
            DTOCacheEntity dtoCacheEntity) {
        // Produces one inner list per row, with values in the order of columns; a column is
        // converted as a key when the cache names it a key column, so key LocalDates come back as
        // dates.
        List<List<T>> resultList = new ArrayList<List<T>>();
        List<T> columnList = null;
        while (rows.hasNext()) {
            Row row = rows.next();
            columnList = new ArrayList<T>();

            for (DTOColumn column : columns) {
                T field = null;

                try {
                    field = (T) convertColumnToFieldDatastax(row, column.getField(), dtoCacheEntity,
                            dtoCacheEntity.isKeyColumn(column.getName()));
                } catch (Exception e) {
                    String errorMsg = String.format(DESERIALIZATION_FAIL, dtoCacheEntity.getCfName(), row.toString(), column.getName(), e.getMessage());
                    log.error(errorMsg, e.getCause());

                    throw new CassandraDataAccessException(errorMsg, e);
                }

                // A null column value stays as a null entry, so positions still line up with
                // columns.
                columnList.add(field);
            }

            resultList.add(columnList);
        }

        return resultList;
    }

    /**
     * Convert the row data list to the composite key list.
     *
     * @param rows
     * @param dtoCacheEntity
     * @return the specified key data
     */
    @SuppressWarnings("unchecked")
    public static <K, T> List<K> getCompositeKeyList(Iterator<Row> rows, DTOCacheEntity dtoCacheEntity) {
        // Only DTOs with composite keys are accepted; each row then goes through getCompositeKey,
        // so K is either the key object type or List<Object>.
        if (!dtoCacheEntity.getDtoKeyColumn().isCompositeKey()) {
            throw new IllegalArgumentException("The type of key for this DTO is not composite key.");
        }

        List<K> resultList = new ArrayList<K>();
        while (rows.hasNext()) {
            Row row = rows.next();

            resultList.add((K) SerializeUtil.getCompositeKey(row, dtoCacheEntity));
        }

        return resultList;
    }

    /**
     * Convert the row data to the composite key of the matched key columns.
     *
     * <p>The return result could be: List<Object> or specific composite key object.
     *
     * @param row the row to retrieve data
     *
     * @param dtoCacheEntity
     * @return the composite key value in specific format
     */
    @SuppressWarnings("unchecked")
    public static <K, T> K getCompositeKey(Row row, DTOCacheEntity dtoCacheEntity) {
        DTOKeyColumn keyColumn = dtoCacheEntity.getDtoKeyColumn();

        if (keyColumn.isSeperateKeyObject()) {
            // The type must be AbstractKey. The field itself is a AbstractKey object.
            
            AbstractKey result = (AbstractKey) DtoUtil.makeNewInstance(keyColumn.getColumn().getField().getType());

            // Then, try to set the value for the fields within the key object.
            for (DTOCompositeKeyColumn compositeKeyColumn : keyColumn.getCompositeKeyColumns()) {
                // Each inner key field is read from the row with isKeyField true and set on the
                // key object through its own handle; null values leave that field of the key
                // object untouched.
                Field innerKeyField = compositeKeyColumn.getColumn().getField();
                MethodHandle innerMethodHandle = compositeKeyColumn.getColumn().getMethodHandle();

                Object keyValue = null;

                try {
                    keyValue = convertColumnToFieldDatastax(row, innerKeyField, dtoCacheEntity, true);
                } catch (Exception e) {
                    String errorMsg = String.format(DESERIALIZATION_FAIL, dtoCacheEntity.getCfName(), row.toString(), innerKeyField.getName(), e.getMessage());
                    log.error(errorMsg, e.getCause());

                    throw new CassandraDataAccessException(errorMsg, e);
                }

                // The (Object) cast on result below makes the call site type (Object, Object)void,
                // which invokeExact requires to match the handle exactly.
                try {
                    if (keyValue != null) {
                        // Set the value of the key field in the key object.
                        innerMethodHandle.invokeExact((Object) result, keyValue);
                    }
                } catch (Throwable e) {
                    throw new IllegalStateException(e.getMessage(), e.getCause());
                }
            }

            return (K) result;
        } else {
            // The key is multiple columns, so it is expressed by a list.
            List<Object> result = new ArrayList<>();

            // Unlike the key-object branch, conversion errors here propagate unwrapped and null
            // values are kept, so the list has one entry per composite key column, in metadata
            // order.
            for (DTOCompositeKeyColumn compositeKeyColumn : keyColumn.getCompositeKeyColumns()) {
                Field keyField = compositeKeyColumn.getColumn().getField();

                result.add(convertColumnToFieldDatastax(row, keyField, dtoCacheEntity, true));
            }

            return (K) result;
        }
    }

    /**
     * Deserialize an object from the given byte buffer.
     *
     * @param byteBuffer
     * @param clazz
     * @param isGeneralTypeField
     */
    private static Object deserialize(ByteBuffer byteBuffer, Class<?> clazz,
            boolean isGeneralTypeField) {
        // A null buffer, as from a null column, deserializes to null.
        if (byteBuffer == null) {
            return null;
        }

        // General-type buffers are first read as carrying their class; if that throws, the buffer
        // is rewound, because the failed attempt may have moved its position, and read again as
        // the declared class.
        if (isGeneralTypeField) {
            try {
                return SerializerWrapper.deserializeWithClass(byteBuffer);
            } catch(Throwable e) {
                String errorMsg = e.getMessage();
                // Fall back to deserializing with the declared class.
                byteBuffer.rewind();
                try {
                    return SerializerWrapper.deserialize(byteBuffer, clazz);
                } catch(Throwable ee) {
                    // Both failure messages are joined so the thrown exception reports both
                    // attempts, while its cause is the first failure.
                    errorMsg = errorMsg + " \n" + ee.getMessage();
                    throw new CompanySerializationException(errorMsg, e);
                }
            }
        } else {
            return SerializerWrapper.deserialize(byteBuffer, clazz);
        }
    }

    /**
     * Serialize an object into a byte buffer.
     *
     * @param object
     * @param isGenericTypeField
     */
    public static ByteBuffer serialize(Object object, boolean isGenericTypeField) {
        // The flag here must match the one given to deserialize when the value is read back, since
        // the write path picks serializeWithClass and the read path picks deserializeWithClass on
        // the same flag.
        if (isGenericTypeField) {
            return SerializerWrapper.serializeWithClass(object);
        } else {
            return SerializerWrapper.serialize(object);
        }
    }

}
