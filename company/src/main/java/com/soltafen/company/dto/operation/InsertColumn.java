package com.soltafen.company.dto.operation;

/**
 *
 * Class for one column of a column level insert operation
 */

public class InsertColumn {
    private final String column;
    private final Object value;

    /**
     * Neither the column nor the value is checked, and either may be null.
     */
    private InsertColumn(String column, Object value) {
        this.column = column;
        this.value = value;
    }

    /**
     *
     * @param column Field of the column to be inserted
     * @param value  Value of the column
     * @return       The insert column
     */
    public final static InsertColumn insertColumn(String column, Object value) {
        // column is a DTO field name, not a converted column name.
        return new InsertColumn(column, value);
    }

    public String getColumn() {
        return column;
    }

    public Object getValue() {
        return value;
    }
}
