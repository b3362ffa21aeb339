/*
 * Describes an insert of either a whole entity object or listed column values for a class, with a
 * time-to-live and an if-not-exists flag. The Builder constructor chosen fixes the mode, and build
 * routes to the matching private constructor, which validates its input and records isEntityLevel.
 * Consumers read isEntityLevel to know whether getEntity or getInsertColumns holds the data; the
 * other stays null.
 */
package com.soltafen.company.dto.operation;

import java.util.List;

public class Insert extends AbstractOperation {
    private final Class<?> clazz;
    private List<InsertColumn> insertColumns;
    private Object entity;
    private final int timeToLive;
    private final boolean ifNotExists;
    private final boolean isEntityLevel;

    private void throwException(String errorMsg) {
        throw new IllegalArgumentException(errorMsg);
    }

    /**
     * Entity mode takes the class from the entity's runtime type, so a null entity must be
     * rejected before getClass is called.
     */
    private Insert(Object entity, int timeToLive, boolean ifNotExists) {

        if (entity == null) {
            throwException("The entity must be set, should not be null!");
        }

        // Zero, the builder default, is accepted; -1 fails.
        if (timeToLive < 0) {
            throw new IllegalArgumentException("Time to live cannot be negative");
        }

        this.entity = entity;
        this.timeToLive = timeToLive;
        this.ifNotExists = ifNotExists;
        isEntityLevel = true;
        clazz = entity.getClass();
    }

    private Insert(Class<?> clazz, List<InsertColumn> operations, int timeToLive, boolean ifNotExists) {

        if (clazz == null) {
            throwException("Class of the DTO must be set, should not be null!");
        }

        // An empty list is rejected; a non-empty list is stored as given, without copying.
        if (operations.size() == 0) {
            throwException("At least on insert column operation should be set!");
        }

        if (timeToLive < 0) {
            throw new IllegalArgumentException("Time to live cannot be negative");
        }

        this.clazz = clazz;
        this.insertColumns = operations;
        this.timeToLive = timeToLive;
        this.ifNotExists = ifNotExists;
        isEntityLevel = false;

    }

    /**
     * Insert builder
     */
    public static class Builder{
        private Object entity;
        private Class<?> clazz;
        private List<InsertColumn> insertColumns;
        private int timeToLive;
        private boolean ifNotExists;
        /**
         * Set by whichever constructor ran, and decides which Insert constructor build calls.
         */
        private final boolean isEntityLevel;

        /**
         * @param entity The class that must be annotated by dto annotation
         */
        public Builder(Object entity) {
            this.entity = entity;
            timeToLive = 0;
            ifNotExists = false;
            isEntityLevel = true;
        }

        /**
         * @param clazz The class that must be annotated by dto annotation
         * @param insertColumns All columns that would be inserted
         */
        public Builder(Class<?> clazz, List<InsertColumn> insertColumns) {
            this.clazz = clazz;
            this.insertColumns = insertColumns;
            timeToLive = 0;
            ifNotExists = false;
            isEntityLevel = false;
        }

        /**
         * @param timeToLive Set TTL
         * @return Builder
         */
        public Builder ttl(int timeToLive) {
            // Not checked here; a negative value fails only when build runs.
            this.timeToLive = timeToLive;
            return this;
        }

        public Builder ifNotExists() {
            ifNotExists = true;
            return this;
        }

        public Insert build() {
            if (isEntityLevel) {
                return new Insert(entity, timeToLive, ifNotExists);
            }
            return new Insert(clazz, insertColumns, timeToLive, ifNotExists);
        }
    }

    @Override
    public Class<?> getClazz() {
        return clazz;
    }

    public List<InsertColumn> getInsertColumns() {
        return insertColumns;
    }

    public Object getEntity() {
        return entity;
    }

    public int getTTL() {
        return timeToLive;
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }

    public boolean isEntityLevel() {
        return isEntityLevel;
    }

}
