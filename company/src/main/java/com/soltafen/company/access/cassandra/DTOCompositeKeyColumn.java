/*
 * An immutable record of where one DTO field sits in a composite key: all four values are final,
 * set once in the constructor and read back through plain getters, and nothing here checks the
 * position or the flags.
 */
package com.soltafen.company.access.cassandra;

/**
 * One field of a composite key, with its place in the key.
 */
public class DTOCompositeKeyColumn {
    private final DTOColumn column;
    private final int order;
    private final boolean isDesc;
    private final boolean isPartitionerKey;

    public DTOCompositeKeyColumn(DTOColumn column, int order, boolean isDesc, boolean isPartitionerKey) {
        this.column = column;
        this.order = order;
        this.isDesc = isDesc;
        this.isPartitionerKey = isPartitionerKey;
    }

    public DTOColumn getColumn() {
        return column;
    }

    public int getOrder() {
        return order;
    }

    public boolean isDesc() {
        return isDesc;
    }

    public boolean isPartitionerKey() {
        return isPartitionerKey;
    }
}
