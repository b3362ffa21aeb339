/*
 * Describes one column-level delete: removing whole columns, removing keys from a map column, or
 * discarding one list element by position. The static factories are the only way to create one;
 * each fixes the operation tag and fills unused fields with -1 or null. The is* checks let a
 * consumer branch on the tag. equals and hashCode make two operations with the same four fields
 * interchangeable in collections.
 */
package com.soltafen.company.dto.operation;

import java.util.Arrays;
import java.util.List;

/**
 *
 * Class for DeleteColumn operation on conditions
 */

public class DeleteColumn {
    private final Operations operation;
    private final List<String> columns;
    /**
     * Meaningful only for LIST_DISCARDBYIDX; the other factories store -1.
     */
    private final int index;
    private final List<Object> mapKeys;

    private DeleteColumn(Operations operation, List<String> columns, int index, List<Object> mapKeys) {
        this.operation = operation;
        this.columns = columns;
        this.index = index;
        this.mapKeys = mapKeys;
    }

    /**
     * The only factory that takes several columns; the list is stored as given.
     */
    public final static DeleteColumn deleteColumn(List<String> columns) {
        return new DeleteColumn(Operations.DELETE_COLUMN, columns, -1, null);
    }

    public final static DeleteColumn mapRemove(String column, List<Object> mapKeys) {
        // Arrays.asList wraps the single name in a fixed-size list, so getColumns returns a list
        // for every kind.
        return new DeleteColumn(Operations.MAP_REMOVE, Arrays.asList(column), -1, mapKeys);
    }

    public final static DeleteColumn listDiscardByIndex(String column, int index) {
        return new DeleteColumn(Operations.LIST_DISCARDBYIDX, Arrays.asList(column), index, null);
    }

    public boolean isDeleteField() {
        return operation == Operations.DELETE_COLUMN;
    }

    public boolean isMapRemove() {
        return operation == Operations.MAP_REMOVE;
    }

    public boolean isListDiscardByIndex() {
        return operation == Operations.LIST_DISCARDBYIDX;
    }

    public Operations getOperation() {
        return operation;
    }

    public List<String> getColumns() {
        return columns;
    }

    public int getIndex() {
        return index;
    }

    public List<Object> getMapKeys() {
        return mapKeys;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the same four fields that equals compares, so equal objects hash alike; a null
        // field adds 0.
        result = prime * result + ((columns == null) ? 0 : columns.hashCode());
        result = prime * result + index;
        result = prime * result + ((mapKeys == null) ? 0 : mapKeys.hashCode());
        result = prime * result + ((operation == null) ? 0 : operation.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires the exact same class, so an instance of any other class is never equal.
        if (getClass() != obj.getClass()) return false;
        DeleteColumn other = (DeleteColumn) obj;
        if (columns == null) {
            if (other.columns != null) return false;
        } else if (!columns.equals(other.columns)) return false;
        if (index != other.index) return false;
        if (mapKeys == null) {
            if (other.mapKeys != null) return false;
        } else if (!mapKeys.equals(other.mapKeys)) return false;
        // Enum constants are singletons, so comparing by identity is enough.
        if (operation != other.operation) return false;
        return true;
    }

    @Override
    public String toString() {
        return "DeleteColumn [operation=" + operation + ", columns=" + columns + ", index=" + index + ", mapKeys=" + mapKeys + "]";
    }
}
