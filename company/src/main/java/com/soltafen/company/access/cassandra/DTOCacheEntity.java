/*
 * Holds the cached mapping between one DTO class and its column family: the key column, the
 * regular columns, the TTL, counter settings, collection-typed columns, a field-to-column name map
 * and the time-based UUID key fields. The full constructor takes the bundled flag from the class's
 * Entity annotation and, for AbstractKey subtypes, looks up a constructor that takes one String.
 * Lookups such as getFieldByName and getAllConvertedColumnNames check the regular columns and then
 * go to the key column. equals and hashCode compare the same set of fields, which leaves out
 * isBundled and timeBasedUUIDFieldNames.
 */
package com.soltafen.company.access.cassandra;

import com.soltafen.company.dto.annotation.Entity;
import com.soltafen.company.dto.key.AbstractKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Cached mapping metadata of a DTO class and its column family.
 *
 */
public class DTOCacheEntity {
	/**
	 * Assigning this through setDtoClass also recomputes isBundled from the class's annotation.
	 */
	private Class<?> dtoClass;
	private DTOKeyColumn dtoKeyColumn;
	/**
	 * Set only when the class is an AbstractKey subtype; for any other class it stays null.
	 */
	private Constructor<?> dtoKeyConstructor;
	private List<DTOColumn> columns;
	private final Set<String> generalTypeFields;
	private String cfName;
	private int timeToLive;
	private boolean isSingleCounter;
	private boolean isCounter;
	private long defaultCounterValue;
	/**
	 * Keyed by column name; isCollectionType, isListField, isSetField and isMapField read their
	 * answers from this map.
	 */
	private final Map<String, DTOCollectionTypeColumn> collectionTypeColumns;
	/**
	 * Maps a DTO field name to its converted column name; getConvertedName and
	 * getAllConvertedColumnNames read from it.
	 */
	private final Map<String, String> convertColumnNameMap;
	private final List<String> timeBasedUUIDFieldNames;
	private boolean isBundled;

	/**
	 * With this constructor, defaultCounterValue stays 0 and dtoKeyConstructor stays null, because
	 * setDtoKeyConstructor is not called.
	 */
	public DTOCacheEntity() {
		dtoClass = null;
		dtoKeyColumn = null;
		columns = new ArrayList<DTOColumn>();
		generalTypeFields = new HashSet<String>();
		cfName = null;
		timeToLive = 0;
		isSingleCounter = false;
		isCounter = false;
		collectionTypeColumns = new HashMap<String, DTOCollectionTypeColumn>();
		convertColumnNameMap = new HashMap<String, String>();
		timeBasedUUIDFieldNames = new ArrayList<String>();
		isBundled = false;
	}

	/**
	 * The lists, set and maps are stored as the given references, so later changes made through
	 * the caller's references show up here. A class that is an AbstractKey without a public String
	 * constructor makes this throw IllegalArgumentException.
	 */
	public DTOCacheEntity(Class<?> clazz, DTOKeyColumn dtoKeyColumn, List<DTOColumn> columns,
			Set<String> generalTypeFields, String cfName, int timeToLive, boolean isSingleCounter,
			boolean isCounter, long defaultCounterValue,
			Map<String, DTOCollectionTypeColumn> collectionTypeColumns,
			Map<String, String> convertColumnNameMap, List<String> timeBasedUUIDFieldNames) {
		this.dtoClass = clazz;
		this.dtoKeyColumn = dtoKeyColumn;
		this.columns = columns;
		this.generalTypeFields = generalTypeFields;
		this.cfName = cfName;
		this.timeToLive = timeToLive;
		this.isSingleCounter = isSingleCounter;
		this.isCounter = isCounter;
		this.defaultCounterValue = defaultCounterValue;
		this.collectionTypeColumns = collectionTypeColumns;
		this.convertColumnNameMap = convertColumnNameMap;
		this.timeBasedUUIDFieldNames = timeBasedUUIDFieldNames;
		this.isBundled = isBundled(clazz);
		setDtoKeyConstructor(clazz);
	}

	public Class<?> getDtoClass() {
		return dtoClass;
	}

	/**
	 * Recomputing isBundled here replaces any value set earlier through setBundled.
	 * dtoKeyConstructor is not refreshed.
	 */
	public void setDtoClass(Class<?> clazz) {
		this.dtoClass = clazz;
		this.isBundled = isBundled(clazz);
	}

	public DTOKeyColumn getDtoKeyColumn() {
		return dtoKeyColumn;
	}

	public void setDtoKeyColumn(DTOKeyColumn dtoKeyColumn) {
		this.dtoKeyColumn = dtoKeyColumn;
	}

	public List<DTOColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<DTOColumn> columns) {
		this.columns = columns;
	}

	public Set<String> getGeneralTypeFields() {
		return generalTypeFields;
	}

	public String getCfName() {
		return cfName;
	}

	public void setCfName(String cfName) {
		this.cfName = cfName;
	}

	public int getTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(int timeToLive) {
		this.timeToLive = timeToLive;
	}

	public boolean isCounter() {
		return isCounter;
	}

	public boolean isSingleCounter() {
		return isSingleCounter;
	}

	public long getDefaultCounterValue() {
		return defaultCounterValue;
	}

	public void setCounter(boolean isCounter) {
		this.isCounter = isCounter;
	}

	public void setSingleCounter(boolean isSingleCounter) {
		this.isSingleCounter = isSingleCounter;
	}

	public void setDefaultCounterValue(long defaultCounterValue) {
		this.defaultCounterValue = defaultCounterValue;
	}

	public Map<String, DTOCollectionTypeColumn> getCollectionTypeColumns() {
		return collectionTypeColumns;
	}

	public Map<String, String> getConvertColumnNameMap() {
		return convertColumnNameMap;
	}

	/**
	 * getConstructor finds only public constructors. A missing one, or a null class
	 * (isAssignableFrom then throws NullPointerException), is caught and rethrown as
	 * IllegalArgumentException.
	 */
	public void setDtoKeyConstructor(Class<?> clazz) {
		try {
			if (AbstractKey.class.isAssignableFrom(clazz)) {
				dtoKeyConstructor = clazz.getConstructor(String.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException(
					"Composite Key Object MUST have Constructor with 1 String as parameter.");
		}
	}

	@Override
	public int hashCode() {
		// Uses the class name rather than the Class object, so it agrees with equals, which
		// compares dtoClass. The long is folded into an int by XOR-ing its high and low halves:
		// 2^32 + 5 gives 1 ^ 5 = 4.
		final int prime = 31;
		int result = 1;
		String className = dtoClass == null ? null : dtoClass.getName();
		result = prime * result + (cfName == null ? 0 : cfName.hashCode());
		result = prime * result + (className == null ? 0 : className.hashCode());
		result = prime * result + (collectionTypeColumns == null ? 0 : collectionTypeColumns.hashCode());
		result = prime * result + (columns == null ? 0 : columns.hashCode());
		result = prime * result + (convertColumnNameMap == null ? 0 : convertColumnNameMap.hashCode());
		result = prime * result + (int) (defaultCounterValue ^ (defaultCounterValue >>> 32));
		result = prime * result + (dtoKeyColumn == null ? 0 : dtoKeyColumn.hashCode());
		result = prime * result + (dtoKeyConstructor == null ? 0 : dtoKeyConstructor.hashCode());
		result = prime * result + (generalTypeFields == null ? 0 : generalTypeFields.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (isCounter ? 1231 : 1237);
		result = prime * result + (isSingleCounter ? 1231 : 1237);
		result = prime * result + timeToLive;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so a subclass instance is never equal to a plain
		// DTOCacheEntity.
		if (getClass() != obj.getClass())
			return false;
		DTOCacheEntity other = (DTOCacheEntity) obj;
		if (cfName == null) {
			if (other.cfName != null)
				return false;
		} else if (!cfName.equals(other.cfName)) {
			return false;
		}
		if (dtoClass == null) {
			if (other.dtoClass != null)
				return false;
		} else if (!dtoClass.equals(other.dtoClass)) {
			return false;
		}
		if (collectionTypeColumns == null) {
			if (other.collectionTypeColumns != null)
				return false;
		} else if (!collectionTypeColumns.equals(other.collectionTypeColumns)) {
			return false;
		}
		if (columns == null) {
			if (other.columns != null)
				return false;
		} else if (!columns.equals(other.columns)) {
			return false;
		}
		if (convertColumnNameMap == null) {
			if (other.convertColumnNameMap != null)
				return false;
		} else if (!convertColumnNameMap.equals(other.convertColumnNameMap)) {
			return false;
		}
		if (defaultCounterValue != other.defaultCounterValue)
			return false;
		if (dtoKeyColumn == null) {
			if (other.dtoKeyColumn != null)
				return false;
		} else if (!dtoKeyColumn.equals(other.dtoKeyColumn)) {
			return false;
		}
		if (dtoKeyConstructor == null) {
			if (other.dtoKeyConstructor != null)
				return false;
		} else if (!dtoKeyConstructor.equals(other.dtoKeyConstructor)) {
			return false;
		}
		if (generalTypeFields == null) {
			if (other.generalTypeFields != null)
				return false;
		} else if (!generalTypeFields.equals(other.generalTypeFields)) {
			return false;
		}
		if (isCounter != other.isCounter)
			return false;
		if (isSingleCounter != other.isSingleCounter)
			return false;
		if (timeToLive != other.timeToLive)
			return false;
		return true;
	}

	/**
	 * Returns true for any primitive, for the boxed wrappers except Character, and for String,
	 * Date, ByteBuffer and UUID. For example, char.class gives true but Character.class gives
	 * false.
	 */
	public static boolean isPrimitiveType(Class<?> clazz) {
		if (!clazz.isPrimitive() && (clazz != Boolean.class) && (clazz != Byte.class)
				&& (clazz != Short.class) && (clazz != Integer.class) && (clazz != Long.class)
				&& (clazz != Float.class) && (clazz != Double.class) && (clazz != String.class)
				&& (clazz != Date.class) && (clazz != ByteBuffer.class) && (clazz != UUID.class)) {
			return false;
		}
		return true;
	}

	/**
	 * Needs dtoKeyColumn to be set, and the match is case-sensitive.
	 */
	public boolean isKeyColumn(String columnName) {
		return this.dtoKeyColumn.getKeyFieldNames().contains(columnName);
	}

	public Constructor<?> getDtoKeyConstructor() {
		return dtoKeyConstructor;
	}

	/**
	 * Appends straight into the list that getKeyFieldNames returns. The result lists the key names
	 * first, then each regular column's field name in the order of columns.
	 */
	public List<String> getAllColumnNames() {
		List<String> columnNames = this.dtoKeyColumn.getKeyFieldNames();

		for (DTOColumn dtoColumn : this.columns) {
			columnNames.add(dtoColumn.getField().getName());
		}
		return columnNames;
	}

	/**
	 * A regular column whose field name has no entry in convertColumnNameMap adds a null to the
	 * result.
	 */
	public List<String> getAllConvertedColumnNames() {
		List<String> columnNames = this.dtoKeyColumn.getConvertedKeyFieldNames(this);

		for (DTOColumn dtoColumn : this.columns) {
			columnNames.add(this.convertColumnNameMap.get(dtoColumn.getField().getName()));
		}
		return columnNames;
	}

	public boolean isCollectionType(String columnName) {
		return this.collectionTypeColumns.keySet().contains(columnName);
	}

	/**
	 * If the name is not a collection column, the result is false rather than an error. The same
	 * holds for the set and map checks below.
	 */
	public boolean isListField(String columnName) {
		DTOCollectionTypeColumn column = this.collectionTypeColumns.get(columnName);
		if (column == null) {
			return false;
		}
		return (column.getCollectionType() == CQLCollectionType.LIST);
	}

	public boolean isSetField(String columnName) {
		DTOCollectionTypeColumn column = this.collectionTypeColumns.get(columnName);
		if (column == null) {
			return false;
		}
		return (column.getCollectionType() == CQLCollectionType.SET);
	}

	public boolean isMapField(String columnName) {
		DTOCollectionTypeColumn column = this.collectionTypeColumns.get(columnName);
		if (column == null) {
			return false;
		}
		return (column.getCollectionType() == CQLCollectionType.MAP);
	}

	/**
	 * Compares names ignoring case and searches the regular columns before the key column. So a
	 * regular field named "Id" is returned for "id" even if the key also has a field with that
	 * name.
	 */
	public Field getFieldByName(String fieldName) {
		for (DTOColumn column : this.columns) {
			if (column.getField().getName().equalsIgnoreCase(fieldName)) {
				return column.getField();
			}
		}
		return dtoKeyColumn.getFieldByName(fieldName);
	}

	/**
	 * Unlike getFieldByName, this lookup is exact-case and returns null for an unmapped field.
	 */
	public String getConvertedName(String fieldName) {
		return this.convertColumnNameMap.get(fieldName);
	}

	/**
	 * The list does not reject duplicates. Adding the same name twice leaves it in the list twice,
	 * which does not change isTimebasedUUID.
	 */
	public void addTimebasedUUIDFieldNames(String keyFieldName) {
		this.timeBasedUUIDFieldNames.add(keyFieldName);
	}

	public boolean isTimebasedUUID(String keyFieldName) {
		return this.timeBasedUUIDFieldNames.contains(keyFieldName);
	}

	public boolean isBundled() {
		return isBundled;
	}

	/**
	 * A value set here lasts only until the next setDtoClass call, which recomputes it from the
	 * annotation.
	 */
	public void setBundled(boolean isBundled) {
		this.isBundled = isBundled;
	}

	/**
	 * A null class, or a class without the Entity annotation, counts as not bundled.
	 */
	private static <T> boolean isBundled(Class<T> clazz) {
		Entity entityAnotation = clazz != null ? clazz.getAnnotation(Entity.class) : null;
		return entityAnotation != null ? entityAnotation.bundled() : false;
	}
}
