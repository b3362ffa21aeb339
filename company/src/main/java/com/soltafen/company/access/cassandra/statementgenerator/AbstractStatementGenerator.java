/*
 * Builds Cassandra CQL for DTO classes and instances with the DataStax driver's QueryBuilder:
 * table-creation text, inserts, updates, counter updates, deletes, selects, and bound statements
 * and batches made from prepared statements. Most builders first look up the class's
 * DTOCacheEntity from DTOCacheUtil, map field names to column names with getConvertedName, convert
 * values with SerializeUtil, and use the schema given at construction as the keyspace. Subclasses
 * supply two hooks. bindTenantIdAsPk is applied to most statements as their last step, and
 * makeSelectBuilder starts every select except the count query. Insert, Update and Delete
 * operation objects are routed to matching builders, and several results are combined through
 * asBatch, which returns a single statement unwrapped.
 */
package com.soltafen.company.access.cassandra.statementgenerator;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.BuiltStatement;
import com.datastax.driver.core.querybuilder.Delete;
import com.datastax.driver.core.querybuilder.Insert;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import com.datastax.driver.core.querybuilder.Update;
import com.soltafen.company.access.cassandra.DTOCacheEntity;
import com.soltafen.company.access.cassandra.DTOCacheUtil;
import com.soltafen.company.access.cassandra.DTOColumn;
import com.soltafen.company.access.cassandra.DTOCompositeKeyColumn;
import com.soltafen.company.access.cassandra.DTOKeyColumn;
import com.soltafen.company.access.cassandra.SerializeUtil;
import com.soltafen.company.access.cassandra.constants.KvaConstants;
import com.soltafen.company.access.cassandra.statement.SelectBuilder;
import com.soltafen.company.access.cassandra.util.FieldValueUtil;
import com.soltafen.company.access.cassandra.util.QueryValidator;
import com.soltafen.company.access.cassandra.util.SearchConditionsHelper;
import com.soltafen.company.access.cassandra.util.TypeUtil;
import com.soltafen.company.dto.key.SearchCondition;
import com.soltafen.company.dto.key.SearchConditions;
import com.soltafen.company.dto.operation.AbstractOperation;
import com.soltafen.company.dto.operation.DeleteColumn;
import com.soltafen.company.dto.operation.InsertColumn;
import com.soltafen.company.dto.operation.UpdateColumn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractStatementGenerator implements StatementGenerator {

    /**
     * Message used when extractKeyValues rewraps a reflection failure; the original exception is
     * kept as the cause.
     */
    private static final String ERR_ILLEGAL_ACCESS = "Illegal access to a DTO's field";

    /**
     * Keyspace name passed to every QueryBuilder call and prefixed to the table name in
     * genCreateTable.
     */
    protected final String SCHEMA;

    private PreparedStatementGenerator preparedStmntGen;

    protected AbstractStatementGenerator(String schema) {
        this.SCHEMA = schema;
    }

    @Override
    public void setPreparedStatementGenerator(PreparedStatementGenerator preparedStmntGen) {
        this.preparedStmntGen = preparedStmntGen;
    }

    /**
     * Hook applied to a finished statement just before it is returned. It is called from every
     * insert, update, delete and keyed select here, including from bindToUpdate. genCreateTable,
     * genSelectDistinctPartitionKeys and genSearchAll do not call it.
     */
    protected abstract void bindTenantIdAsPk(BuiltStatement statement);

    /**
     * Starts a select from up to three column lists: plain columns, the second list and write-time
     * columns. Callers pass null for any kind they do not use. For example,
     * genSelectFieldWriteTime fills only the third list.
     */
    protected abstract Select.Selection makeSelectBuilder(List<String> selectElements, List<String> distinctElements,
            List<String> selectWritetimeElements);

    /**
     * Produces CREATE TABLE IF NOT EXISTS text. It lists the key columns first, then the regular
     * columns and an optional counter column, then PRIMARY KEY. The closing parenthesis appended
     * with PRIMARY KEY also closes the column list opened here.
     */
    @Override
    public String genCreateTable(Class<?> dtoClass) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(dtoClass);

        StringBuilder cqlStatement = new StringBuilder();
        DTOKeyColumn dtoKeyColumn = dtoCacheEntity.getDtoKeyColumn();
        // Holds the text inside PRIMARY KEY(...). For a composite key, the partition columns are
        // wrapped in their own parentheses.
        StringBuilder keyColumnName = null;

        StringBuilder orderByStatement = new StringBuilder();
        boolean needOrderBy = false;

        cqlStatement.append("CREATE TABLE IF NOT EXISTS ").append(SCHEMA).append(".").append(dtoCacheEntity.getCfName())
                .append(" (");

        // Example with partition keys a and b and a descending clustering key c. The loop builds
        // "(a,b),c," and the ORDER BY text "c DESC,". The trailing commas are then trimmed, which
        // gives PRIMARY KEY ((a,b),c) WITH CLUSTERING ORDER BY (c DESC).
        if (dtoKeyColumn.isCompositeKey()) {
            keyColumnName = new StringBuilder();

            if (dtoKeyColumn.hasClusteringKey()) {
                needOrderBy = true;
                orderByStatement = new StringBuilder();
            }

            // The parenthesis that closes the partition group is written only once, before the
            // first clustering column. Later clustering columns are appended with plain commas.
            boolean isFirstClusteringKey = true;
            for (DTOCompositeKeyColumn compositeKeyColumn : dtoKeyColumn.getCompositeKeyColumns()) {
                Field field = compositeKeyColumn.getColumn().getField();
                cqlStatement.append(dtoCacheEntity.getConvertedName(field.getName())).append(" ")
                        .append(TypeUtil.getCQLType(field, true, dtoCacheEntity)).append(",");

                // Relies on the order-0 column coming first from getCompositeKeyColumns, so that
                // "(" opens the key text before any name is added.
                if (compositeKeyColumn.getOrder() == 0) {
                    keyColumnName.append("(");
                } else if (!compositeKeyColumn.isPartitionerKey() && isFirstClusteringKey) {
                    isFirstClusteringKey = false;
                    // Turns the comma after the last partition column into ")," so that "(a,b,"
                    // becomes "(a,b),". The clustering name follows it.
                    keyColumnName.replace(keyColumnName.length() - 1, keyColumnName.length(), "),");
                }
                keyColumnName.append(dtoCacheEntity.getConvertedName(field.getName())).append(",");

                // Only clustering columns get an ORDER BY entry. A field listed in getDescFields
                // sorts DESC and every other field sorts ASC.
                if (needOrderBy && !compositeKeyColumn.isPartitionerKey()) {
                    orderByStatement.append(dtoCacheEntity.getConvertedName(field.getName()));
                    if (dtoKeyColumn.getDescFields().contains(field.getName())) {
                        orderByStatement.append(" DESC,");
                    } else {
                        orderByStatement.append(" ASC,");
                    }
                }
            }
            // With clustering columns, only the trailing comma is dropped. Without them, that
            // comma becomes ")" and closes the partition group, for example "(a,b," becomes
            // "(a,b)".
            if (dtoKeyColumn.hasClusteringKey()) {
                keyColumnName.deleteCharAt(keyColumnName.length() - 1);
            } else {
                keyColumnName.replace(keyColumnName.length() - 1, keyColumnName.length(), ")");
            }
            if (needOrderBy) {
                orderByStatement = orderByStatement.deleteCharAt(orderByStatement.length() - 1);
            }
        } else {
            // For a single-column key, the key text is just the converted field name, for example
            // PRIMARY KEY (id).
            keyColumnName = new StringBuilder(
                    dtoCacheEntity.getConvertedName(dtoKeyColumn.getColumn().getField().getName()));
            cqlStatement.append(keyColumnName.toString()).append(" ")
                    .append(TypeUtil.getCQLType(dtoKeyColumn.getColumn().getField(), true, dtoCacheEntity))
                    .append(",");
        }

        for (DTOColumn dtoColumn : dtoCacheEntity.getColumns()) {
            cqlStatement.append(dtoCacheEntity.getConvertedName(dtoColumn.getField().getName())).append(" ")
                    .append(TypeUtil.getCQLType(dtoColumn.getField(), false, dtoCacheEntity)).append(",");
        }

        // Single-counter tables get one extra column named by KvaConstants.COLUMN_COUNTER, which
        // genUpdateSingleCounter and genSelectSingleCounter read and change.
        if (dtoCacheEntity.isSingleCounter()) {
            cqlStatement.append(KvaConstants.COLUMN_COUNTER).append(" ")
                    .append("counter").append(",");
        }

        cqlStatement.append("PRIMARY KEY (").append(keyColumnName.toString()).append("))");

        if (needOrderBy) {
            cqlStatement.append(" WITH CLUSTERING ORDER BY (").append(orderByStatement).append(")");
        }

        // A default TTL is added only when it is positive and the table is not a counter table. It
        // joins an existing WITH clause with AND or opens its own, for example " WITH
        // default_time_to_live=3600".
        if (dtoCacheEntity.getTimeToLive() > 0 && !dtoCacheEntity.isCounter()) {
            cqlStatement.append(needOrderBy ? " AND " : " WITH ").append("default_time_to_live=")
                    .append(dtoCacheEntity.getTimeToLive());
        }

        return cqlStatement.toString();
    }

    /**
     * Builds an INSERT with every key column and every regular column of the DTO.
     */
    @Override
    public Insert genInsert(Object dto) {
        Class<?> clazz = dto.getClass();

        DTOCacheEntity cacheEntity = DTOCacheUtil.getDTOCache(clazz);

        Insert insert = QueryBuilder.insertInto(SCHEMA, cacheEntity.getCfName());
        DTOKeyColumn keyColumn = cacheEntity.getDtoKeyColumn();
        // Key values are read from the key entity that FieldValueUtil extracts from the DTO, not
        // from the DTO itself. That is why the key loop and the column loop pass different source
        // objects and key flags to SerializeUtil.
        Object keyEntity = FieldValueUtil.getReflectKeyEntity(dto, keyColumn);

        for (DTOColumn column : keyColumn.getAllKeyColumns()) {
            Field field = column.getField();
            insert.value(cacheEntity.getConvertedName(field.getName()),
                    SerializeUtil.convertFieldToColumnDatastax(field, keyEntity, cacheEntity, true));
        }

        for (DTOColumn dtoColumn : cacheEntity.getColumns()) {
            insert.value(cacheEntity.getConvertedName(dtoColumn.getField().getName()),
                    SerializeUtil.convertFieldToColumnDatastax(dtoColumn.getField(), dto, cacheEntity, false));
        }

        bindTenantIdAsPk(insert);
        return insert;
    }

    @Override
    public Insert genInsertIfNotExists(Object dto) {
        return genInsert(dto).ifNotExists();
    }

    /**
     * Builds an INSERT with only the given columns. A name the cache does not know raises
     * IllegalArgumentException before anything is added.
     */
    protected Insert genInsertFromClassAndColumns(Class<?> dtoClass, List<InsertColumn> insertColumns) {
        DTOCacheEntity cacheEntity = DTOCacheUtil.getDTOCache(dtoClass);

        Insert insert = QueryBuilder.insertInto(SCHEMA, cacheEntity.getCfName());
        for (InsertColumn insertColumn : insertColumns) {
            String columnName = insertColumn.getColumn();
            Field field = cacheEntity.getFieldByName(columnName);
            if (field == null) {
                throw new IllegalArgumentException("The insert operation cannot apply to the not exist field " + columnName);
            }
            // Key membership is checked against the unconverted field names, and it selects the
            // key-specific conversion in SerializeUtil.
            boolean isKeyField = cacheEntity.getDtoKeyColumn().getKeyFieldNames().contains(columnName);
            Object value = SerializeUtil.convertToColumnDatastax(columnName, field.getType(), insertColumn.getValue(),
                    cacheEntity, isKeyField);
            insert.value(cacheEntity.getConvertedName(columnName), value);
        }
        bindTenantIdAsPk(insert);
        return insert;
    }

    @Override
    public List<Statement> genInsertsAsList(List<?> dtos) {
        // Produces one independent INSERT per DTO, in list order, with no batching.
        return dtos.stream().map(dto -> (Statement) genInsert(dto)).collect(Collectors.toList());
    }

    @Override
    public Statement genInsertsAsBatch(List<?> dtos, boolean isAtomic) {
        // A single DTO yields a plain INSERT rather than a one-element batch. An empty list yields
        // an empty batch. LOGGED is used when isAtomic is true and UNLOGGED otherwise.
        if (dtos.size() == 1) {
            return genInsert(dtos.get(0));
        }

        BatchStatement batchStatement = new BatchStatement(
                isAtomic ? BatchStatement.Type.LOGGED : BatchStatement.Type.UNLOGGED);
        dtos.stream().map(dto -> (Statement) genInsert(dto)).forEach(s -> batchStatement.add(s));
        return batchStatement;
    }

    // ks insert to driver insert.
    @Override
    public Insert genDriverInsertFromSingleKvaInsert(com.soltafen.company.dto.operation.Insert kvaInsert) {
        Insert driverInsert = null;
        if (kvaInsert.isEntityLevel()) {
            driverInsert = genInsert(kvaInsert.getEntity());
        } else {
            driverInsert = genInsertFromClassAndColumns(kvaInsert.getClazz(), kvaInsert.getInsertColumns());
        }
        if (kvaInsert.getTTL() > 0) {
            driverInsert.using(QueryBuilder.ttl(kvaInsert.getTTL()));
        }
        if (kvaInsert.isIfNotExists()) {
            driverInsert.ifNotExists();
        }
        return driverInsert;
    }

    // ks Batch insert
    @Override
    public Statement genDriverInsertFromMultipleKvaInsert(List<com.soltafen.company.dto.operation.Insert> kvaInserts) {
        if (kvaInserts.size() == 1) {
            return genDriverInsertFromSingleKvaInsert(kvaInserts.get(0));
        }

        BatchStatement batchStatement = new BatchStatement(BatchStatement.Type.LOGGED);

        for (com.soltafen.company.dto.operation.Insert kvaInsert : kvaInserts) {
            batchStatement.add(genDriverInsertFromSingleKvaInsert(kvaInsert));
        }

        return batchStatement;
    }

    @Override
    public String genGetSingle(Class<?> dtoClass) {
        return genGetSingle(dtoClass, Optional.empty());
    }

    /**
     * Returns CQL text rather than a statement, so that it can be prepared and later bound with
     * bindSinglePrimaryKey or bindMultiplePrimaryKeysAsList. Without explicit columns, every
     * converted column name is selected.
     */
    @Override
    public String genGetSingle(Class<?> dtoClass, Optional<List<String>> columnsOptional) {
        DTOCacheEntity cacheEntity = DTOCacheUtil.getDTOCache(dtoClass);

        String table = cacheEntity.getCfName();
        List<String> keyColumns = cacheEntity.getDtoKeyColumn().getConvertedKeyFieldNames(cacheEntity);

        List<String> columns;
        if (columnsOptional.isPresent()) {
            columns = columnsOptional.get();
        } else {
            columns = cacheEntity.getAllConvertedColumnNames();
        }
        Select select = makeSelectBuilder(columns, null, null).from(SCHEMA, table);

        // The key markers follow getConvertedKeyFieldNames order. bindKey supplies values in
        // getAllKeyFieldValuesByKey order, so the two orders must agree or values land in the
        // wrong columns.
        SelectBuilder.bindMarkers(select, keyColumns);

        bindTenantIdAsPk(select);
        return select.toString();
    }

    @Override
    public Statement bindSinglePrimaryKey(PreparedStatement preparedStatement, Class<?> dtoClass,
            Object keyValue) {
        // Wraps the one key in a list and reuses the list binder, taking its only bound statement.
        return bindMultiplePrimaryKeysAsList(preparedStatement, dtoClass, Arrays.asList(keyValue)).get(0);
    }

    /**
     * Builds a counter UPDATE keyed by the DTO's key values, with one increment or decrement per
     * counter column. It returns null when no column produced an operation.
     */
    @Override
    public Update genUpdateCounter(Object counterDto, boolean autoFilter) {
        Class<?> clazz = counterDto.getClass();
        DTOCacheEntity cacheEntity = DTOCacheUtil.getDTOCache(clazz);

        Update update = QueryBuilder.update(SCHEMA, cacheEntity.getCfName());
        boolean isValid = false;

        DTOKeyColumn dtoKeyColumn = cacheEntity.getDtoKeyColumn();
        Object keyValueContainer = FieldValueUtil.getReflectKeyEntity(counterDto, dtoKeyColumn);
        List<DTOColumn> keyColumns = dtoKeyColumn.getAllKeyColumns();

        for (int i = 0; i < keyColumns.size(); i++) {
            Field keyField = keyColumns.get(i).getField();
            String keyFieldName = cacheEntity.getConvertedName(keyField.getName());

            Object keyFieldValue = SerializeUtil.convertFieldToColumnDatastax(keyField, keyValueContainer, cacheEntity,
                    true);

            update.where(QueryBuilder.eq(keyFieldName, keyFieldValue));
        }

        bindTenantIdAsPk(update);

        for (DTOColumn dtoColumn : cacheEntity.getColumns()) {
            String fieldName = cacheEntity.getConvertedName(dtoColumn.getField().getName());
            Object rawValue = SerializeUtil.convertFieldToColumnDatastax(dtoColumn.getField(), counterDto, cacheEntity,
                    false);
            // A column value that is not a Long, including null, is replaced by the entity's
            // default counter value.
            long fieldValue = (rawValue instanceof Long) ? ((Long) rawValue).longValue()
                    : cacheEntity.getDefaultCounterValue();
            // The sign picks the operation: 5 gives incr(5), and -5 gives decr(5) because decr
            // takes the magnitude. Zero is skipped when autoFilter is true, and otherwise it is
            // written as incr(0) so that the statement still has a SET clause.
            if (fieldValue > 0) {
                update.with(QueryBuilder.incr(fieldName, fieldValue));
                isValid = true;
            } else if (fieldValue < 0) {
                update.with(QueryBuilder.decr(fieldName, 0L - fieldValue));
                isValid = true;
            } else if (!autoFilter) {
                update.with(QueryBuilder.incr(fieldName, fieldValue));
                isValid = true;
            }
        }
        return isValid ? update : null;
    }

    @Override
    public <T> BatchStatement genUpdateCountersAsBatch(List<T> counterDtos, boolean autoFilter) {
        // Counter changes go in a COUNTER batch. DTOs whose update came back null (everything
        // filtered out) are left out, so the batch may be empty.
        BatchStatement updateCountersAtomic = new BatchStatement(BatchStatement.Type.COUNTER);

        counterDtos.stream().map(dtoEntity -> genUpdateCounter(dtoEntity, autoFilter)).filter(u -> u != null)
                .forEach(u -> updateCountersAtomic.add(u));

        return updateCountersAtomic;
    }

    /**
     * Adds the increment to the table's single counter column, for the row named by keyOfDto.
     */
    @Override
    public <T> Update genUpdateSingleCounter(Object keyOfDto, Long increment, Class<T> dtoClass) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(dtoClass);
        DTOKeyColumn dtoKeyColumn = dtoCacheEntity.getDtoKeyColumn();

        Update updateSingleCounter = QueryBuilder.update(SCHEMA, dtoCacheEntity.getCfName());
        updateSingleCounter.with(QueryBuilder.incr(KvaConstants.COLUMN_COUNTER, increment));

        // Key values come back in the same order as getAllKeyColumns, so index i pairs each value
        // with its column.
        List<?> keyValues = dtoKeyColumn.getAllKeyFieldValuesByKey(keyOfDto);
        List<DTOColumn> keyColumns = dtoKeyColumn.getAllKeyColumns();
        for (int i = 0; i < keyColumns.size(); i++) {
            Field keyField = keyColumns.get(i).getField();
            String keyColumnName = dtoCacheEntity.getConvertedName(keyField.getName());

            Object keyColumnValue = SerializeUtil.convertToColumnDatastax(keyField.getName(), keyField.getType(),
                    keyValues.get(i), dtoCacheEntity, true);

            updateSingleCounter.where(QueryBuilder.eq(keyColumnName, keyColumnValue));
        }

        bindTenantIdAsPk(updateSingleCounter);

        return updateSingleCounter;
    }

    @Override
    public <T> BatchStatement genUpdateSingleCountersAsBatch(Map<?, Long> keyIncrementMap, Class<T> dtoClass) {
        // Builds one counter update per map entry and collects them all in a COUNTER batch. Entry
        // order follows the map's iteration order.
        BatchStatement updateSingleCounters = new BatchStatement(BatchStatement.Type.COUNTER);

        Iterator<?> keyIncrementIterator = keyIncrementMap.entrySet().iterator();
        while (keyIncrementIterator.hasNext()) {
            Map.Entry<?, Long> entry = (Map.Entry<?, Long>) keyIncrementIterator.next();
            Update update = genUpdateSingleCounter(entry.getKey(), entry.getValue(), dtoClass);
            if (update != null) {
                updateSingleCounters.add(update);
            }
        }
        return updateSingleCounters;
    }

    /**
     * Selects only the counter column for rows matching the conditions. The conditions are
     * validated twice: first generically by QueryValidator, then against this DTO's columns.
     */
    @Override
    public Select genSearchSingleCounters(SearchConditions conditions, Class<?> dtoClass) {
        QueryValidator.checkSearchConditions(conditions);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(dtoClass);
        conditions.checkIllegalSearchConditions(dtoCacheEntity);

        Select select = makeSelectBuilder(Arrays.asList(KvaConstants.COLUMN_COUNTER), null, null)
                .from(SCHEMA, dtoCacheEntity.getCfName());
        select = SearchConditionsHelper.setQueryCondition(select, conditions, false, dtoCacheEntity);

        bindTenantIdAsPk(select);
        return select;
    }

    /**
     * Selects the single counter column for one key. The key values are written as literals, not
     * markers, so the result runs without preparation.
     */
    @Override
    public Select genSelectSingleCounter(Object keyValue, Class<?> dtoClass) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(dtoClass);
        DTOKeyColumn dtoKeyColumn = dtoCacheEntity.getDtoKeyColumn();

        Select selectSingleCounter = makeSelectBuilder(Arrays.asList(KvaConstants.COLUMN_COUNTER), null, null)
                .from(SCHEMA, dtoCacheEntity.getCfName());

        List<?> keyValues = dtoKeyColumn.getAllKeyFieldValuesByKey(keyValue);
        List<DTOColumn> keyColumns = dtoKeyColumn.getAllKeyColumns();
        for (int i = 0; i < keyColumns.size(); i++) {
            Field keyField = keyColumns.get(i).getField();
            String keyColumnName = dtoCacheEntity.getConvertedName(keyField.getName());

            Object keyColumnValue = SerializeUtil.convertToColumnDatastax(keyField.getName(), keyField.getType(),
                    keyValues.get(i), dtoCacheEntity, true);

            selectSingleCounter.where(QueryBuilder.eq(keyColumnName, keyColumnValue));
        }

        bindTenantIdAsPk(selectSingleCounter);
        return selectSingleCounter;
    }

    /**
     * Returns one select per key rather than a batch.
     */
    @Override
    public List<Select> genSelectSingleCounters(List<?> keyValues, Class<?> dtoClass) {
        return keyValues.stream()
                .map(keyValue -> genSelectSingleCounter(keyValue, dtoClass)).collect(Collectors.toList());
    }

    /**
     * Deletes a whole row, with one marker for each key column. The result is meant to be prepared
     * and then bound through extractAndBindKey... or bindMultiplePrimaryKeys... .
     */
    @Override
    public <T> Delete genDeleteByKey(Class<T> dtoClass) {
        DTOCacheEntity cacheEntity = DTOCacheUtil.getDTOCache(dtoClass);
        Delete delete = QueryBuilder.delete().all().from(SCHEMA, cacheEntity.getCfName());
        Delete.Where where = delete.where();

        List<String> keyColumns = cacheEntity.getDtoKeyColumn().getConvertedKeyFieldNames(cacheEntity);

        keyColumns.forEach(column -> where.and(QueryBuilder.eq(column, QueryBuilder.bindMarker())));
        bindTenantIdAsPk(delete);
        return delete;
    }

    @Override
    public <T> Delete genDeleteByKeyIfExists(Class<T> dtoClass) {
        Delete delete = genDeleteByKey(dtoClass);
        return delete.ifExists();
    }

    /**
     * Takes the cache entity from the first DTO's class and uses it for all the DTOs. The list
     * must therefore be non-empty and hold DTOs of one class, because an empty list fails on
     * get(0).
     */
    @Override
    public <T> List<Statement> extractAndBindKeysFromMultipleDtosAsList(PreparedStatement preparedStatement,
            List<T> dtos) {
        DTOCacheEntity cacheEntity = DTOCacheUtil.getDTOCache(dtos.get(0).getClass());

        List<Statement> boundStatements = new ArrayList<Statement>(dtos.size());
        for (T dto : dtos) {
            Object[] keyValues = extractKeyValues(cacheEntity, dto);
            boundStatements.add(preparedStatement.bind(keyValues));
        }
        return boundStatements;
    }

    @Override
    public Statement bindMultiplePrimaryKeysAsBatch(PreparedStatement preparedStatement, List<?> keyValues,
            Class<?> dtoClass, BatchStatement.Type batchType) {
        // Binds every key and then lets asBatch decide between returning a single statement and
        // building a batch of batchType.
        List<Statement> boundStatements = bindMultiplePrimaryKeysAsList(preparedStatement, dtoClass, keyValues);
        return asBatch(boundStatements, batchType);
    }

    @Override
    public List<Statement> bindMultiplePrimaryKeysAsList(PreparedStatement preparedStatement, Class<?> dtoClass,
            List<?> keyValuesOfMany) {
        List<Statement> boundStatements = new ArrayList<>(keyValuesOfMany.size());
        DTOCacheEntity cacheEntity = DTOCacheUtil.getDTOCache(dtoClass);
        for (Object keysOfOneDto : keyValuesOfMany) {
            Statement boundStatement = bindKey(preparedStatement, keysOfOneDto, cacheEntity);
            boundStatements.add(boundStatement);
        }
        return boundStatements;
    }

    @Override
    public <T> Statement extractAndBindKeysFromMultipleDtosAsBatch(PreparedStatement preparedStatement, List<T> dtos,
            BatchStatement.Type batchType) {
        List<Statement> boundStatements = extractAndBindKeysFromMultipleDtosAsList(preparedStatement, dtos);
        return asBatch(boundStatements, batchType);
    }

    @Override
    public Statement extractAndBindKeyFromSingleDto(PreparedStatement preparedStatement, Object dto) {
        DTOCacheEntity cacheEntity = DTOCacheUtil.getDTOCache(dto.getClass());
        Object[] keyValues = extractKeyValues(cacheEntity, dto);
        return preparedStatement.bind(keyValues);
    }

    /**
     * One statement is returned unwrapped and batchType is then ignored. Zero statements give an
     * empty batch, and two or more go into a new batch of batchType.
     */
    @Override
    public Statement asBatch(List<Statement> statements, BatchStatement.Type batchType) {
        if (statements.size() == 1) {
            return statements.get(0);
        }
        BatchStatement batchStatement = new BatchStatement(batchType);
        batchStatement.addAll(statements);
        return batchStatement;
    }

    /**
     * Without delete columns, the DELETE has no column list and removes whole matching rows. With
     * delete columns, each one is added in turn through SearchConditionsHelper.
     */
    @Override
    public Delete genDeleteWithSearchConditions(Class<?> dtoClass, SearchConditions conditions,
            List<DeleteColumn> deleteColumns) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(dtoClass);

        Delete.Selection deleteSelection = QueryBuilder.delete();
        if (deleteColumns != null && !deleteColumns.isEmpty()) {
            for (DeleteColumn deleteColumn : deleteColumns) {
                deleteSelection = SearchConditionsHelper.setOneDeleteOperation(deleteSelection, deleteColumn,
                        dtoCacheEntity);
            }
        }

        Delete delete = deleteSelection.from(SCHEMA, dtoCacheEntity.getCfName());
        SearchConditionsHelper.setDeleteCondition(delete, conditions, dtoCacheEntity);

        bindTenantIdAsPk(delete);
        return delete;
    }

    @Override
    public Delete genDriverDeleteFromSingleKvaDelete(com.soltafen.company.dto.operation.Delete kvaDelete) {
        Delete driverDelete = genDeleteWithSearchConditions(kvaDelete.getClazz(), kvaDelete.getConditions(),
                kvaDelete.getDeleteColumns());
        // IF EXISTS takes precedence. The onlyIf conditions are applied only when IF EXISTS is not
        // requested, so the two are never combined.
        if (kvaDelete.isIfExists()) {
            driverDelete = driverDelete.ifExists();
        } else if (kvaDelete.isOnlyIfConditions()) {
            DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(kvaDelete.getClazz());
            for (Map.Entry<String, Object> ifCondition : kvaDelete.getOnlyIfConditions()) {
                // The condition field must exist in the cache. getFieldByName returning null here
                // would fail on getType.
                Object value = SerializeUtil.convertToColumnDatastax(ifCondition.getKey(),
                        dtoCacheEntity.getFieldByName(ifCondition.getKey()).getType(), ifCondition.getValue(),
                        dtoCacheEntity, false);
                driverDelete.onlyIf(QueryBuilder.eq(dtoCacheEntity.getConvertedName(ifCondition.getKey()), value));
            }
        }
        return driverDelete;
    }

    @Override
    public Statement genDriverDeleteFromMultipleKvaDeletes(List<com.soltafen.company.dto.operation.Delete> kvaDeletes,
            BatchStatement.Type batchType) {
        // A null or empty list is rejected. A single delete is returned unwrapped, and two or more
        // go into a batch of the given type.
        if (kvaDeletes == null || kvaDeletes.isEmpty()) {
            throw new IllegalArgumentException("Delete operations should not be null or empty!");
        } else if (kvaDeletes.size() == 1) {
            return genDriverDeleteFromSingleKvaDelete(kvaDeletes.get(0));
        } else {
            BatchStatement batchStatement = new BatchStatement(batchType);
            for (com.soltafen.company.dto.operation.Delete kvaDelete : kvaDeletes) {
                Delete delete = genDriverDeleteFromSingleKvaDelete(kvaDelete);
                batchStatement.add(delete);
            }
            return batchStatement;
        }
    }

    /**
     * Reads the key values directly from a DTO instance and converts them for binding. Reflection
     * failures and argument errors are both rethrown as IllegalArgumentException carrying
     * ERR_ILLEGAL_ACCESS.
     */
    private <T> Object[] extractKeyValues(DTOCacheEntity cacheEntity, T dto) {
        try {
            List<Object> keyValuesOfDto = (List<Object>) cacheEntity.getDtoKeyColumn()
                    .getAllKeyFieldValuesByEntity(dto);
            List<Object> convertedKeyValuesOfDto = SerializeUtil.convertKeyValues(keyValuesOfDto);
            return convertedKeyValuesOfDto.toArray();
        } catch (IllegalArgumentException | IllegalAccessException e) {
            throw new IllegalArgumentException(ERR_ILLEGAL_ACCESS, e);
        }
    }

    /**
     * Splits a key object into its per-column values, converts them, and binds them positionally
     * to the prepared statement's markers.
     */
    private Statement bindKey(PreparedStatement preparedStatement, Object keysOfOneDto,
            DTOCacheEntity dtoCacheEntity) {
        List<Object> keyValuesOfDto = (List<Object>) dtoCacheEntity.getDtoKeyColumn()
                .getAllKeyFieldValuesByKey(keysOfOneDto);
        List<Object> convertedKeyValuesOfDto = SerializeUtil.convertKeyValues(keyValuesOfDto);
        return preparedStatement.bind(convertedKeyValuesOfDto.toArray());
    }

    /**
     * Returns each distinct partition-key combination, up to limit rows. Clustering and regular
     * columns are not selected.
     */
    @Override
    public Select genSelectDistinctPartitionKeys(Class<?> dto, int limit) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(dto);
        DTOKeyColumn dtoKeyColumn = dtoCacheEntity.getDtoKeyColumn();
        List<String> convertedPKColumns = dtoKeyColumn.getPartitionerKeyColumns().stream()
                .map(keyColumn -> dtoCacheEntity.getConvertedName(keyColumn.getName())).collect(Collectors.toList());
        return makeSelectBuilder(convertedPKColumns, null, null).distinct()
                .from(SCHEMA, dtoCacheEntity.getCfName()).limit(limit);
    }

    /**
     * Reads the chosen columns across the whole table, with no WHERE clause. A null or empty
     * column list is rejected, and the fetch size is set only when positive.
     */
    @Override
    public Select genSearchAll(List<String> columnNames, Class<?> dtoClass, int fetchSize) {
        if (columnNames == null || columnNames.isEmpty()) {
            throw new IllegalArgumentException("No column is selected!");
        }
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(dtoClass);
        Select select = makeSelectBuilder(columnNames, null, null).from(SCHEMA, dtoCacheEntity.getCfName());
        if (fetchSize > 0) {
            select.setFetchSize(fetchSize);
        }
        return select;
    }

    /**
     * Selects the write time of one field for a key given through markers. The field name is
     * converted before it is passed as the write-time list.
     */
    @Override
    public Select genSelectFieldWriteTime(Class<?> entity, String fieldName) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        Select select = makeSelectBuilder(null, null,
                Arrays.asList(dtoCacheEntity.getConvertedName(fieldName))).from(SCHEMA, dtoCacheEntity.getCfName());
        DTOKeyColumn dtoKeyColumn = dtoCacheEntity.getDtoKeyColumn();
        List<String> keyFieldNames = dtoKeyColumn.getConvertedKeyFieldNames(dtoCacheEntity);
        SelectBuilder.bindMarkers(select, keyFieldNames);
        bindTenantIdAsPk(select);
        return select;
    }

    /**
     * Passes the converted field name as the second list to makeSelectBuilder. Unlike
     * genSelectFieldWriteTime, it writes the converted key values as literals rather than markers.
     */
    @Override
    public Select genSelectTtlField(String fieldName, Object key, Class<?> entity) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        DTOKeyColumn keyColumn = dtoCacheEntity.getDtoKeyColumn();
        Select select = makeSelectBuilder(null, Arrays.asList(dtoCacheEntity.getConvertedName(fieldName)),
                null).from(SCHEMA, dtoCacheEntity.getCfName());
        List<?> keyValuesOfDto = keyColumn.getAllKeyFieldValuesByKey(key);
        List<Object> convertedKeyValuesOfDto = SerializeUtil.convertKeyValues(keyValuesOfDto);
        List<String> keyNames = keyColumn.getConvertedKeyFieldNames(dtoCacheEntity);
        for (int i = 0; i < keyNames.size(); i++) {
            select.where(QueryBuilder.eq(keyNames.get(i), convertedKeyValuesOfDto.get(i)));
        }
        bindTenantIdAsPk(select);
        return select;
    }

    /**
     * Selects the requested columns for a key given through markers. The names are passed as
     * given, without conversion.
     */
    @Override
    public Select genSelectColumnsStatement(Class<?> entity, List<String> columnNames) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(entity);
        Select select = makeSelectBuilder(columnNames, null, null).from(SCHEMA, dtoCacheEntity.getCfName());
        DTOKeyColumn keyColumn = dtoCacheEntity.getDtoKeyColumn();
        List<String> keyFieldNames = keyColumn.getConvertedKeyFieldNames(dtoCacheEntity);
        SelectBuilder.bindMarkers(select, keyFieldNames);
        bindTenantIdAsPk(select);
        return select;
    }

    /**
     * Selects every column for rows that match the conditions. The limit and fetch size are
     * applied only when positive, so 0 leaves either unset.
     */
    @Override
    public <T> Select genSearchDtos(SearchConditions conditions, Class<T> dtoClass, int limit, int fetchSize) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(dtoClass);

        conditions.checkIllegalSearchConditions(dtoCacheEntity);
        Select select = makeSelectBuilder(dtoCacheEntity.getAllConvertedColumnNames(), null, null)
                .from(SCHEMA, dtoCacheEntity.getCfName());
        if (limit > 0) {
            select.limit(limit);
        }

        if (fetchSize > 0) {
            select.setFetchSize(fetchSize);
        }

        select = SearchConditionsHelper.setQueryCondition(select, conditions, true, dtoCacheEntity);
        bindTenantIdAsPk(select);
        return select;
    }

    /**
     * Same as genSearchDtos, but only the key columns are selected.
     */
    @Override
    public <T> Select genSearchKeys(SearchConditions conditions, Class<T> dtoClass, int limit, int fetchSize) {
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(dtoClass);
        conditions.checkIllegalSearchConditions(dtoCacheEntity);

        DTOKeyColumn dtoKeyColumn = dtoCacheEntity.getDtoKeyColumn();
        Select select = makeSelectBuilder(Arrays.asList(dtoKeyColumn.getConvertedKeyFieldNamesArray(dtoCacheEntity)), null, null)
                .from(SCHEMA, dtoCacheEntity.getCfName());
        if (limit > 0) {
            select.limit(limit);
        }

        if (fetchSize > 0) {
            select.setFetchSize(fetchSize);
        }

        select = SearchConditionsHelper.setQueryCondition(select, conditions, true, dtoCacheEntity);
        bindTenantIdAsPk(select);
        return select;
    }

    /**
     * Counts matching rows with COUNT(*). A positive limit caps how many rows the count examines.
     */
    @Override
    public <T> Select genCountSearchResult(SearchConditions conditions, Class<T> dtoClass, int limit) {
        QueryValidator.checkSearchConditions(conditions);
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(dtoClass);
        conditions.checkIllegalSearchConditions(dtoCacheEntity);

        Select select = QueryBuilder.select().countAll().from(SCHEMA, dtoCacheEntity.getCfName());
        select = SearchConditionsHelper.setQueryCondition(select, conditions, false, dtoCacheEntity);
        if (limit > 0) {
            select.limit(limit);
        }
        bindTenantIdAsPk(select);
        return select;
    }

    /**
     * Chooses among three update paths. With explicit keys, it makes one UPDATE per key with the
     * same column operations. With an entity, it sets every regular column. Otherwise it uses the
     * given column operations and search conditions. The class falls back to the entity's class
     * when none is given.
     */
    @Override
    public Statement genDriverUpdateFromSingleKvaUpdate(
            com.soltafen.company.dto.operation.Update kvaUpdate, BatchStatement.Type batchType) {
        if (kvaUpdate == null) {
            throw new IllegalArgumentException("Update should not be null");
        }
        Class<?> clazz = kvaUpdate.getClazz();
        if (clazz == null) {
            clazz = kvaUpdate.getEntity().getClass();
        }
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
        int ttl = kvaUpdate.getTTL();
        // onlyIf conditions are applied only when the operation flags them. Otherwise null is
        // passed on and bindToUpdate adds no IF clause.
        Set<Map.Entry<String, Object>> ifExistSet = kvaUpdate.isOnlyIfConditions() ? kvaUpdate.getOnlyIfConditions() : null;
        if (kvaUpdate.getKeys() != null) {
            List<UpdateColumn> operations = kvaUpdate.getUpdateColumns();
            List<?> keys = kvaUpdate.getKeys();
            if (operations == null || operations.isEmpty()) {
                throw new IllegalArgumentException("At least one update column operation should be specified!");
            }
            DTOKeyColumn keyColumn = dtoCacheEntity.getDtoKeyColumn();
            List<String> keyColumnNames = keyColumn.getConvertedKeyFieldNames(dtoCacheEntity);

            // Each key gets its own UPDATE with every column operation applied again, then a WHERE
            // on each key column and the shared TTL and IF handling. For example, three keys and
            // two operations give three statements, each with two SET parts.
            List<Statement> statments = keys.stream().map(keysOfOneDto -> {
                Update update = QueryBuilder.update(SCHEMA, dtoCacheEntity.getCfName());
                QueryValidator.checkIsATypeOfPrimaryKeyList(keys, dtoCacheEntity);
                for (UpdateColumn updateColumn : operations) {
                    SearchConditionsHelper.setOneUpdateOperation(update, updateColumn, dtoCacheEntity);
                }

                List<Object> keyColumnValues = (List<Object>) dtoCacheEntity.getDtoKeyColumn()
                        .getAllKeyFieldValuesByKey(keysOfOneDto);
                List<Object> convertedKeyValuesOfDto = SerializeUtil.convertKeyValues(keyColumnValues);
                int len = keyColumnNames.size();
                for (int i = 0; i < len; i++) {
                    update.where(QueryBuilder.eq(keyColumnNames.get(i), convertedKeyValuesOfDto.get(i)));
                }
                bindToUpdate(update, dtoCacheEntity, ifExistSet, ttl);
                return update;
            }).collect(Collectors.toList());
            // A single key yields a bare UPDATE. Several keys are combined into a batch of
            // batchType.
            return asBatch(statments, batchType);
        } else if (kvaUpdate.getEntity() != null) {
            return genUpdateForEntity(kvaUpdate.getEntity(), dtoCacheEntity, ifExistSet, ttl);
        } else {
            Update update = QueryBuilder.update(SCHEMA, dtoCacheEntity.getCfName());
            for (UpdateColumn updateColumn : kvaUpdate.getUpdateColumns()) {
                SearchConditionsHelper.setOneUpdateOperation(update, updateColumn, dtoCacheEntity);
            }
            SearchConditionsHelper.setUpdateCondition(update, kvaUpdate.getConditions(), dtoCacheEntity);
            bindToUpdate(update, dtoCacheEntity, ifExistSet, ttl);
            return update;
        }
    }

    /**
     * Builds an entity update, optionally with IF checkFieldName = checkValue. The null batch type
     * matters only on a multi-key path, and the cast to Update holds only when a single UPDATE
     * comes back.
     */
    @Override
    public Update genUpdateWithCheckBoundStatement(Object entity, String checkFieldName, Object checkValue) {
        com.soltafen.company.dto.operation.Update.Builder kvaUpdateBuilder = new com.soltafen.company.dto.operation.Update.Builder(
                entity);
        if (checkFieldName != null && !checkFieldName.isEmpty()) {
            kvaUpdateBuilder.onlyIf(checkFieldName, checkValue);
        }
        return (Update) genDriverUpdateFromSingleKvaUpdate(kvaUpdateBuilder.build(), null);
    }

    /**
     * Keys come from the key entity extracted from the entity. Every regular column is SET from
     * the entity itself, including any value SerializeUtil returns as null.
     */
    private Update genUpdateForEntity(Object entity, DTOCacheEntity dtoCacheEntity,
            Set<Map.Entry<String, Object>> ifExistSet, int ttl) {
        Update update = QueryBuilder.update(SCHEMA, dtoCacheEntity.getCfName());
        DTOKeyColumn keyColumn = dtoCacheEntity.getDtoKeyColumn();
        Object keyEntity = FieldValueUtil.getReflectKeyEntity(entity, keyColumn);

        for (DTOColumn column : keyColumn.getAllKeyColumns()) {
            Field field = column.getField();
            String keyColumnName = dtoCacheEntity.getConvertedName(field.getName());
            Object keyColumnValue = SerializeUtil.convertFieldToColumnDatastax(field, keyEntity, dtoCacheEntity, true);
            update.where(QueryBuilder.eq(keyColumnName, keyColumnValue));
        }

        for (DTOColumn dtoColumn : dtoCacheEntity.getColumns()) {
            update.with(QueryBuilder.set(dtoCacheEntity.getConvertedName(dtoColumn.getField().getName()),
                    SerializeUtil.convertFieldToColumnDatastax(dtoColumn.getField(), entity, dtoCacheEntity, false)));
        }

        bindToUpdate(update, dtoCacheEntity, ifExistSet, ttl);
        return update;
    }

    /**
     * Shared finishing step for updates: it applies the TTL when positive and adds an IF equality
     * for each condition, with the value converted from the field's type. It then calls
     * bindTenantIdAsPk.
     */
    private void bindToUpdate(Update update, DTOCacheEntity dtoCacheEntity,
            Set<Map.Entry<String, Object>> checkCondtitionSet, int ttl) {
        if (ttl > 0) {
            update.using(QueryBuilder.ttl(ttl));
        }

        if (checkCondtitionSet != null && !checkCondtitionSet.isEmpty()) {
            for (Map.Entry<String, Object> ifExists : checkCondtitionSet) {
                String fieldName = ifExists.getKey();
                Object value = SerializeUtil.convertToColumnDatastax(fieldName,
                        dtoCacheEntity.getFieldByName(fieldName).getType(), ifExists.getValue(), dtoCacheEntity, false);
                update.onlyIf(QueryBuilder.eq(dtoCacheEntity.getConvertedName(fieldName), value));
            }
        }
        bindTenantIdAsPk(update);
    }

    /**
     * Converts each update in order and combines the results with asBatch. A single update is
     * returned as it is, and an empty list gives an empty batch.
     */
    @Override
    public Statement genDriverUpdateFromMultipleKvaUpdates(
            List<com.soltafen.company.dto.operation.Update> kvaUpdates, BatchStatement.Type batchType) {
        return asBatch(kvaUpdates.stream()
                .map(kvaUpdate -> genDriverUpdateFromSingleKvaUpdate(kvaUpdate, batchType))
                .collect(Collectors.toList()), batchType);
    }

    /**
     * Routes an operation to the matching single-statement builder by its runtime type. Any other
     * type throws IllegalArgumentException, and a null operation fails when its toString is
     * called.
     */
    @Override
    public Statement genOperationStatement(AbstractOperation operation, BatchStatement.Type batchType) {
        if (operation instanceof com.soltafen.company.dto.operation.Insert) {
            return genDriverInsertFromSingleKvaInsert((com.soltafen.company.dto.operation.Insert) operation);
        } else if (operation instanceof com.soltafen.company.dto.operation.Update) {
            return genDriverUpdateFromSingleKvaUpdate((com.soltafen.company.dto.operation.Update) operation, batchType);
        } else if (operation instanceof com.soltafen.company.dto.operation.Delete) {
            return genDriverDeleteFromSingleKvaDelete((com.soltafen.company.dto.operation.Delete) operation);
        }
        throw new IllegalArgumentException("Invalid operation " + operation.toString());
    }

    /**
     * Matches the partition key exactly. Then it either loads full rows or counts them, with the
     * count limited only by Integer.MAX_VALUE.
     */
    @Override
    public <T> Select genSearchByPartitionKeyValues(List<Object> pkValues, Class<T> dtoClass, boolean isCountSearch) {
        SearchConditions conditions = genSearchConditionsByPartitonKey(pkValues, dtoClass);
        Select select = null;
        if (!isCountSearch) {
            // effectively unlimited rows, fetched 100 per page
            select = genSearchDtos(conditions, dtoClass, Integer.MAX_VALUE, KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);
        } else {
            select = genCountSearchResult(conditions, dtoClass, Integer.MAX_VALUE);
        }
        return select;
    }

    @Override
    public <T> Select genSearchKeysByPartitionKeyValues(List<Object> pkValues, Class<T> dtoClass) {
        SearchConditions conditions = genSearchConditionsByPartitonKey(pkValues, dtoClass);
        // effectively unlimited rows, fetched 100 per page
        return genSearchKeys(conditions, dtoClass, Integer.MAX_VALUE,
                KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);
    }

    /**
     * Pairs the values with the partition key names by index. pkValues must have at least as many
     * entries as there are partition keys, otherwise get(i) throws, and any extra values are
     * ignored.
     */
    private <T> SearchConditions genSearchConditionsByPartitonKey(List<Object> pkValues, Class<T> dtoClass) {
        List<SearchCondition> compareConditions = new ArrayList<>();
        DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(dtoClass);
        List<String> pkColumnNames = dtoCacheEntity.getDtoKeyColumn().getAllPartitionerKeys().stream()
                .collect(Collectors.toList());
        for (int i = 0; i < pkColumnNames.size(); i++) {
            compareConditions.add(SearchCondition.eq(pkColumnNames.get(i), pkValues.get(i)));
        }
        return new SearchConditions(
                compareConditions.toArray(new SearchCondition[compareConditions.size()]));
    }

    /**
     * Reads the single counter column for every row in the given partition, reusing the equality
     * conditions built from the partition key values.
     */
    @Override
    public <T> Select genSearchSingleCounterByPartitionKeyValues(List<Object> pkValues, Class<T> dtoClass) {
        SearchConditions conditions = genSearchConditionsByPartitonKey(pkValues, dtoClass);
        return this.genSearchSingleCounters(conditions, dtoClass);
    }

}
