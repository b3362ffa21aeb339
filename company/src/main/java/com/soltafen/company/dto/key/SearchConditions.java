package com.soltafen.company.dto.key;

import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOKeyColumn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The conditions of a search. Without compare conditions it searches all rows.
 */
public class SearchConditions {
    /**
     * Each list keeps the conditions in the order they were passed.
     */
    private final List<SearchCondition> compareConditions = new ArrayList<>();
    private final List<SearchCondition> orderConditions = new ArrayList<>();

    /**
     * With no arguments, the result is a search of all rows.
     */
    public SearchConditions(SearchCondition... conditions) {
        for (SearchCondition condition : conditions) {
            if (condition.isOrderCondition()) {
                orderConditions.add(condition);
            } else {
                compareConditions.add(condition);
            }
        }
    }

    public List<SearchCondition> getCompareConditions() {
        return compareConditions;
    }

    public List<SearchCondition> getOrderConditions() {
        return orderConditions;
    }

    public boolean isSearchAll() {
        return compareConditions.isEmpty();
    }

    /**
     * Refuses the conditions that Cassandra only accepts with ALLOW FILTERING.
     *
     * @param dtoCacheEntity the DTO searched
     * @throws IllegalArgumentException for a condition on a field that is not a key field, partition keys
     *         named only in part, IN where it is not legal, or order conditions that do not start at the first
     *         clustering key
     */
    public void checkIllegalSearchConditions(DTOCacheEntity dtoCacheEntity) {
        // With no conditions at all there is nothing to refuse.
        if (isSearchAll() && orderConditions.isEmpty()) {
            return;
        }
        DTOKeyColumn keyColumn = dtoCacheEntity.getDtoKeyColumn();
        Set<String> partitionerKeys = new HashSet<>();
        for (SearchCondition condition : compareConditions) {
            for (String fieldName : condition.getColumnNames()) {
                if (!dtoCacheEntity.isKeyColumn(fieldName)) {
                    throw new IllegalArgumentException(fieldName + " is not a key field.");
                }
                if (keyColumn.isPartitionerKey(fieldName)) {
                    partitionerKeys.add(fieldName);
                }
                // IN legality is checked per field, so a multi-field condition fails on the first
                // illegal field.
                if (condition.getType() == SearchCondition.Type.IN && !keyColumn.isLegalColumnForInClause(fieldName)) {
                    throw new IllegalArgumentException("IN is not allowed on " + fieldName + ".");
                }
            }
        }
        // Every partitioner key must appear in some compare condition, or the search throws.
        if (!keyColumn.isContainAllPartitionerKeys(partitionerKeys)) {
            throw new IllegalArgumentException("All the partition keys " + keyColumn.getAllPartitionerKeys()
                    + " must be in the conditions.");
        }
        if (!orderConditions.isEmpty()) {
            // Only the first field of the first order condition is checked, case-insensitively.
            // Later order conditions are not checked.
            String orderField = orderConditions.get(0).getColumnNames().get(0);
            if (!orderField.equalsIgnoreCase(keyColumn.getFirstClusteringKey())) {
                throw new IllegalArgumentException("The order must start at the first clustering key, not "
                        + orderField + ".");
            }
        }
    }
}
