package com.soltafen.company.access.cassandra.constants;

/**
 * Shared column names, size defaults and argument-check messages for the Cassandra access layer.
 */
public class KvaConstants {
	// system defined column
	/**
	 * The name of the column that hold the counter function.
	 */
	public static final String COLUMN_COUNTER = "default__counter__column";
	/**
	 * The name of the column that hold the tenant id value.
	 */
	public static final String COLUMN_TENANT_ID = "tenant_id";

	// cassandra constants
	/**
	 * Default search size.
	 */
	public static final int CASSANDRA_DEFAULT_SEARCH_SIZE = 10000;

	/**
	 * Default number of rows that will be retrieved if client does not set the
	 * page size on select.
	 */
	public static final int CASSANDRA_DEFAULT_LOAD_SIZE = 100;

	// error messages
	public static final String ERR_UNSUPPORTED_BUNDLE_OPERATION = "Unsupported bundle operation";

	/**
	 * The *_NULL_EMPTY messages cover both a null and an empty collection argument; the others
	 * cover null only.
	 */
	public static final String ERR_KEY_LIST_NULL_EMPTY = "Keys cannot be null or empty";

	public static final String ERR_KEY_NULL = "Key cannot be null";

	public static final String ERR_FIELD_NAME_NULL = "Fieldname cannot be null";

	public static final String ERR_ENTITY_NULL = "Entity/Dto cannot be null";

	public static final String ERR_ENTITY_LIST_NULL_EMPTY = "Entity list cannot be null or empty";

	public static final String ERR_CLASS_NULL = "Dto class cannot be null";

	public static final String ERR_CONDITIONS_NULL = "Conditions cannot be null";

	public static final String ERR_OPERATION_LIST_NULL_EMPTY = "Operations cannot be null or empty";

	public static final String ERR_OPERATION_NULL = "Operation cannot be null";
	
	public static final String ERR_MAP_NULL = "Map cannot be null";

	/**
	 * This is warning text, not an error: an empty collection argument leads to no operation.
	 */
	public static final String WARN_EMPTY_COLLECTION_ARG = "No Operation Performed. Input is empty collection.";

}
