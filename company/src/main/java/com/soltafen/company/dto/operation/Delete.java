/*
 * Describes a delete of records matched by search conditions, aimed either at whole records or at
 * chosen columns, map keys or list positions, with optional guards. Callers fill a Builder, and
 * its build picks one of two private constructors. Both chain to a base constructor that checks
 * for nulls and throws IllegalArgumentException. The result exposes its parts through getters. The
 * column list and the condition map are held by reference, not copied.
 */
package com.soltafen.company.dto.operation;

import com.soltafen.company.dto.key.SearchConditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Delete extends AbstractOperation {
    private final Class<?> clazz;
    private final SearchConditions conditions;
    private final List<DeleteColumn> deleteColumns;
    private boolean ifExists;
    /**
     * Column-to-value pairs that must match for the delete to apply; an empty map means no such
     * guard.
     */
    private Map<String, Object> onlyIfConditions;

    private void throwException(String errorMsg) {
        throw new IllegalArgumentException(errorMsg);
    }

    /**
     * Base constructor that the other two chain to: class, conditions and column list must be
     * non-null, and the list may be empty.
     */
    private Delete(
        SearchConditions conditions,
        Class<?> clazz,
        List<DeleteColumn> operations
    ) {

        if (clazz == null) {
            throwException("Class of the DTO must be set, should not be null!");
        }

        if (conditions == null) {
            throwException("Search conditions must be set, should not be null!");
        }

        if (operations == null) {
            throwException("Delete operation must be set for column level deleting, should not be null!");
        }

        this.clazz = clazz;
        this.conditions = conditions;

        // A non-null list such as [a, null] still fails here, element by element.
        for (DeleteColumn deleteColumn : operations) {
            if (deleteColumn == null) {
                throwException("Operation for delete on column should not be null!");
            }
        }
        deleteColumns = operations;
        ifExists = false;
        onlyIfConditions = new HashMap<>();
    }

    private Delete(
        SearchConditions conditions,
        Class<?> clazz,
        List<DeleteColumn> operations,
        boolean ifExists
    ) {
        // All base checks run first; only then is the default false replaced.
        this(conditions, clazz, operations);
        this.ifExists = ifExists;
    }

    private Delete(
        SearchConditions conditions,
        Class<?> clazz,
        List<DeleteColumn> operations,
        Map<String, Object> onlyIfConditions
    ) {
        this(conditions, clazz, operations);
        // Checked after chaining, so a null class or null conditions is reported before a null
        // map.
        if (onlyIfConditions == null) {
            throwException("Only If conditions could not be null!");
        }
        this.onlyIfConditions = onlyIfConditions;
    }

    public static class Builder {
        private final Class<?> clazz;
        private final SearchConditions conditions;
        private final List<DeleteColumn> deleteColumns;
        private boolean ifExists;
        private final Map<String, Object> onlyIfConditions;

        /**
         * @param clazz          Class of the DTO
         * @param conditions     Search conditions
         */
        public Builder(
            Class<?> clazz,
            SearchConditions conditions
        ) {
            // Starts with an empty mutable list that deleteColumn appends to.
            this.clazz = clazz;
            this.conditions = conditions;
            deleteColumns = new ArrayList<DeleteColumn>();
            ifExists = false;
            onlyIfConditions = new HashMap<>();
        }

        /**
         * @param clazz          Class of the DTO
         * @param conditions     Search conditions
         * @param deleteColumns  Column level delete operations; an empty
         *                       list deletes the whole record
         */
        public Builder(
            Class<?> clazz,
            SearchConditions conditions,
            List<DeleteColumn> deleteColumns
        ) {
            this.clazz = clazz;
            this.conditions = conditions;
            // Keeps the caller's list itself; deleteColumn adds into it, and a null list fails
            // only when build runs.
            this.deleteColumns = deleteColumns;
            ifExists = false;
            onlyIfConditions = new HashMap<>();
        }

        /**
         * Adds a column level delete operation
         *
         * @param deleteColumn  The column delete operation
         * @return Builder
         */
        public Builder deleteColumn(DeleteColumn deleteColumn) {
            // Adds to the same list that build hands to Delete, so calls made after build also
            // change the built object's columns.
            deleteColumns.add(deleteColumn);
            return this;
        }

        public Builder ifExists() {
            ifExists = true;
            return this;
        }

        public Builder onlyIf(String columnName, Object value) {
            // A repeated column name overwrites the earlier value: onlyIf("a", 1).onlyIf("a", 2)
            // leaves one entry, a=2.
            onlyIfConditions.put(columnName, value);
            return this;
        }

        public Delete build() {
            // Only one guard reaches the Delete. With no onlyIf entries, the ifExists flag is
            // passed. Otherwise the condition map is passed, and ifExists stays false even if
            // ifExists() was called.
            if (onlyIfConditions.isEmpty()) {
                return new Delete(conditions, clazz, deleteColumns, ifExists);
            }
            return new Delete(conditions, clazz, deleteColumns, onlyIfConditions);
        }
    }

    @Override
    public Class<?> getClazz() {
        return clazz;
    }

    public SearchConditions getConditions() {
        return conditions;
    }

    public List<DeleteColumn> getDeleteColumns() {
        return deleteColumns;
    }

    public boolean isIfExists() {
        return ifExists;
    }

    public boolean isOnlyIfConditions() {
        // True only when build took the onlyIf path, since only that path stores a non-empty map.
        return !onlyIfConditions.isEmpty();
    }

    public Set<Map.Entry<String, Object>> getOnlyIfConditions() {
        // Returns a live view of the stored map's entries.
        return onlyIfConditions.entrySet();
    }
}
