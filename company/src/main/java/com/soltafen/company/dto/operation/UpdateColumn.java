package com.soltafen.company.dto.operation;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Class for column level update operations
 */

public class UpdateColumn {
    private final Operations operation;
    private final String column;
    /**
     * index is -1 for every operation except listSetByIdx.
     */
    private final int index;
    /**
     * Held as Object. The parameter types of the factories (List, Set, Map) are the only type
     * check on it.
     */
    private final Object value;

    private UpdateColumn(Operations operation, String column, int index, Object value) {
        this.operation = operation;
        this.column = column;
        this.index = index;
        this.value = value;
    }

    /**
     *
     * @param column Column to be updated
     * @param value  New value to the column
     * @return       The update operation
     */
    public final static UpdateColumn set(String column, Object value) {
        return new UpdateColumn(Operations.SET, column, -1, value);
    }

    /**
     *
     * @param column Column for list type to be updated
     * @param value  New List<Object> for prepending the original list column
     * @return       The update operation
     */
    public final static UpdateColumn listPrepend(String column, List<?> value) {
        return new UpdateColumn(Operations.LIST_PREPEND, column, -1, value);
    }

    /**
     *
     * @param column Column for list type to be updated
     * @param value  New List<Object> for appending to the original list column
     * @return       The update operation
     */
    public final static UpdateColumn listAppend(String column, List<?> value) {
        return new UpdateColumn(Operations.LIST_APPEND, column, -1, value);
    }

    /**
     *
     * @param column Column for list type to be discard
     * @param value  List<Object> with elements for discarding
     * @return       The update operation
     */
    public final static UpdateColumn listDiscard(String column, List<?> value) {
        return new UpdateColumn(Operations.LIST_DISCARD, column, -1, value);
    }

    /**
     *
     * @param column Column to be updated
     * @param index  Position for updating the new value
     * @param value  New value for the specific Position
     * @return       The update operation
     */
    public final static UpdateColumn listSetByIdx(String column, int index, Object value) {
        return new UpdateColumn(Operations.LIST_SETBYIDX, column, index, value);
    }

    /**
     *
     * @param column Column to be updated
     * @param value  Set<Object> for union with the original column
     * @return       The update operation
     */
    public final static UpdateColumn setAdd(String column, Set<?> value) {
        return new UpdateColumn(Operations.SET_ADD, column, -1, value);
    }

    /**
     *
     * @param column Column to be updated
     * @param value  Set<Object> with elements to remove from the original column
     * @return       The update operation
     */
    public final static UpdateColumn setRemove(String column, Set<?> value) {
        return new UpdateColumn(Operations.SET_REMOVE, column, -1, value);
    }

    /**
     *
     * @param column Column to be updated
     * @param value  Map<K, V> for putting into the original Map
     * @return       The update operation
     */
    public final static UpdateColumn mapPut(String column, Map<?, ?> value) {
        return new UpdateColumn(Operations.MAP_PUT, column, -1, value);
    }

    public boolean isSet() {
        return operation == Operations.SET;
    }

    public boolean isListPrepend() {
        return operation == Operations.LIST_PREPEND;
    }

    public boolean isListAppend() {
        return operation == Operations.LIST_APPEND;
    }

    public boolean isListDiscard() {
        return operation == Operations.LIST_DISCARD;
    }

    public boolean isListSetByIdx() {
        return operation == Operations.LIST_SETBYIDX;
    }

    public boolean isSetAdd() {
        return operation == Operations.SET_ADD;
    }

    public boolean isSetRemove() {
        return operation == Operations.SET_REMOVE;
    }

    public boolean isMapPut() {
        return operation == Operations.MAP_PUT;
    }

    /**
     * Groups the operations by collection type. SET belongs to none of the three groups.
     */
    public boolean isListOperation() {
        return isListPrepend() || isListAppend() || isListDiscard() || isListSetByIdx();
    }

    public boolean isSetOperation() {
        return isSetAdd() || isSetRemove();
    }

    /**
     * MAP_PUT is the only map operation here. Map removal is done through DeleteColumn.mapRemove.
     */
    public boolean isMapOperation() {
        return isMapPut();
    }

    public Operations getOperation() {
        return operation;
    }

    public String getColumn() {
        return column;
    }

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    /**
     * This combines the same four fields that equals compares, so equal objects hash equally.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((column == null) ? 0 : column.hashCode());
        result = prime * result + index;
        result = prime * result + ((operation == null) ? 0 : operation.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // The classes must match exactly, so an instance of a subclass never equals an
        // UpdateColumn.
        if (getClass() != obj.getClass()) return false;
        UpdateColumn other = (UpdateColumn) obj;
        if (column == null) {
            if (other.column != null) return false;
        } else if (!column.equals(other.column)) return false;
        if (index != other.index) return false;
        if (operation != other.operation) return false;
        // The comparison uses the value's own equals, so List, Set and Map values compare by
        // content.
        if (value == null) {
            if (other.value != null) return false;
        } else if (!value.equals(other.value)) return false;
        return true;
    }

    @Override
    public String toString() {
        return "UpdateColumn [operation=" + operation + ", column=" + column + ", index=" + index + ", value=" + value + "]";
    }

}
