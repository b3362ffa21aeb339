package com.soltafen.company.access.cassandra;

/**
 * CQL Collection Type.
 *
 */
public enum CQLCollectionType {
	/**
	 * List type.
	 */
	LIST,
	/**
	 * Set type.
	 */
	SET,
	/**
	 * Map type.
	 */
	MAP
}
