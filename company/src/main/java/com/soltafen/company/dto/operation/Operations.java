/*
 * Tags naming each column-level change built by UpdateColumn and DeleteColumn.
 */
package com.soltafen.company.dto.operation;

public enum Operations {
    SET,
    LIST_PREPEND,
    LIST_APPEND,
    LIST_DISCARD,
    LIST_SETBYIDX,
    SET_ADD,
    SET_REMOVE,
    MAP_PUT,
    DELETE_COLUMN,
    MAP_REMOVE,
    LIST_DISCARDBYIDX
}
