/*
 * Implements the KeyValueAccess interface on top of a Cassandra connection built with the Datastax
 * driver. Construction resolves a CassandraSetting, either passed in or loaded by group name, and
 * init() then builds one KeyValueContext that a synchronous and an asynchronous query executor
 * both share. Most public methods follow one pattern. Overloads without a ConsistencyLevel fill in
 * the setting's read or write level. The full overload validates its arguments, rejects entity
 * classes marked as bundled unless it can translate them, and forwards to the sync executor. For
 * bundled classes, insert, delete, getSingle, searchAll and createTable go through BundleDto rows
 * via BundleTableUtil instead of rejecting.
 */
package com.soltafen.company.access.cassandra;

import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.TableMetadata;
import com.soltafen.company.access.CassandraAccessAsync;
import com.soltafen.company.access.ConsistencyLevel;
import com.soltafen.company.access.KeyValueAccess;
import com.soltafen.company.access.cassandra.constants.KvaConstants;
import com.soltafen.company.access.cassandra.context.CassandraContext;
import com.soltafen.company.access.cassandra.context.CassandraLoggingContext;
import com.soltafen.company.access.cassandra.context.KeyValueContext;
import com.soltafen.company.access.cassandra.queryexecution.CassandraAccessDatastaxSync;
import com.soltafen.company.access.cassandra.queryexecution.QueryExecutionFactory;
import com.soltafen.company.access.cassandra.setting.CassandraSetting;
import com.soltafen.company.access.cassandra.setting.CassandraSettingDao;
import com.soltafen.company.access.cassandra.util.ArgsValidator;
import com.soltafen.company.access.cassandra.util.BundleTableUtil;
import com.soltafen.company.access.cassandra.util.KvaDtoUtil;
import com.soltafen.company.access.cassandra.util.QueryValidator;
import com.soltafen.company.dto.BundleDto;
import com.soltafen.company.dto.key.SearchCondition;
import com.soltafen.company.dto.key.SearchConditions;
import com.soltafen.company.dto.operation.AbstractOperation;
import com.soltafen.company.dto.operation.Delete;
import com.soltafen.company.dto.operation.Insert;
import com.soltafen.company.dto.operation.Update;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns the KeyValueContext it creates, so closing this object closes the connection that both
 * executors use.
 */
public class CassandraAccessDatastax implements KeyValueAccess {

  private final Logger log = LoggerFactory.getLogger(CassandraAccessDatastax.class);

  private final CassandraSetting setting;
  /**
   * Message used by getCacheEntity when a class has no entry in the DTO cache.
   */
  private static final String ENTITY_TYPE_WRONG = "Entity type is incorrect";
  private static final String NO_HOST_AVAILABLE_ERR = "No host available";
  private static final String QUERY_EXECUTION_ERR = "Query execution error";
  private static final String ILLEGAL_ACCESS = "Illegal access";

  /**
   * Set only by init(). The sync and async executors share it, and both closeConnection and close
   * shut it down.
   */
  private KeyValueContext keyValueContext;
  /**
   * Built from the same setting and context as sync, and handed out unchanged by async().
   */
  private CassandraAccessAsync async;
  /**
   * Target of almost every public method once its argument and bundle checks pass.
   */
  private CassandraAccessDatastaxSync sync;

  public CassandraAccessDatastax(CassandraSetting setting) {
    log.info("set up database by provided setting");
    // The setting must be assigned before init(), because init reads it to choose the context type
    // and to build both executors.
    this.setting = setting;
    init();
  }

  /**
   * Build from the given setting group.
   * @param settingGroup Setting group
   */
  public CassandraAccessDatastax(String settingGroup) {
    log.info("set up database by setting group: {}", settingGroup);
    try {
      // Loading and init both sit inside the try. A setting group that cannot be read surfaces as
      // an unchecked IllegalStateException with the IOException as its cause, so callers get no
      // checked exception from this constructor.
      this.setting = new CassandraSettingDao().load(settingGroup);
      init();
    } catch (IOException e) {
      log.error("cannot load database setting group: {}", settingGroup, e);
      throw new IllegalStateException(e);
    }
  }

  /**
   * Build from the "defaults" setting group.
   */
  public CassandraAccessDatastax() {
    // Same as calling the group constructor with "defaults", including the IllegalStateException
    // when that group cannot be loaded.
    this("defaults");
  }

  public CassandraSetting getSetting() {
    return this.setting;
  }

  // Closes the connection when the bean is destroyed
  @PreDestroy
  public void closeConnection() {
    // Called by a container that honours @PreDestroy when the bean is discarded. It does the same
    // work as close().
    this.keyValueContext.close();
  }

  private void init() {
    // A logging context is chosen when statement logging is enabled in the setting, otherwise a
    // plain CassandraContext. The context is created first because both factory calls below
    // receive it.
    if (setting.isEnabledStatementLogging()) {
      this.keyValueContext = new CassandraLoggingContext(setting);
    } else {
      this.keyValueContext = new CassandraContext(setting);
    }
    this.sync = QueryExecutionFactory.getSync(setting, this.keyValueContext);
    this.async = QueryExecutionFactory.getAsync(setting, this.keyValueContext);
  }

  @Override
  public <T> List<T> search(SearchConditions conditions, Class<T> entity) {
    // Default read level from the setting, then the default search size through the chained
    // overloads.
    return search(conditions, entity, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> List<T> search(SearchConditions conditions, Class<T> entity, int limit) {
    return search(conditions, entity, limit, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> List<T> search(SearchConditions conditions, Class<T> entity,
      ConsistencyLevel consistencyLevel) {
    // The size cap comes from KvaConstants.CASSANDRA_DEFAULT_SEARCH_SIZE when the caller gives
    // none.
    return search(conditions, entity, KvaConstants.CASSANDRA_DEFAULT_SEARCH_SIZE, consistencyLevel);
  }

  @Override
  public <T> List<T> search(SearchConditions conditions, Class<T> entity, int limit,
      ConsistencyLevel consistencyLevel) {
    // Null conditions or class fail here before the bundle lookup. getCacheEntity would otherwise
    // run on a null class.
    ArgsValidator.checkForNull(conditions, KvaConstants.ERR_CONDITIONS_NULL);
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    // Bundled classes cannot be searched directly, so the call fails here. A class missing from
    // the DTO cache fails inside getCacheEntity even earlier.
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.search(conditions, entity, limit, consistencyLevel);
  }

  @Override
  public boolean insertAtomicByOperations(List<Insert> insertOperations) {
    return insertAtomicByOperations(insertOperations, setting.getWriteConsistencyLevel());
  }

  @Override
  public boolean insertAtomicByOperations(List<Insert> insertOperations,
      ConsistencyLevel consistencyLevel) {
    // The list may not be null or hold null elements. A batch is then rejected as a whole if any
    // one operation targets a bundled class.
    ArgsValidator.checkForNullOrNullElement(insertOperations,
        KvaConstants.ERR_OPERATION_LIST_NULL_EMPTY);
    ArgsValidator.checkForSupport(!containsBundledOperation(insertOperations),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.insertAtomicByOperations(insertOperations, consistencyLevel);
  }

  @Override
  public <T> void insert(T entity) {
    insert(entity, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> void insert(List<T> entityList) {
    insert(entityList, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> void insertAtomic(List<T> entityList) {
    insertAtomic(entityList, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> void insert(T entity, ConsistencyLevel level) {
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_ENTITY_NULL);
    // A single entity is wrapped in a one-element list, so it takes the same bundle routing as the
    // list overload.
    insert(Arrays.asList(entity), level);
  }

  @Override
  public <T> void insert(List<T> entityList, ConsistencyLevel level) {
    // The later size check shows an empty list can pass this validator. That case is logged as a
    // warning and nothing is written.
    ArgsValidator.checkForNullOrNullElement(entityList, KvaConstants.ERR_ENTITY_LIST_NULL_EMPTY);
    if (entityList.size() == 0) {
      log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
      return;
    }
    // The class of the first element decides the route for the whole list.
    Class<?> clazz = getClassOfEntity(entityList);
    if (clazz != null && getCacheEntity(clazz).isBundled()) {
      // Bundled entities are packed into one BundleDto, which re-enters insert(T, level). It then
      // goes through the same null check and class lookup as a plain entity before reaching
      // sync.insert.
      insert(BundleTableUtil.buildBundleDto(entityList, clazz), level);
    } else {
      sync.insert(entityList, level);
    }
  }

  @Override
  public <T> T get(@Nonnull Object key, @Nonnull Class<T> entity) {
    return get(key, entity, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> List<T> get(@Nonnull List<?> keys, @Nonnull Class<T> entity) {
    return get(keys, entity, setting.getReadConsistencyLevel());
  }

  @Override
  @Deprecated
  public <T> T get(Object key, Class<T> entity, ConsistencyLevel level) {
    ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    // Goes through getMultiple, which rejects bundled classes, so this deprecated form cannot read
    // bundled entities even though getSingle can.
    List<T> entityList = get(Arrays.asList(key), entity, level);
    // An empty result means the key has no row, reported as null rather than as an exception.
    if (entityList.isEmpty()) {
      return null;
    } else {
      return entityList.get(0);
    }
  }

  @Override
  @Deprecated
  public <T> List<T> get(List<?> keys, Class<T> entity, ConsistencyLevel level) {
    // Deprecated alias. All checks happen in getMultiple.
    return getMultiple(keys, entity, level);
  }

  @Override
  @Deprecated
  public <T> Iterator<T> getWithIterator(List<?> keys, Class<T> entity) {
    return getWithIterator(keys, entity, setting.getReadConsistencyLevel());
  }

  @Override
  @Deprecated
  public <T> Iterator<T> getWithIterator(List<?> keys, Class<T> entity, ConsistencyLevel level) {
    // Deprecated alias that keeps the caller's consistency level and passes it to
    // getMultipleWithIterator.
    return getMultipleWithIterator(keys, entity, level);
  }

  @Override
  public <T> T getSingle(Object key, Class<T> entity) {
    return getSingle(key, entity, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> List<T> getMultiple(List<?> keys, Class<T> entity) {
    return getMultiple(keys, entity, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> Iterator<T> getMultipleWithIterator(List<?> keys, Class<T> entity) {
    return getMultipleWithIterator(keys, entity, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> T getSingle(Object key, Class<T> entity, ConsistencyLevel level) {
    ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    // Bundled reads translate the key into the string key list of the BundleDto row. That row is
    // fetched through this same method with BundleDto.class, and the requested entity is then
    // extracted from the dto.
    if (getCacheEntity(entity).isBundled()) {
      List<String> bundleKeys = BundleTableUtil.getBundleDtoKey(key, entity);
      BundleDto dto = getSingle(bundleKeys, BundleDto.class, level);
      return BundleTableUtil.getEntity(dto, entity);
    }
    return sync.getSingle(key, entity, level);
  }

  @Override
  public <T> List<T> getMultiple(List<?> keys, Class<T> entity, ConsistencyLevel level) {
    // Each key maps to one read, and bundled classes are rejected, so only getSingle reaches
    // bundled data by key.
    ArgsValidator.checkForNullOrNullElement(keys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.getMultiple(keys, entity, level);
  }

  @Override
  public <T> int getTTL(String columnName, Object key, Class<T> entity) {
    return getTTL(columnName, key, entity, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> int getTTL(String fieldName, Object key, Class<T> entity, ConsistencyLevel level) {
    ArgsValidator.checkForNull(fieldName, KvaConstants.ERR_FIELD_NAME_NULL);
    ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.getTTL(fieldName, key, entity, level);
  }

  @Override
  @Deprecated
  public <T> boolean isExist(Object key, Class<T> entity) {
    return isExist(key, entity, setting.getReadConsistencyLevel());
  }

  @Override
  @Deprecated
  public <T> List<Boolean> isExist(List<?> keys, Class<T> entity) {
    return isExist(keys, entity, setting.getReadConsistencyLevel());
  }

  @Override
  @Deprecated
  public <T> boolean isExist(Object key, Class<T> entity, ConsistencyLevel level) {
    // Takes the only element of the per-key result list. The key itself is checked only by
    // isExistMultiple's list validation.
    return isExist(Arrays.asList(key), entity, level).get(0);
  }

  @Override
  @Deprecated
  public <T> List<Boolean> isExist(List<?> keys, Class<T> entity, ConsistencyLevel level) {
    return isExistMultiple(keys, entity, level);
  }

  @Override
  public <T> boolean isExistSingle(Object key, Class<T> entity) {
    return isExistSingle(key, entity, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> boolean isExistSingle(Object key, Class<T> entity, ConsistencyLevel level) {
    ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
    // Exactly one key goes in, so index 0 is its existence flag.
    return isExistMultiple(Arrays.asList(key), entity, level)
        .get(0);
  }

  @Override
  public <T> List<Boolean> isExistMultiple(List<?> keys, Class<T> entity) {
    return isExistMultiple(keys, entity, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> List<Boolean> isExistMultiple(List<?> keys, Class<T> entity, ConsistencyLevel level) {
    // Returns one Boolean per key as produced by the sync executor. Bundled classes are refused
    // before any query runs.
    ArgsValidator.checkForNullOrNullElement(keys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.isExistMultiple(keys, entity, level);
  }

  @Override
  public boolean deleteAtomicByOperations(@Nonnull List<Delete> deleteOperations) {
    return deleteAtomicByOperations(deleteOperations, setting.getWriteConsistencyLevel());
  }

  @Override
  public boolean deleteAtomicByOperations(@Nonnull List<Delete> deleteOperations,
      ConsistencyLevel consistencyLevel) {
    // Same rules as insertAtomicByOperations: no null list or elements, and no operation may touch
    // a bundled class.
    ArgsValidator.checkForNullOrNullElement(deleteOperations,
        KvaConstants.ERR_OPERATION_LIST_NULL_EMPTY);
    ArgsValidator.checkForSupport(!containsBundledOperation(deleteOperations),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.deleteAtomicByOperations(deleteOperations, consistencyLevel);
  }

  @Override
  public boolean delete(Object entity) {
    return delete(entity, setting.getWriteConsistencyLevel());
  }

  @Override
  public boolean delete(Object entity, ConsistencyLevel level) {
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_ENTITY_NULL);
    // Wrapped in a list so single and list deletes share the bundled-class routing below.
    return delete(Arrays.asList(entity), level);
  }

  @Override
  public <T> boolean delete(List<T> entityList) {
    return delete(entityList, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> boolean delete(List<T> entityList, ConsistencyLevel level) {
    ArgsValidator.checkForNullOrNullElement(entityList, KvaConstants.ERR_ENTITY_LIST_NULL_EMPTY);
    // Unlike insert, there is no empty-list warning here. An empty list gives a null class and
    // falls through to sync.delete.
    Class<?> clazz = getClassOfEntity(entityList);
    if (clazz != null && getCacheEntity(clazz).isBundled()) {
      // A bundled list is packed into a BundleDto and deleted through delete(Object, level), which
      // wraps it again and sends it down the plain path.
      return delete(BundleTableUtil.buildBundleDto(entityList, clazz), level);
    }
    return sync.delete(entityList, level);
  }

  @Override
  public <T> boolean deleteAtomic(List<T> entityList) {
    return deleteAtomic(entityList, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> boolean deleteAtomic(List<T> entityList, ConsistencyLevel level) {
    // Called without a message argument, unlike the other list checks.
    ArgsValidator.checkForNullOrNullElement(entityList);
    // An empty list writes nothing and returns false after logging a warning.
    if (entityList.size() == 0) {
      log.warn(KvaConstants.WARN_EMPTY_COLLECTION_ARG);
      return false;
    }
    Class<?> clazz = getClassOfEntity(entityList);
    // The class is null only for an empty list, which has already returned above. This guard
    // therefore always runs the bundle check here.
    if (clazz != null) {
      ArgsValidator.checkForSupport(!getCacheEntity(clazz).isBundled(),
          KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    }
    return sync.deleteAtomic(entityList, level);
  }

  @Override
  @Deprecated
  public <T> void deleteByKey(Object key, Class<T> entity) {
    deleteByKey(key, entity, setting.getWriteConsistencyLevel());
  }

  @Override
  @Deprecated
  public <T> void deleteByKey(Object key, Class<T> entity, ConsistencyLevel level) {
    ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
    // Wraps the key after its null check and then reaches deleteByKeyMultiple through the
    // deprecated list overload.
    deleteByKey(Arrays.asList(key), entity, level);
  }

  @Override
  @Deprecated
  public <T> void deleteByKey(List<?> keys, Class<T> entity) {
    deleteByKey(keys, entity, setting.getWriteConsistencyLevel());
  }

  @Override
  @Deprecated
  public <T> void deleteByKey(List<?> keys, Class<T> entity, ConsistencyLevel level) {
    // Deprecated alias with no checks of its own.
    deleteByKeyMultiple(keys, entity, level);
  }

  @Override
  @Deprecated
  public <T> void deleteByKeyAtomic(List<?> keys, Class<T> entity) {
    deleteByKeyAtomic(keys, entity, setting.getWriteConsistencyLevel());
  }

  @Override
  @Deprecated
  public <T> void deleteByKeyAtomic(List<?> keys, Class<T> entity, ConsistencyLevel level) {
    // Deprecated alias. Validation happens in deleteByKeyAtomicMultiple.
    deleteByKeyAtomicMultiple(keys, entity, level);
  }

  @Override
  public <T> void deleteByKeySingle(Object key, Class<T> entity) {
    deleteByKeySingle(key, entity, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> void deleteByKeySingle(Object key, Class<T> entity, ConsistencyLevel level) {
    ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
    // A single key is handled as a one-element list, so it shares deleteByKeyMultiple's class and
    // bundle checks.
    deleteByKeyMultiple(Arrays.asList(key), entity, level);
  }

  @Override
  public <T> void deleteByKeyMultiple(List<?> keys, Class<T> entity) {
    deleteByKeyMultiple(keys, entity, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> void deleteByKeyMultiple(List<?> keys, Class<T> entity, ConsistencyLevel level) {
    ArgsValidator.checkForNullOrNullElement(keys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    // Nothing is returned, so the caller learns of a failure only through whatever this
    // sync-executor method throws.
    sync.deleteByKeyMultipleAsync(keys, entity, level);
  }

  @Override
  public <T> void deleteByKeyAtomicMultiple(List<?> keys, Class<T> entity) {
    deleteByKeyAtomicMultiple(keys, entity, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> void deleteByKeyAtomicMultiple(List<?> keys, Class<T> entity, ConsistencyLevel level) {
    ArgsValidator.checkForNullOrNullElement(keys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    // Bundled classes are rejected for atomic key deletes just as for plain ones.
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    sync.deleteByKeyAtomicMultiple(keys, entity, level);
  }

  @Override
  public <K, T> List<K> searchKeys(SearchConditions conditions, Class<T> entity, int searchSize) {
    return searchKeys(conditions, entity, searchSize, setting.getReadConsistencyLevel());
  }

  @Override
  public <K, T> List<K> searchKeys(SearchConditions conditions, Class<T> entity, int searchSize,
      ConsistencyLevel level) {
    ArgsValidator.checkForNull(conditions, KvaConstants.ERR_CONDITIONS_NULL);
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    // The key type K is not checked here. It is whatever the sync executor builds from the matched
    // rows.
    return sync.searchKeys(conditions, entity, searchSize, level);
  }

  /**
   * Not part of the interface and with no default-consistency overload. The excluded fields are
   * passed to the sync executor as given, and its IOException propagates.
   */
  public <T> T getSingleWithExclueField(Object key, Class<T> entity, ConsistencyLevel level,
      Field[] excludeFields) throws IOException {
    ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.getSingleWithExclueField(key, entity, level, excludeFields);
  }

  public <T> List<T> getMultipleWithExcludeField(List<?> keys, Class<T> entity,
      ConsistencyLevel level, Field[] excludeFields) throws IOException {
    // Same checks as getMultiple, with excludeFields forwarded without inspection.
    ArgsValidator.checkForNullOrNullElement(keys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.getMultipleWithExcludeField(keys, entity, level, excludeFields);
  }


  @Override
  public <T> List<List<T>> getDistinctPartitionKeys(Class<?> entity, int searchSize) {
    return getDistinctPartitionKeys(entity, searchSize, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> List<List<T>> getDistinctPartitionKeys(Class<?> entity, int searchSize,
      ConsistencyLevel consistencyLevel) {
    // Only the class is validated. searchSize is passed to the sync executor unchecked.
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.getDistinctPartitionKeys(entity, searchSize, consistencyLevel);
  }

  @Override
  public <T> long countSearchResult(@Nonnull SearchConditions conditions, Class<T> clazz,
      int countLimit) {
    return countSearchResult(conditions, clazz, countLimit, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> long countSearchResult(SearchConditions conditions, Class<T> clazz, int countLimit,
      ConsistencyLevel level) {
    // Conditions and class must be non-null and the class not bundled. countLimit is forwarded
    // unchecked.
    ArgsValidator.checkForNull(conditions, KvaConstants.ERR_CONDITIONS_NULL);
    ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(clazz).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.countSearchResult(conditions, clazz, countLimit, level);
  }

  @Override
  public <T> List<T> searchAll(Class<T> entity) {
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    // Bundled entities of one class share BundleDto rows whose partition key column holds the
    // class's column family name, so one equality search finds them all.
    if (getCacheEntity(entity).isBundled()) {
      String cfName = KvaDtoUtil.getColumnFamilyName(entity);
      SearchCondition condition = SearchCondition.eq(BundleTableUtil.PK_COL_NAME, cfName);
      List<BundleDto> bundledRows =
          search(new SearchConditions(condition), BundleDto.class);
      List<T> results = new ArrayList<>();
      for (BundleDto resultDto : bundledRows) {
        // Each bundle row yields one entity of the requested class.
        results.add(BundleTableUtil.getEntity(resultDto, entity));
      }
      return results;
    } else {
      // The whole table is drained from the iterator into memory, with no size cap on this path.
      Iterator<T> iterator = searchAllWithIterator(entity);
      List<T> resultList = new ArrayList<>();
      while (iterator.hasNext()) {
        resultList.add(iterator.next());
      }
      return resultList;
    }
  }

  @Override
  public <T> Iterator<T> searchAllWithIterator(Class<T> entity) {
    return searchAllWithIterator(entity, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> Iterator<T> searchAllWithIterator(Class<T> entity, ConsistencyLevel level) {
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    // The iterator form rejects bundled classes. Only searchAll has a bundled branch.
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.searchAllWithIterator(entity, level);
  }

  @Override
  public <T> void increaseSingleCounter(Object rowkey, long value, Class<T> clazz) {
    ArgsValidator.checkForNull(rowkey, KvaConstants.ERR_KEY_NULL);
    ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(clazz).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    // Repeats the checks of the four-argument overload and calls sync directly with the write
    // level from the setting.
    sync.increaseSingleCounter(rowkey, value, clazz, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> void increaseSingleCounters(Map<?, Long> counters, Class<T> clazz) {
    // Default write level. Validation of the map happens in the full overload.
    increaseSingleCounters(counters, clazz, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> long getSingleCounterValue(Object key, Class<T> clazz) {
    return getSingleCounterValue(key, clazz, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> List<Long> getSingleCounterValues(List<?> keys, Class<T> clazz) {
    return getSingleCounterValues(keys, clazz, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> long sumUpSingleCounterValue(List<?> rowkeys, Class<T> clazz) {
    return sumUpSingleCounterValue(rowkeys, clazz, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> void deleteCounters(List<?> rowkeys, Class<T> clazz) {
    deleteCounters(rowkeys, clazz, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> long sumUpSingleCounterValue(SearchConditions conditions, Class<T> clazz) {
    // Condition-based sum, summed by the sync executor rather than by the loop in the key-based
    // overload.
    return sumUpSingleCounterValue(conditions, clazz, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> void increaseSingleCounter(Object rowkey, long value, Class<T> clazz,
      ConsistencyLevel level) {
    ArgsValidator.checkForNull(rowkey, KvaConstants.ERR_KEY_NULL);
    ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(clazz).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    sync.increaseSingleCounter(rowkey, value, clazz, level);
  }

  @Override
  public <T> void increaseSingleCounters(Map<?, Long> counters, Class<T> clazz,
      ConsistencyLevel level) {
    // Only the map reference is null-checked here. Its keys and deltas go to the sync executor as
    // they are.
    ArgsValidator.checkForNull(counters, KvaConstants.ERR_MAP_NULL);
    ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(clazz).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    sync.increaseSingleCounters(counters, clazz, level);
  }

  @Override
  public <T> void increaseCounter(T entity) {
    // Without an explicit flag, autofilter defaults to true.
    increaseCounter(entity, true, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> void increaseCounter(T entity, boolean autofilter) {
    increaseCounter(entity, autofilter, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> void increaseCounter(T entity, boolean autofilter, ConsistencyLevel level) {
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_ENTITY_NULL);
    // The bundle check uses the entity's runtime class, so a subclass instance is looked up under
    // its own class in the DTO cache.
    ArgsValidator.checkForSupport(!getCacheEntity(entity.getClass()).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    sync.increaseCounter(entity, autofilter, level);
  }

  @Override
  public <T> void increaseCounters(List<T> entities) {
    increaseCounters(entities, true, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> void increaseCounters(List<T> entities, boolean autofilter) {
    increaseCounters(entities, autofilter, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> void increaseCounters(List<T> entities, boolean autofilter, ConsistencyLevel level) {
    ArgsValidator.checkForNullOrNullElement(entities, KvaConstants.ERR_ENTITY_LIST_NULL_EMPTY);
    // The first element's class stands for the whole list. A null class can only come from an
    // empty list, and in that case the bundle check is skipped.
    Class<?> clazz = getClassOfEntity(entities);
    if (clazz != null) {
      ArgsValidator.checkForSupport(!getCacheEntity(clazz).isBundled(),
          KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    }
    sync.increaseCounters(entities, autofilter, level);
  }

  @Override
  public <T> long getSingleCounterValue(Object key, Class<T> clazz, ConsistencyLevel level) {
    ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
    ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
    // The single key is put in a mutable list and read back at index 0 of the per-key result.
    List<Object> keys = new ArrayList<>();
    keys.add(key);
    return getSingleCounterValues(keys, clazz, level).get(0);
  }

  @Override
  public <T> List<Long> getSingleCounterValues(List<?> keys, Class<T> clazz,
      ConsistencyLevel level) {
    ArgsValidator.checkForNullOrNullElement(keys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
    ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(clazz).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.getSingleCounterValues(keys, clazz, level);
  }

  @Override
  public <T> long sumUpSingleCounterValue(List<?> rowkeys, Class<T> clazz,
      ConsistencyLevel level) {
    // Reuses the list overload's validation. Each key's counter is then added in a long, and
    // overflow wraps silently as Java arithmetic does. Example: counters 3, 5 and -2 give 6.
    List<Long> counters = getSingleCounterValues(rowkeys, clazz, level);
    long returnValue = 0;
    for (long counter : counters) {
      returnValue += counter;
    }
    return returnValue;
  }

  @Override
  public <T> long getFieldWriteTime(String fieldName, T entity) {
    return getFieldWriteTime(fieldName, entity, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> long getFieldWriteTime(String fieldName, T entity, ConsistencyLevel level) {
    ArgsValidator.checkForNull(fieldName, KvaConstants.ERR_FIELD_NAME_NULL);
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_ENTITY_NULL);
    // The check uses the entity's runtime class. The entity's key is worked out by the sync
    // executor.
    ArgsValidator.checkForSupport(!getCacheEntity(entity.getClass()).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.getFieldWriteTime(fieldName, entity, level);
  }

  @Override
  public <T> long getFieldWriteTimeByKey(String fieldName, Object key, Class<T> clazz) {
    return getFieldWriteTimeByKey(fieldName, key, clazz,
        setting.getReadConsistencyLevel());
  }

  @Override
  public <T> long getFieldWriteTimeByKey(String fieldName, Object key, Class<T> clazz,
      ConsistencyLevel level) {
    ArgsValidator.checkForNull(fieldName, KvaConstants.ERR_FIELD_NAME_NULL);
    ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
    ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
    // Key-based variant of the write-time lookup with the same validation order: field name, key,
    // class, then bundle check.
    ArgsValidator.checkForSupport(!getCacheEntity(clazz).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.getFieldWriteTimeByKey(fieldName, key, clazz, level);
  }

  @Override
  public <T> void deleteCounters(List<?> rowkeys, Class<T> clazz, ConsistencyLevel level) {
    // Counter rows are deleted by key. Bundled classes are refused like every other counter
    // operation.
    ArgsValidator.checkForNullOrNullElement(rowkeys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
    ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(clazz).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    sync.deleteCounters(rowkeys, clazz, level);
  }

  @Override
  public <T> long sumUpSingleCounterValue(SearchConditions conditions, Class<T> clazz,
      ConsistencyLevel level) {
    ArgsValidator.checkForNull(conditions, KvaConstants.ERR_CONDITIONS_NULL);
    ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
    // Conditions, class and bundle checks match the search methods.
    ArgsValidator.checkForSupport(!getCacheEntity(clazz).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.sumUpSingleCounterValue(conditions, clazz, level);
  }

  @Override
  public <T> boolean insertWithCheck(T entity) {
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_ENTITY_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(entity.getClass()).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    // The conditional operations have no consistency overload and always use the setting's write
    // level.
    return sync.insertWithCheck(entity, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> boolean updateWithCheck(T entity, String checkFieldName, Object checkValue) {
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_ENTITY_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(entity.getClass()).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    // checkFieldName and checkValue are not validated here and go straight to the sync executor.
    return sync.updateWithCheck(entity, checkFieldName, checkValue,
        setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> boolean deleteIfExist(T entity) {
    // Null check without a custom message, unlike the other entity checks.
    ArgsValidator.checkForNull(entity);
    ArgsValidator.checkForSupport(!getCacheEntity(entity.getClass()).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.deleteIfExist(entity, setting.getWriteConsistencyLevel());
  }

  @Override
  public <T> boolean deleteByKeyIfExist(Object key, Class<T> clazz) {
    // Conditional delete by key with the setting's write level.
    ArgsValidator.checkForNull(key, KvaConstants.ERR_KEY_NULL);
    ArgsValidator.checkForNull(clazz, KvaConstants.ERR_CLASS_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(clazz).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.deleteByKeyIfExist(key, clazz, setting.getWriteConsistencyLevel());
  }

  @Override
  @Deprecated
  public void updateAtomic(List<Update> updateOperations) {
    updateAtomic(updateOperations, setting.getWriteConsistencyLevel());
  }

  @Override
  @Deprecated
  public void updateAtomic(List<Update> updateOperations, ConsistencyLevel level) {
    ArgsValidator.checkForNullOrNullElement(updateOperations,
        KvaConstants.ERR_OPERATION_LIST_NULL_EMPTY);
    // Deprecated form. It validates like updateAtomicByOperations but returns no success flag.
    ArgsValidator.checkForSupport(!containsBundledOperation(updateOperations),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    sync.updateAtomic(updateOperations, level);
  }

  @Override
  public void createTable(Class<?> clazz) {
    // A bundled class has no table of its own, so only the shared BundleDto table is created.
    // clazz is not null-checked first.
    if (getCacheEntity(clazz).isBundled()) {
      // just ensure create BundleDto table.
      sync.createTable(BundleDto.class);
      return;
    }
    sync.createTable(clazz);
  }

  @Override
  @Deprecated
  public Object executeState(String statement) {
    // Runs the raw statement string directly on the context with no argument or bundle checks. The
    // result is returned as an untyped Object.
    return keyValueContext.execute(new SimpleStatement(statement));
  }

  TableMetadata getTableMetadata(Class<?> clazz) {
    // Looks the table up in the keyspace named by setting.getSchema(), using the column family
    // name stored in the DTO cache entry. If the keyspace is absent, the driver returns null and
    // the chained getTable call fails.
    DTOCacheEntity dtoCacheEntity = getCacheEntity(clazz);
    return this.keyValueContext.getCluster().getMetadata()
        .getKeyspace(setting.getSchema()).getTable(dtoCacheEntity.getCfName());
  }

  public void close() {
    // Same effect as closeConnection(), for callers that manage the object without a container.
    keyValueContext.close();
  }

  @Override
  public boolean insertByOperation(Insert insertOperation) {
    return insertByOperation(insertOperation, setting.getWriteConsistencyLevel());
  }

  @Override
  public boolean insertByOperation(Insert insertOperation, ConsistencyLevel consistencyLevel) {
    ArgsValidator.checkForNull(insertOperation, KvaConstants.ERR_OPERATION_LIST_NULL_EMPTY);
    // The class carried by the operation decides whether it is bundled.
    ArgsValidator.checkForSupport(!getCacheEntity(insertOperation.getClazz()).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.insertByOperation(insertOperation, consistencyLevel);
  }

  @Override
  public boolean deleteByOperation(Delete deleteOperation) {
    return deleteByOperation(deleteOperation, setting.getWriteConsistencyLevel());
  }

  @Override
  public boolean deleteByOperation(Delete deleteOperation, ConsistencyLevel consistencyLevel) {
    // Single delete operations are checked for null and for a bundled target class before
    // forwarding.
    ArgsValidator.checkForNull(deleteOperation, KvaConstants.ERR_OPERATION_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(deleteOperation.getClazz()).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.deleteByOperation(deleteOperation, consistencyLevel);
  }

  @Override
  public boolean updateByOperation(Update updateOperation) {
    return updateByOperation(updateOperation, setting.getWriteConsistencyLevel());
  }

  @Override
  public boolean updateByOperation(Update updateOperation, ConsistencyLevel consistencyLevel) {
    ArgsValidator.checkForNull(updateOperation, KvaConstants.ERR_OPERATION_NULL);
    // Same pattern for updates, with the operation's own class used for the bundle lookup.
    ArgsValidator.checkForSupport(!getCacheEntity(updateOperation.getClazz()).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.updateByOperation(updateOperation, consistencyLevel);
  }

  @Override
  public boolean updateAtomicByOperations(List<Update> updateOperations) {
    return updateAtomicByOperations(updateOperations, setting.getWriteConsistencyLevel());
  }

  @Override
  public boolean updateAtomicByOperations(List<Update> updateOperations,
      ConsistencyLevel consistencyLevel) {
    ArgsValidator.checkForNullOrNullElement(updateOperations,
        KvaConstants.ERR_OPERATION_LIST_NULL_EMPTY);
    // If any one update targets a bundled class, the whole batch is rejected before anything is
    // sent.
    ArgsValidator.checkForSupport(!containsBundledOperation(updateOperations),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.updateAtomicByOperations(updateOperations, consistencyLevel);
  }

  @Override
  public void executeAtomicByOperations(List<AbstractOperation> operations) {
    executeAtomicByOperations(operations, setting.getWriteConsistencyLevel());
  }

  @Override
  public void executeAtomicByOperations(List<AbstractOperation> operations,
      ConsistencyLevel consistencyLevel) {
    ArgsValidator.checkForNullOrNullElement(operations, KvaConstants.ERR_OPERATION_LIST_NULL_EMPTY);
    // The list may mix inserts, updates and deletes. containsBundledOperation checks each one's
    // class.
    ArgsValidator.checkForSupport(!containsBundledOperation(operations),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    sync.executeAtomicByOperations(operations, consistencyLevel);
  }

  @Override
  public <T> Iterator<T> searchWithIterator(SearchConditions conditions, Class<T> entity) {
    return searchWithIterator(conditions, entity, setting.getReadConsistencyLevel());
  }

  @Override
  public <T> Iterator<T> searchWithIterator(SearchConditions conditions, Class<T> entity,
      ConsistencyLevel consistencyLevel) {
    ArgsValidator.checkForNull(conditions, KvaConstants.ERR_CONDITIONS_NULL);
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_CLASS_NULL);
    // Iterator form of search with the same checks and no size cap here.
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.searchWithIterator(conditions, entity, consistencyLevel);
  }

  @Override
  public <K, T> Iterator<K> searchKeysWithIterator(SearchConditions conditions, Class<T> entity) {
    return searchKeysWithIterator(conditions, entity, setting.getReadConsistencyLevel());
  }

  @Override
  public <K, T> Iterator<K> searchKeysWithIterator(SearchConditions conditions, Class<T> entity,
      ConsistencyLevel consistencyLevel) {
    ArgsValidator.checkForNull(conditions, KvaConstants.ERR_CONDITIONS_NULL);
    // A null class is reported with the entity-null message here rather than the class-null one.
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_ENTITY_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.searchKeysWithIterator(conditions, entity, consistencyLevel);
  }

  @Override
  public CassandraAccessAsync async() {
    // The async executor built in init, sharing this object's context.
    return this.async;
  }

  @Override
  public <T> void insertAtomic(List<T> entityList, ConsistencyLevel level) {
    ArgsValidator.checkForNullOrNullElement(entityList, KvaConstants.ERR_ENTITY_LIST_NULL_EMPTY);
    // An empty list gives a null class, skips the bundle check, and is forwarded to the sync
    // executor as it is.
    Class<?> clazz = getClassOfEntity(entityList);
    if (clazz != null) {
      ArgsValidator.checkForSupport(!getCacheEntity(clazz).isBundled(),
          KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    }
    sync.insertAtomic(entityList, level);
  }

  @Override
  public <T> Iterator<T> getMultipleWithIterator(List<?> keys, Class<T> entity,
      ConsistencyLevel level) {
    ArgsValidator.checkForNullOrNullElement(keys, KvaConstants.ERR_KEY_LIST_NULL_EMPTY);
    // A null class is reported with the entity-null message here as well.
    ArgsValidator.checkForNull(entity, KvaConstants.ERR_ENTITY_NULL);
    ArgsValidator.checkForSupport(!getCacheEntity(entity).isBundled(),
        KvaConstants.ERR_UNSUPPORTED_BUNDLE_OPERATION);
    return sync.getMultipleWithIterator(keys, entity, level);
  }

  /**
   * Looks the class up in the DTO cache. A class with no entry fails validation with
   * ENTITY_TYPE_WRONG, so every method that calls this first needs the class registered there. It
   * does no null check of clazz itself.
   */
  private DTOCacheEntity getCacheEntity(@Nonnull Class<?> clazz) {
    DTOCacheEntity dtoCacheEntity = DTOCacheUtil.getDTOCache(clazz);
    ArgsValidator.checkForNull(dtoCacheEntity, ENTITY_TYPE_WRONG);
    return dtoCacheEntity;
  }

  // *****************************************
  // **** Helper methods ****
  // *****************************************

  protected List<KeyspaceMetadata> getKeyspaces() {
    // Lists every keyspace the driver's cluster metadata knows of, not just the configured schema.
    return this.keyValueContext.getCluster().getMetadata().getKeyspaces();
  }

  protected List<String> getTables(String keyspace) {
    //Enclosing the keyspace in double quotes makes the metadata lookup case-sensitive.
    String caseSensitiveKeyspace = "\"" + keyspace + "\"";
    KeyspaceMetadata keyspaceMetadata = this.keyValueContext.getCluster().getMetadata().getKeyspace(caseSensitiveKeyspace);
    // An unknown keyspace is reported through ArgsValidator with a message naming the unquoted
    // keyspace.
    ArgsValidator.checkForNull(keyspaceMetadata, keyspace + " does not exits.");
    // Only table names are returned, in the order the metadata stream yields them.
    return keyspaceMetadata.getTables().stream()
        .map(tableMetadata -> tableMetadata.getName())
        .collect(Collectors.toList());
  }

  protected <T> Class<?> getClassOfEntity(@Nonnull List<T> entityList) {
    // Null or empty lists yield null, and callers treat that as "no class to check". The null test
    // is kept even though the parameter is marked @Nonnull.
    if (entityList == null || entityList.isEmpty()) {
      return null;
    }
    // The list is validated as a list of entities before its first element's runtime class is used
    // for the whole list.
    QueryValidator.checkIsEntityList(entityList);
    return entityList.get(0).getClass();
  }

  protected <T> boolean containsBundledOperation(
      @Nonnull List<? extends AbstractOperation> operationList) {
    // Stops at the first operation whose class is bundled. Example: a list of a plain insert
    // followed by a bundled one returns true on the second element.
    for (AbstractOperation opr : operationList) {
      // Null elements are skipped rather than looked up, so only non-null operations can make the
      // result true.
      if (opr != null && getCacheEntity(opr.getClazz()).isBundled()) {
        return true;
      }
    }
    return false;
  }

}
