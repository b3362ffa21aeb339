/*
 * Describes an update in one of three modes: a whole entity, column operations on records matched
 * by search conditions, or column operations on records named by a key list. The Builder
 * constructor picks the mode. build tests entity first, then keys, and otherwise uses conditions,
 * calling the matching private constructor. Each constructor validates through requireTrue and
 * nulls the fields of the other modes, so consumers learn the mode from isUseSearchConditions or
 * from null checks on getKeys and getEntity. TTL and onlyIf guards apply in every mode.
 */
package com.soltafen.company.dto.operation;

import com.soltafen.company.dto.key.SearchConditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Update extends AbstractOperation {
    private final Object entity;
    private final Class<?> clazz;
    private final SearchConditions conditions;
    private final List<UpdateColumn> updateColumns;
    private final int timeToLive;
    private final Map<String, Object> onlyIfConditions;
    private final List<?> keysOfDtos;

    /**
     * Throws on the first failed check, so each later check may assume that the earlier ones
     * passed.
     */
    private void requireTrue(boolean passCondition, String failMessage) {
        if (!passCondition) {
            throw new IllegalArgumentException(failMessage);
        }
    }

    /**
     * Entity mode has no column operations, conditions or keys; the class comes from the entity's
     * runtime type.
     */
    private Update(Object entity, int timeToLive, Map<String, Object> onlyIfConditions) {
        requireTrue(entity != null, "Update entity could not be null!");
        // Zero passes; only negative values fail.
        requireTrue(timeToLive >= 0, "Time to live should be larger than 0!");
        requireTrue(onlyIfConditions != null, "Only if conditions cannot be null!");

        this.entity = entity;
        this.clazz = entity.getClass();
        this.conditions = null;
        this.updateColumns = null;
        this.timeToLive = timeToLive;
        this.onlyIfConditions = onlyIfConditions;
        this.keysOfDtos = null;
    }

    private Update(
        Class<?> clazz,
        SearchConditions conditions,
        List<UpdateColumn> operations,
        int timeToLive,
        Map<String, Object> onlyIfConditions
    ) {

        requireTrue(clazz != null, "Class of the DTO must be set, should not be null!");
        requireTrue(conditions != null, "Search conditions must be set, should not be null!");
        // Must come before the size and stream checks, which would otherwise hit a null list and
        // throw NullPointerException instead of the described IllegalArgumentException.
        requireTrue(operations != null, "Update operations must be set, should not be null!");
        requireTrue(operations.size() > 0, "At least one update column operation should be set!");
        // A list such as [op, null] passes the size check but fails here.
        requireTrue(operations.stream().allMatch(o -> o != null),
            "Operation for update on column should not be null!");
        requireTrue(timeToLive >= 0, "Time to live should be larger than 0!");
        requireTrue(onlyIfConditions != null, "Only if conditions cannot be null!");

        this.entity = null;
        this.clazz = clazz;
        this.conditions = conditions;
        this.updateColumns = operations;
        this.timeToLive = timeToLive;
        this.onlyIfConditions = onlyIfConditions;
        this.keysOfDtos = null;
    }

    private Update(Class<?> clazz,
        List<?> keysOfDtos,
        List<UpdateColumn> operations,
        int timeToLive,
        Map<String, Object> onlyIfConditions) {

        requireTrue(clazz != null, "Class of the DTO must be set, should not be null!");
        requireTrue(keysOfDtos != null, "Keys in update should not be null!");
        // Each key is checked for null, but an empty key list is accepted.
        requireTrue(keysOfDtos.stream().allMatch(k -> k != null), "Key with null value is illegal!");
        requireTrue(operations != null, "Update operations must be set, should not be null!");
        requireTrue(operations.size() > 0, "At least one update column operation should be set!");
        requireTrue(operations.stream().allMatch(o -> o != null),
            "Operation for update on column should not be null!");
        requireTrue(timeToLive >= 0, "Time to live should be larger than 0!");
        requireTrue(onlyIfConditions != null, "Only if conditions cannot be null!");

        this.entity = null;
        this.clazz = clazz;
        this.conditions = null;
        this.timeToLive = timeToLive;
        this.updateColumns = operations;
        this.onlyIfConditions = onlyIfConditions;
        this.keysOfDtos = keysOfDtos;

    }

    /**
     * Update builder
     */
    public static class Builder {
        private final Object entity;
        private final Class<?> clazz;
        private final List<?> keysOfDtos;
        private final List<UpdateColumn> operations;
        private final SearchConditions conditions;
        private final Map<String, Object> onlyIfConditions;
        private int timeToLive;

        /**
         * @param entity The entity to update
         */
        public Builder(Object entity) {
            this.entity = entity;
            this.clazz = null;
            this.keysOfDtos = null;
            // Entity mode keeps no operation list, so updateColumn works only after the other two
            // constructors.
            this.operations = null;
            this.conditions = null;
            onlyIfConditions = new HashMap<>();
            timeToLive = 0;
        }

        /**
         * @param clazz      Class of the DTO
         * @param conditions Search conditions
         */
        public Builder(Class<?> clazz, SearchConditions conditions) {
            this.entity = null;
            this.clazz = clazz;
            this.keysOfDtos = null;
            // A fresh list that the updateColumn methods add to; build rejects it if it is still
            // empty.
            this.operations = new ArrayList<>();
            this.conditions = conditions;
            onlyIfConditions = new HashMap<>();
            timeToLive = 0;
        }

        public Builder(Class<?> clazz, List<?> keysOfDtos) {
            this.entity = null;
            this.clazz = clazz;
            this.keysOfDtos = keysOfDtos;
            this.operations = new ArrayList<>();
            this.conditions = null;
            onlyIfConditions = new HashMap<>();
            timeToLive = 0;
        }

        /**
         * @param updateColumn Column update operation
         * @return Builder
         */
        public Builder updateColumn(UpdateColumn updateColumn) {
            operations.add(updateColumn);
            return this;
        }

        /**
         * @param updateColumnList List of column update operations
         * @return Builder
         */
        public Builder updateColumn(List<UpdateColumn> updateColumnList) {
            // Appends after any earlier operations, keeping their order; a null list makes addAll
            // throw.
            operations.addAll(updateColumnList);
            return this;
        }

        /**
         * @param timeToLive Set TTL
         * @return Builder
         */
        public Builder ttl(int timeToLive) {
            this.timeToLive = timeToLive;
            return this;
        }

        public Builder onlyIf(String columnName, Object value) {
            // A repeated column keeps the last value: onlyIf("a", 1).onlyIf("a", 2) leaves a=2.
            onlyIfConditions.put(columnName, value);
            return this;
        }

        public Update build() {
            // Entity mode wins over the others. Builder(null) falls through to the conditions
            // constructor, whose class check throws because clazz is null.
            if (entity != null) {
                return new Update(entity, timeToLive, onlyIfConditions);
            }
            // Keys mode is chosen whenever a key list was given, even an empty one.
            if (keysOfDtos != null) {
                return new Update(clazz, keysOfDtos, operations, timeToLive, onlyIfConditions);
            }
            return new Update(clazz, conditions, operations, timeToLive, onlyIfConditions);
        }
    }

    public Object getEntity() {
        return entity;
    }

    @Override
    public Class<?> getClazz() {
        return clazz;
    }

    public SearchConditions getConditions() {
        return conditions;
    }

    public int getTTL() {
        return timeToLive;
    }

    public boolean isOnlyIfConditions() {
        return !onlyIfConditions.isEmpty();
    }

    public Set<Map.Entry<String, Object>> getOnlyIfConditions() {
        // Returns a live view of the stored map's entries.
        return onlyIfConditions.entrySet();
    }

    public List<UpdateColumn> getUpdateColumns() {
        return updateColumns;
    }

    public List<?> getKeys() {
        return keysOfDtos;
    }

    public boolean isUseSearchConditions() {
        // False in entity and keys mode, since both store null conditions.
        return conditions != null;
    }
}
