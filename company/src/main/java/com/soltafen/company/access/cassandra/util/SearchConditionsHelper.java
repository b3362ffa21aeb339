/*
 * Translates SearchConditions, DeleteColumn and UpdateColumn descriptions into clauses on DataStax
 * QueryBuilder statements for query, delete and update. Field names are mapped to column names
 * through the DTOCacheEntity, and bind values are converted through SerializeUtil before they
 * reach the builder. generateOneQueryCondition builds each comparison clause and is shared by the
 * three where-setters, which mutate and return the statement passed in so calls can be chained.
 * The set-operation methods add the deletion targets or the assignment of one description per
 * call.
 */
package com.soltafen.company.access.cassandra.util;

import com.datastax.driver.core.querybuilder.Clause;
import com.datastax.driver.core.querybuilder.Delete;
import com.datastax.driver.core.querybuilder.Ordering;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import com.datastax.driver.core.querybuilder.Update;
import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.SerializeUtil;
import com.soltafen.company.dto.key.SearchCondition;
import com.soltafen.company.dto.key.SearchConditions;
import com.soltafen.company.dto.operation.DeleteColumn;
import com.soltafen.company.dto.operation.Operations;
import com.soltafen.company.dto.operation.UpdateColumn;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 *Helper class to handle the cached search conditions such as QUERY , DELETE , UPDATE.*/
public class SearchConditionsHelper {

    /**
     * When isSearchAll is set, the compare conditions are skipped entirely and the statement gets
     * no WHERE; otherwise every compare condition is ANDed. An absent or empty condition list adds
     * nothing.
     */
    public static Select setQueryCondition(Select select, SearchConditions conditions, boolean isCheckOrderBy,
            DTOCacheEntity dtoCacheEntity) {
        if (!conditions.isSearchAll()) {
            List<SearchCondition> compareConditions = conditions.getCompareConditions();
            if (compareConditions != null && !compareConditions.isEmpty()) {
                Select.Where where = select.where();
                for (SearchCondition condition : compareConditions) {
                    where.and(generateOneQueryCondition(condition, dtoCacheEntity));
                }
            }
        }
        // Ordering is added only when the caller asks for it, and the orders array keeps the list
        // order, so the first order condition is the primary sort.
        if (isCheckOrderBy) {
            List<SearchCondition> orderConditions = conditions.getOrderConditions();
            if (orderConditions != null && !orderConditions.isEmpty()) {
                Ordering[] orders = new Ordering[orderConditions.size()];
                for (int i = 0; i < orderConditions.size(); i++) {
                    SearchCondition condition = orderConditions.get(i);
                    // Only the first column name of an order condition is used; any further names
                    // are ignored.
                    String orderColumnName = dtoCacheEntity.getConvertedName(condition.getColumnNames().get(0));
                    if (condition.isASC()) {
                        orders[i] = QueryBuilder.asc(orderColumnName);
                    } else {
                        orders[i] = QueryBuilder.desc(orderColumnName);
                    }
                }
                select.orderBy(orders);
            }
        }
        return select;
    }

    /**
     * Each case reads names and values by position. EQ uses only the first column and first value,
     * IN applies all values to the first column, and the range types compare a column tuple when
     * more than one name is given, so names [a, b] with values [1, 2] and LT yield (a, b) < (1,
     * 2).
     */
    public static Clause generateOneQueryCondition(SearchCondition condition, DTOCacheEntity dtoCacheEntity) {
        List<Object> convertedBindValues = SerializeUtil.convertKeyValues(condition.getColumnValues());
        List<String> covertedColumnName = condition.getColumnNames().stream()
                .map(fieldName -> dtoCacheEntity.getConvertedName(fieldName)).collect(Collectors.toList());
        switch (condition.getType()) {
            case EQ:
                return QueryBuilder.eq(covertedColumnName.get(0), convertedBindValues.get(0));
            case IN:
                return QueryBuilder.in(covertedColumnName.get(0), convertedBindValues);
            case LT:
                if (covertedColumnName.size() > 1) {
                    return QueryBuilder.lt(covertedColumnName, convertedBindValues);
                } else {
                    return QueryBuilder.lt(covertedColumnName.get(0), convertedBindValues.get(0));
                }
            case LTE:
                if (covertedColumnName.size() > 1) {
                    return QueryBuilder.lte(covertedColumnName, convertedBindValues);
                } else {
                    return QueryBuilder.lte(covertedColumnName.get(0), convertedBindValues.get(0));
                }
            case GT:
                if (covertedColumnName.size() > 1) {
                    return QueryBuilder.gt(covertedColumnName, convertedBindValues);
                } else {
                    return QueryBuilder.gt(covertedColumnName.get(0), convertedBindValues.get(0));
                }
            case GTE:
                if (covertedColumnName.size() > 1) {
                    return QueryBuilder.gte(covertedColumnName, convertedBindValues);
                } else {
                    return QueryBuilder.gte(covertedColumnName.get(0), convertedBindValues.get(0));
                }
            default:
                throw new IllegalArgumentException("Illegal search condition " + condition.getType());
        }
    }

    /**
     * Builds the WHERE clause the same way as setQueryCondition, without ordering; with
     * isSearchAll set, no WHERE is added.
     */
    public static Delete setDeleteCondition(Delete delete, SearchConditions conditions,
            DTOCacheEntity dtoCacheEntity) {
        if (!conditions.isSearchAll()) {
            List<SearchCondition> compareConditions = conditions.getCompareConditions();
            if (compareConditions != null && !compareConditions.isEmpty()) {
                Delete.Where where = delete.where();
                for (SearchCondition condition : compareConditions) {
                    where.and(generateOneQueryCondition(condition, dtoCacheEntity));
                }
            }
        }
        return delete;
    }

    /**
     * Adds the targets of a single DeleteColumn; because the same selection is returned, several
     * can be applied to one selection by repeated calls.
     */
    public static Delete.Selection setOneDeleteOperation(Delete.Selection deleteSelection, DeleteColumn deleteColumn,
            DTOCacheEntity dtoCacheEntity) {
        List<String> columnNames = deleteColumn.getColumns();
        switch (deleteColumn.getOperation()) {
            // Every listed column is removed as a whole.
            case DELETE_COLUMN:
                for (String column : columnNames) {
                    deleteSelection.column(dtoCacheEntity.getConvertedName(column));
                }
                break;
            // Removes entries from the first named map column only. Each key whose class TypeUtil
            // treats as primitive is bound as is, and any other key is bound in its serialized
            // form.
            case MAP_REMOVE:
                List<Object> mapKeys = deleteColumn.getMapKeys();
                for (Object object : mapKeys) {
                    String convertedColumnName = dtoCacheEntity.getConvertedName(columnNames.get(0));
                    if (TypeUtil.isPrimitiveType(object.getClass())) {
                        deleteSelection.mapElt(convertedColumnName, object);
                    } else {
                        deleteSelection.mapElt(convertedColumnName, SerializeUtil.serialize(object, false));
                    }
                }
                break;
            // Removes the list element at the given index of the first named column.
            case LIST_DISCARDBYIDX:
                deleteSelection.listElt(dtoCacheEntity.getConvertedName(columnNames.get(0)),
                        deleteColumn.getIndex());
                break;
            default:
                throw new IllegalArgumentException("Delete operation does not exist");
        }
        return deleteSelection;
    }

    /**
     * Builds the WHERE clause the same way as setDeleteCondition, applied to an update.
     */
    public static Update setUpdateCondition(Update update, SearchConditions conditions, DTOCacheEntity dtoCacheEntity) {
        if (!conditions.isSearchAll()) {
            List<SearchCondition> compareConditions = conditions.getCompareConditions();
            if (compareConditions != null && !compareConditions.isEmpty()) {
                Update.Where where = update.where();
                for (SearchCondition condition : compareConditions) {
                    where.and(generateOneQueryCondition(condition, dtoCacheEntity));
                }
            }
        }
        return update;
    }

    /**
     * Adds one assignment for a single UpdateColumn. The field is looked up by its DTO field name,
     * while the builder and the error message use the converted column name.
     */
    public static Update setOneUpdateOperation(Update update, UpdateColumn updateColumn,
            DTOCacheEntity dtoCacheEntity) {
        String fieldName = updateColumn.getColumn();
        String columnName = dtoCacheEntity.getConvertedName(updateColumn.getColumn());
        Field field = dtoCacheEntity.getFieldByName(fieldName);
        if (field == null) {
            throw new IllegalArgumentException(
                    "The update operation cannot apply to the not exist field " + columnName);
        }
        Object value = updateColumn.getValue();
        Operations operation = updateColumn.getOperation();

        // Conversion must happen before the switch because the list, set and map cases cast the
        // converted value. Every operation except LIST_SETBYIDX converts the whole value against
        // the field's declared type. LIST_SETBYIDX carries a single element, which is left as is
        // when primitive and otherwise serialized, with the generic flag set when the field is
        // listed among the entity's general type fields.
        if (operation != Operations.LIST_SETBYIDX) {
            value = SerializeUtil.convertToColumnDatastax(fieldName, field.getType(), value, dtoCacheEntity, false);
        } else if (!TypeUtil.isPrimitiveType(value.getClass())) {
            boolean isGenericTypeField = dtoCacheEntity.getGeneralTypeFields().contains(fieldName);
            value = SerializeUtil.serialize(value, isGenericTypeField);
        }

        switch (updateColumn.getOperation()) {
            case SET:
                update.with(QueryBuilder.set(columnName, value));
                break;
            // The list, set and map cases require the converted value to be a List, Set or Map
            // respectively, or the cast throws ClassCastException.
            case LIST_PREPEND:
                update.with(QueryBuilder.prependAll(columnName, (List<?>) value));
                break;
            case LIST_APPEND:
                update.with(QueryBuilder.appendAll(columnName, (List<?>) value));
                break;
            case LIST_DISCARD:
                update.with(QueryBuilder.discardAll(columnName, (List<?>) value));
                break;
            case LIST_SETBYIDX:
                update.with(QueryBuilder.setIdx(columnName, updateColumn.getIndex(), value));
                break;
            case SET_ADD:
                update.with(QueryBuilder.addAll(columnName, (Set<?>) value));
                break;
            case SET_REMOVE:
                update.with(QueryBuilder.removeAll(columnName, (Set<?>) value));
                break;
            case MAP_PUT:
                update.with(QueryBuilder.putAll(columnName, (Map<?, ?>) value));
                break;
            default:
                throw new IllegalArgumentException("Update operation" + updateColumn.getOperation()
                        + "is not supported!");
        }
        return update;
    }

}
