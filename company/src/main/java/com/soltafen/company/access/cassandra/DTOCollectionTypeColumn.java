package com.soltafen.company.access.cassandra;

/**
 * The element types of a List, Set or Map field.
 */
public class DTOCollectionTypeColumn {
    /**
     * Null for a list or a set, since only a map has a key. Callers must check the collection kind
     * before using this value.
     */
    private final Class<?> keyType;
    private final Class<?> valueType;
    private final CQLCollectionType collectionType;

    /**
     * @param keyType the key type of a map, null for a list or a set
     * @param valueType the element type
     * @param collectionType the kind of collection
     */
    public DTOCollectionTypeColumn(Class<?> keyType, Class<?> valueType, CQLCollectionType collectionType) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.collectionType = collectionType;
    }

    public Class<?> getKeyType() {
        return keyType;
    }

    public Class<?> getValueType() {
        return valueType;
    }

    public CQLCollectionType getCollectionType() {
        return collectionType;
    }
}
