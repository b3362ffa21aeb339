package com.soltafen.company.dto.key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One condition of a search: a comparison of key fields with values, or an order on a clustering key field.
 * Field names are the DTO's field names, not column names.
 */
public class SearchCondition {

    /** The kinds of comparison. */
    public enum Type {
        /**
         * EQ and IN compare a single field. LT, LTE, GT and GTE also accept several fields,
         * compared together as a tuple.
         */
        EQ, IN, LT, LTE, GT, GTE
    }

    private final Type type;
    private final List<String> columnNames;
    private final List<Object> columnValues;
    private final boolean isASC;

    /**
     * The values are copied, so later changes to the caller's list do not reach the condition.
     * Field names are kept as given.
     */
    private SearchCondition(Type type, List<String> columnNames, List<?> columnValues, boolean isASC) {
        this.type = type;
        this.columnNames = columnNames;
        this.columnValues = new ArrayList<>(columnValues);
        this.isASC = isASC;
    }

    private static SearchCondition compare(Type type, String fieldName, Object value) {
        // A null value still gives a one-element list, holding null.
        return compare(type, Arrays.asList(fieldName), Arrays.asList(value));
    }

    private static SearchCondition compare(Type type, List<String> fieldNames, List<?> values) {
        return new SearchCondition(type, fieldNames, values, true);
    }

    public static SearchCondition eq(String fieldName, Object value) {
        return compare(Type.EQ, fieldName, value);
    }

    /**
     * @param fieldName the field
     * @param values    the field equals one of these
     * @return the condition
     */
    public static SearchCondition in(String fieldName, List<?> values) {
        // The values list is copied, and an empty list gives an IN with no values.
        return compare(Type.IN, Arrays.asList(fieldName), values);
    }

    public static SearchCondition lt(String fieldName, Object value) {
        return compare(Type.LT, fieldName, value);
    }

    /**
     * The fields, taken together in order, are less than the values.
     */
    public static SearchCondition lt(List<String> fieldNames, List<?> values) {
        // Names and values pair by position, and their sizes are not checked. For example, lt([a,
        // b], [1, 5]) means (a, b) < (1, 5).
        return compare(Type.LT, fieldNames, values);
    }

    public static SearchCondition lte(String fieldName, Object value) {
        return compare(Type.LTE, fieldName, value);
    }

    public static SearchCondition lte(List<String> fieldNames, List<?> values) {
        return compare(Type.LTE, fieldNames, values);
    }

    public static SearchCondition gt(String fieldName, Object value) {
        return compare(Type.GT, fieldName, value);
    }

    public static SearchCondition gt(List<String> fieldNames, List<?> values) {
        return compare(Type.GT, fieldNames, values);
    }

    public static SearchCondition gte(String fieldName, Object value) {
        return compare(Type.GTE, fieldName, value);
    }

    public static SearchCondition gte(List<String> fieldNames, List<?> values) {
        return compare(Type.GTE, fieldNames, values);
    }

    /**
     * @param fieldName a clustering key field
     * @return the condition that orders the results by the field, ascending
     */
    public static SearchCondition asc(String fieldName) {
        // A null type marks an order condition, and it carries no values.
        return new SearchCondition(null, Arrays.asList(fieldName), Collections.emptyList(), true);
    }

    /**
     * @param fieldName a clustering key field
     * @return the condition that orders the results by the field, descending
     */
    public static SearchCondition desc(String fieldName) {
        return new SearchCondition(null, Arrays.asList(fieldName), Collections.emptyList(), false);
    }

    /**
     * @return the kind of comparison, null for an order condition.
     */
    public Type getType() {
        return type;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public List<Object> getColumnValues() {
        return columnValues;
    }

    public boolean isASC() {
        return isASC;
    }

    /**
     * Order conditions are exactly those built by asc or desc.
     */
    public boolean isOrderCondition() {
        return type == null;
    }
}
