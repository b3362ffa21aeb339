/*
 * Describes the primary key of a DTO as either one key column or an ordered list of composite key
 * columns, in which a leading run of partitioner columns is followed by clustering columns. The
 * isCompositeKey flag chooses which of the two holds the key, and isSeperateKeyObject says whether
 * composite values sit inside an AbstractKey object read through the single column's field instead
 * of in separate entity fields. Callers use it to get key field names, raw or passed through a
 * DTOCacheEntity, to read key values from entities by reflection, and to ask about the partition
 * and clustering layout.
 */
package com.soltafen.company.access.cassandra;

import com.soltafen.company.dto.key.AbstractKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.slf4j.LoggerFactory;

/**
 * Key column in DTO.<br>
 * Key may be simple or composite.
 */
@SuppressWarnings("unchecked")
public class DTOKeyColumn {
    /**
     * The sole key column for a simple key; for a composite key kept in a separate key object, it
     * is the field that holds the AbstractKey.
     */
    private DTOColumn column;
    /**
     * Ordered composite key entries; this order sets the positions of names and values in every
     * list and array built below.
     */
    private List<DTOCompositeKeyColumn> compositeKeyColumns;
    private boolean isCompositeKey;
    private boolean isCompositePartionerKey;
    private List<String> descFields;
    private boolean isSeperateKeyObject;

    public DTOKeyColumn() {
    }

    /**
     * The lists are stored by reference, so later changes to them by the caller show up here.
     */
    public DTOKeyColumn(DTOColumn column, List<DTOCompositeKeyColumn> compositeKeyColumns, boolean isCompositeKey,
            boolean isCompositePartionerKey, List<String> descFields, boolean isSeperateKeyObject) {
        this.column = column;
        this.compositeKeyColumns = compositeKeyColumns;
        this.isCompositeKey = isCompositeKey;
        this.isCompositePartionerKey = isCompositePartionerKey;
        this.descFields = descFields;
        this.isSeperateKeyObject = isSeperateKeyObject;
    }

    public DTOColumn getColumn() {
        return column;
    }

    public void setColumn(DTOColumn column) {
        this.column = column;
    }

    public List<DTOCompositeKeyColumn> getCompositeKeyColumns() {
        return compositeKeyColumns;
    }

    public void setCompositeKeyColumns(List<DTOCompositeKeyColumn> compositeKeyColumns) {
        this.compositeKeyColumns = compositeKeyColumns;
    }

    public boolean isCompositeKey() {
        return isCompositeKey;
    }

    public void setCompositeKey(boolean isCompositeKey) {
        this.isCompositeKey = isCompositeKey;
    }

    public boolean isCompositePartionerKey() {
        return isCompositePartionerKey;
    }

    public void setCompositePartionerKey(boolean isCompositePartionerKey) {
        this.isCompositePartionerKey = isCompositePartionerKey;
    }

    public List<String> getDescFields() {
        return descFields;
    }

    public void setDescFields(List<String> descFields) {
        this.descFields = descFields;
    }

    public boolean isSeperateKeyObject() {
        return isSeperateKeyObject;
    }

    /**
     * @param isSeperateKeyObject the isSeperateKeyObject to set
     */
    public void setSeperateKeyObject(boolean isSeperateKeyObject) {
        this.isSeperateKeyObject = isSeperateKeyObject;
    }

    @Override
    public int hashCode() {
        // The constants 1231 and 1237 match Boolean.hashCode, and every field used by equals is
        // mixed in, so equal objects get equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((column == null) ? 0 : column.hashCode());
        result = prime * result + ((compositeKeyColumns == null) ? 0 : compositeKeyColumns.hashCode());
        result = prime * result + ((descFields == null) ? 0 : descFields.hashCode());
        result = prime * result + (isCompositeKey ? 1231 : 1237);
        result = prime * result + (isCompositePartionerKey ? 1231 : 1237);
        result = prime * result + (isSeperateKeyObject ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DTOKeyColumn other = (DTOKeyColumn) obj;
        if (column == null) {
            if (other.column != null)
                return false;
        } else if (!column.equals(other.column))
            return false;
        if (compositeKeyColumns == null) {
            if (other.compositeKeyColumns != null)
                return false;
        } else if (!compositeKeyColumns.equals(other.compositeKeyColumns))
            return false;
        if (descFields == null) {
            if (other.descFields != null)
                return false;
        } else if (!descFields.equals(other.descFields))
            return false;
        if (isCompositeKey != other.isCompositeKey)
            return false;
        if (isCompositePartionerKey != other.isCompositePartionerKey)
            return false;
        if (isSeperateKeyObject != other.isSeperateKeyObject)
            return false;
        return true;
    }

    /**
     * Returns the declared Java field names in key order, for example [shopId, orderNo] for a
     * two-part key, or a one-element list for a simple key.
     */
    public List<String> getKeyFieldNames() {
        List<String> keyFieldNames = new ArrayList<String>();

        if (isCompositeKey) {
            for (DTOCompositeKeyColumn compositeKeyColumn : compositeKeyColumns) {
                keyFieldNames.add(compositeKeyColumn.getColumn().getField().getName());
            }
        } else {
            keyFieldNames.add(column.getField().getName());
        }

        return keyFieldNames;
    }

    /**
     * Same order as getKeyFieldNames, but each name is passed through
     * dtoCacheEntity.getConvertedName.
     */
    public List<String> getConvertedKeyFieldNames(DTOCacheEntity dtoCacheEntity) {
        List<String> keyFieldNames = new ArrayList<String>();

        if (isCompositeKey) {
            for (DTOCompositeKeyColumn compositeKeyColumn : compositeKeyColumns) {
                keyFieldNames.add(dtoCacheEntity.getConvertedName(compositeKeyColumn.getColumn().getField().getName()));
            }
        } else {
            keyFieldNames.add(dtoCacheEntity.getConvertedName(column.getField().getName()));
        }

        return keyFieldNames;
    }

    public String[] getKeyFieldNamesArray() {
        String[] keyFieldNames = null;

        if (isCompositeKey) {
            keyFieldNames = new String[compositeKeyColumns.size()];
            for (int i = 0; i < compositeKeyColumns.size(); i++) {
                keyFieldNames[i] = compositeKeyColumns.get(i).getColumn().getField().getName();
            }
        } else {
            keyFieldNames = new String[] { column.getField().getName() };
        }

        return keyFieldNames;
    }

    /**
     * Array form of getConvertedKeyFieldNames; element i lines up with element i of
     * getValuesArray.
     */
    public String[] getConvertedKeyFieldNamesArray(DTOCacheEntity dtoCacheEntity) {
        String[] keyFieldNames = null;

        if (isCompositeKey) {
            keyFieldNames = new String[compositeKeyColumns.size()];
            for (int i = 0; i < compositeKeyColumns.size(); i++) {
                keyFieldNames[i] = dtoCacheEntity
                        .getConvertedName(compositeKeyColumns.get(i).getColumn().getField().getName());
            }
        } else {
            keyFieldNames = new String[] { dtoCacheEntity.getConvertedName(column.getField().getName()) };
        }

        return keyFieldNames;
    }

    /**
     * Builds the values in key order. With a separate key object the AbstractKey's sorted fields
     * are used; otherwise each composite field is read from the entity. A simple key gives a
     * one-element array.
     */
    public <T> Object[] getValuesArray(T entity) {
        Object[] values = null;
        try {
            if (isCompositeKey) {
                if (isSeperateKeyObject) {
                    AbstractKey key = (AbstractKey) column.getField().get(entity);
                    values = key.getSortedFields().toArray();
                } else {
                    values = new Object[compositeKeyColumns.size()];
                    for (int i = 0; i < compositeKeyColumns.size(); i++) {
                        DTOCompositeKeyColumn compositeKeyColumn = compositeKeyColumns.get(i);
                        values[i] = compositeKeyColumn.getColumn().getField().get(entity);
                    }
                }
            } else {
                values = new Object[] { column.getField().get(entity) };
            }
        } catch (IllegalArgumentException | IllegalAccessException e) {
            LoggerFactory.getLogger(getClass()).error(e.getMessage(), e);
            throw new IllegalArgumentException("Wrong key definition in DTO.");
        }

        return values;
    }

    /**
     * Matching ignores case, so "ORDERNO" finds orderNo; returns null when no key field matches.
     */
    public Field getFieldByName(String fieldName) {
        if (isCompositeKey) {
            for (DTOCompositeKeyColumn compositeKeyColumn : compositeKeyColumns) {
                if (compositeKeyColumn.getColumn().getField().getName().equalsIgnoreCase(fieldName)) {
                    return compositeKeyColumn.getColumn().getField();
                }
            }
        } else {
            if (column.getField().getName().equalsIgnoreCase(fieldName)) {
                return column.getField();
            }
        }

        return null;
    }

    /**
     * For a composite key the list must not be empty, or get(0) throws.
     */
    public boolean isFirstColumnName(String name) {
        if (isCompositeKey) {
            return compositeKeyColumns.get(0).getColumn().getField().getName().equalsIgnoreCase(name);
        } else {
            return column.getField().getName().equalsIgnoreCase(name);
        }
    }

    public boolean isLastColumnName(String name) {
        if (isCompositeKey) {
            return compositeKeyColumns.get(compositeKeyColumns.size() - 1).getColumn().getField().getName()
                    .equalsIgnoreCase(name);
        } else {
            return column.getField().getName().equalsIgnoreCase(name);
        }
    }

    /**
     * Only the last entry is checked. Because partitioner columns lead the list, a clustering
     * column in the last place means at least one exists.
     */
    public boolean hasClusteringKey() {
        if (isCompositeKey && !compositeKeyColumns.get(compositeKeyColumns.size() - 1).isPartitionerKey()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the leading run of partitioner columns is searched, and the loop stops at the first
     * clustering column. With [p1 (partitioner), c1, p2 (partitioner)], "p2" gives false. A simple
     * key counts as its own partitioner key.
     */
    public boolean isPartitionerKey(String name) {
        if (isCompositeKey) {
            for (DTOCompositeKeyColumn compositeKeyColumn : compositeKeyColumns) {
                if (!compositeKeyColumn.isPartitionerKey()) {
                    break;
                } else if (compositeKeyColumn.getColumn().getField().getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }

            return false;
        } else {
            return column.getField().getName().equalsIgnoreCase(name);
        }
    }

    /**
     * Size equality plus containsAll means the set names exactly the partitioner keys. Unlike the
     * other lookups, this comparison is case-sensitive. For keys [a, b], {a, b} gives true, while
     * {a} and {a, c} give false.
     */
    public boolean isContainAllPartitionerKeys(Set<String> columnNames) {
        List<String> allPartitionerKeys = this.getAllPartitionerKeys();

        if (allPartitionerKeys.size() != columnNames.size()) {
            return false;
        }

        if (!allPartitionerKeys.containsAll(columnNames)) {
            return false;
        }

        return true;
    }

    /**
     * Collects names up to the first clustering column and returns early there. A list made only
     * of partitioner columns falls through to the final return.
     */
    public List<String> getAllPartitionerKeys() {
        List<String> result = new ArrayList<String>();

        if (isCompositeKey) {
            for (DTOCompositeKeyColumn compositeKeyColumn : compositeKeyColumns) {
                if (compositeKeyColumn.isPartitionerKey()) {
                    result.add(compositeKeyColumn.getColumn().getField().getName());
                } else {
                    return result;
                }
            }
        } else {
            result.add(column.getField().getName());
            return result;
        }

        return result;
    }

    /**
     * Same walk as getAllPartitionerKeys, but it returns the DTOColumn objects instead of their
     * names.
     */
    public List<DTOColumn> getPartitionerKeyColumns() {
        List<DTOColumn> result = new ArrayList<DTOColumn>();

        if (isCompositeKey) {
            for (DTOCompositeKeyColumn compositeKeyColumn : compositeKeyColumns) {
                if (compositeKeyColumn.isPartitionerKey()) {
                    result.add(compositeKeyColumn.getColumn());
                } else {
                    return result;
                }
            }
        } else {
            result.add(column);
            return result;
        }

        return result;
    }

    /**
     * Only the last key column or the last partitioner column is accepted. For [p1, p2 | c1, c2],
     * c2 and p2 give true, while p1 and c1 give false. A composite key must start with a
     * partitioner column, or get(-1) throws.
     */
    public boolean isLegalColumnForInClause(String columnName) {
        if (this.isLastColumnName(columnName)) {
            return true;
        }

        List<String> allPartitionerKey = this.getAllPartitionerKeys();
        return allPartitionerKey.get(allPartitionerKey.size() - 1).equalsIgnoreCase(columnName);
    }

    /**
     * Returns null for a simple key and for a composite key made only of partitioner columns.
     */
    public String getFirstClusteringKey() {
        if (isCompositeKey) {
            for (DTOCompositeKeyColumn compositeKeyColumn : compositeKeyColumns) {
                if (!compositeKeyColumn.isPartitionerKey()) {
                    return compositeKeyColumn.getColumn().getField().getName();
                }
            }
        }

        return null;
    }

    /**
     * For a composite key this returns the composite entries, even when their values are held in a
     * separate key object behind column.
     */
    public List<DTOColumn> getAllKeyColumns() {
        List<DTOColumn> allKeyColumns = new ArrayList<DTOColumn>();

        if (isCompositeKey) {
            for (DTOCompositeKeyColumn compositeKeyColumn : compositeKeyColumns) {
                allKeyColumns.add(compositeKeyColumn.getColumn());
            }
        } else {
            allKeyColumns.add(column);
        }

        return allKeyColumns;
    }

    /**
     * How the key is read depends on the mode: an AbstractKey gives its sorted fields, an inline
     * composite key must already be a List in key order (unchecked cast), and a simple key is
     * wrapped as a one-element fixed-size list.
     */
    public List<?> getAllKeyFieldValuesByKey(Object key) {
        if (isCompositeKey) {
            if (isSeperateKeyObject) {
                return ((AbstractKey) key).getSortedFields();
            } else {
                return (List<Object>) key;
            }
        } else {
            return Arrays.asList(key);
        }
    }

    /**
     * Gives the same values as getValuesArray, but as a list, and it lets reflection exceptions
     * propagate instead of wrapping them.
     */
    public List<?> getAllKeyFieldValuesByEntity(Object entity) throws IllegalArgumentException, IllegalAccessException {
        if (isCompositeKey && !isSeperateKeyObject) {
            List<Object> result = new ArrayList<Object>();
            for (DTOCompositeKeyColumn compositeKeyColumn : compositeKeyColumns) {
                result.add(compositeKeyColumn.getColumn().getField().get(entity));
            }
            return result;
        } else {
            // The separate-key-object case and the simple-key case both read the single column
            // field first, and only the separate-key-object case then expands the AbstractKey.
            Object key = column.getField().get(entity);
            if (isCompositeKey) {
                return ((AbstractKey) key).getSortedFields();
            } else {
                return Arrays.asList(key);
            }
        }
    }

    /**
     * Unlike getAllKeyFieldValuesByEntity, a separate key object is not expanded: the AbstractKey
     * itself is returned as the only element of a mutable list.
     */
    public List<?> getAllKeyFieldValuesByEntityForSearch(Object entity)
            throws IllegalArgumentException, IllegalAccessException {
        if (isCompositeKey && !isSeperateKeyObject) {
            List<Object> result = new ArrayList<Object>();
            for (DTOCompositeKeyColumn compositeKeyColumn : compositeKeyColumns) {
                result.add(compositeKeyColumn.getColumn().getField().get(entity));
            }
            return result;
        } else {
            List<Object> result = new ArrayList<Object>();
            result.add(column.getField().get(entity));
            return result;
        }
    }
}
