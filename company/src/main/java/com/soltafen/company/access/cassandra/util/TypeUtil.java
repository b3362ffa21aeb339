/*
 * Reflection helpers that map Java fields and classes onto CQL column type names. getCQLType picks
 * a field's column type from the entity's counter flags and its collection and timeuuid metadata,
 * and falls back to javaToCqlType for everything else. javaToCqlType maps a class to a scalar CQL
 * name and uses blob for anything it does not recognise. The remaining methods test whether a
 * field still holds its type's zero value and classify classes as value-like or general.
 */
package com.soltafen.company.access.cassandra.util;

import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOCollectionTypeColumn;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.util.Date;
import java.util.UUID;

public class TypeUtil {
	public static boolean isDefaultValueField(Field field, Object object) {
		// Makes private fields readable before the get below.
		field.setAccessible(true);

		try {
			Class<?> clazz = field.getType();
			// For a primitive field, get returns the boxed wrapper, which is why each branch casts
			// to a wrapper class.
			Object value = field.get(object);
			if (clazz == byte.class) {
				return ((Byte) value).byteValue() == 0;
			} else if (clazz == short.class) {
				return ((Short) value).shortValue() == 0;
			} else if (clazz == int.class) {
				return ((Integer) value).intValue() == 0;
			} else if (clazz == long.class) {
				return ((Long) value).longValue() == 0;
			} else if (clazz == float.class) {
				// Negative zero also compares equal to 0.0f, while NaN never counts as default.
				return ((Float) value).floatValue() == 0.0f;
			} else if (clazz == double.class) {
				return ((Double) value).doubleValue() == 0.0;
			} else if (clazz == char.class) {
				return ((Character) value).charValue() == 0;
			} else if (clazz == boolean.class) {
				return ((Boolean) value).booleanValue() == false;
			} else {
				// For reference types only null counts as default, so an Integer field holding 0
				// is not default.
				return value == null;
			}
		} catch (IllegalArgumentException | IllegalAccessException e) {
			// A field that cannot be read, for example because object is not an instance of its
			// declaring class, is reported as default.
			return true;
		}
	}

	public static String javaToCqlType(Class<?> clazz) {
		return javaToCqlType(clazz, false);
	}

	/**
	 * isKey only changes the result for LocalDate. Matching is by exact class, so a subclass of a
	 * listed class falls through to blob.
	 */
	public static String javaToCqlType(Class<?> clazz, boolean isKey) {
		String cqlType = "blob";
		if (clazz == String.class || clazz == char.class || clazz == Character.class) {
			cqlType = "text";
		} else if (clazz == int.class || clazz == Integer.class || clazz == short.class || clazz == Short.class) {
			cqlType = "int";
		} else if (clazz == long.class || clazz == Long.class) {
			cqlType = "bigint";
		} else if (clazz == Date.class) {
			cqlType = "timestamp";
		} else if (clazz == boolean.class || clazz == Boolean.class) {
			cqlType = "boolean";
		} else if (clazz == float.class || clazz == Float.class) {
			cqlType = "float";
		} else if (clazz == double.class || clazz == Double.class) {
			cqlType = "double";
		} else if (clazz == ByteBuffer.class) {
			cqlType = "blob";
		} else if (clazz == UUID.class) {
			cqlType = "uuid";
		} else if (clazz == BigDecimal.class) {
			cqlType = "decimal";
		} else if (clazz == BigInteger.class) {
			cqlType = "varint";
		} else if (clazz == InetAddress.class) {
			cqlType = "inet";
		} else if (clazz == LocalDate.class && isKey) {
			// a LocalDate used as a key is stored as its epoch day, which is a long
			cqlType = "bigint";
		} else {
			// A LocalDate that is not a key ends up here as blob.
			cqlType = "blob";
		}

		return cqlType;
	}

	public static String getCQLType(Field field, boolean isKey, DTOCacheEntity dtoCacheEntity) {
		String cqlType = "blob";
		boolean isCounter = dtoCacheEntity.isCounter();
		boolean isSingleCounter = dtoCacheEntity.isSingleCounter();
		Class<?> fieldType = field.getType();
		String fieldName = field.getName();
		// In a counter table every non-key column must be long or Long and becomes counter. Key
		// columns skip this check and are mapped normally.
		if ((isCounter || isSingleCounter) && !isKey && (fieldType != long.class && fieldType != Long.class)) {
			throw new IllegalArgumentException("Counter type column family could only have long type fields!");
		} else if ((isCounter || isSingleCounter) && !isKey) {
			cqlType = "counter";
		} else {
			// Collection checks run before the timeuuid and scalar cases. Element types are mapped
			// without isKey, so a LocalDate element becomes blob. A map column with String keys
			// and Long values yields "map<text,bigint>".
			if (dtoCacheEntity.isListField(fieldName)) {
				String elementType = javaToCqlType(dtoCacheEntity.getCollectionTypeColumns().get(fieldName).getValueType());
				cqlType = "list<" + elementType + ">";
			} else if (dtoCacheEntity.isSetField(fieldName)) {
				String elementType = javaToCqlType(dtoCacheEntity.getCollectionTypeColumns().get(fieldName).getValueType());
				cqlType = "set<" + elementType + ">";
			} else if (dtoCacheEntity.isMapField(fieldName)) {
				DTOCollectionTypeColumn column = dtoCacheEntity.getCollectionTypeColumns().get(fieldName);
				String keyType = javaToCqlType(column.getKeyType());
				String valueType = javaToCqlType(column.getValueType());
				cqlType = "map<" + keyType + "," + valueType + ">";
			} else if (dtoCacheEntity.isTimebasedUUID(fieldName)) {
				// A UUID field flagged as time-based gets timeuuid instead of the plain uuid that
				// javaToCqlType would give.
				cqlType = "timeuuid";
			} else {
				cqlType = javaToCqlType(fieldType, isKey);
			}
		}

		return cqlType;
	}

	/**
	 * Only the twelve wrapper and library classes listed count, so an actual primitive such as
	 * int.class, or Short and Character, returns false.
	 */
	public static boolean isPrimitiveType(Class<?> clazz) {
		if (clazz.equals(BigDecimal.class) || clazz.equals(BigInteger.class) || clazz.equals(Boolean.class) || clazz.equals(ByteBuffer.class) || clazz.equals(Date.class)
				|| clazz.equals(Double.class) || clazz.equals(Float.class) || clazz.equals(InetAddress.class) || clazz.equals(Integer.class) || clazz.equals(Long.class)
				|| clazz.equals(String.class) || clazz.equals(UUID.class)) {
			return true;
		}

		return false;
	}

	public static boolean isGeneralType(Class<?> clazz) {
		// Object, interfaces and abstract classes are general because their values could be of
		// many concrete classes.
		if (clazz == Object.class || clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
			return true;
		}

		Type genericSupperClass = clazz.getGenericSuperclass();

		// Only the direct superclass is inspected. A concrete class declared as extending a
		// parameterized type, such as class Names extends ArrayList<String>, counts as general,
		// while generic interfaces are ignored.
		if (genericSupperClass instanceof ParameterizedType) {
			Type[] actualTypes = ((ParameterizedType) genericSupperClass).getActualTypeArguments();
			return actualTypes != null && actualTypes.length != 0;
		} else {
			return false;
		}
	}
}
