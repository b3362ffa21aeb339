/*
 * Declares the synchronous operations on annotated DTO classes: searches, gets by key, existence
 * checks, inserts, updates, deletes, counter updates and reads, write-time and TTL reads, and
 * table creation. Many operations come in pairs, one without and one with a trailing
 * ConsistencyLevel. That parameter is the library's own enum, whose constants each carry the
 * matching driver level and can be parsed from a name by toConsistencyLevel. Several groups keep
 * deprecated forms next to their Single or Multiple successors. KeyValueAccessFactoryImpl returns
 * a CassandraAccessDatastax as this type, one per setting group.
 */
package com.soltafen.company.access;

import com.soltafen.company.dto.key.SearchConditions;
import com.soltafen.company.dto.operation.AbstractOperation;
import com.soltafen.company.dto.operation.Delete;
import com.soltafen.company.dto.operation.Insert;
import com.soltafen.company.dto.operation.Update;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Reads and writes DTO entities synchronously. {@link #async()} gives the same operations as futures.
 */
public interface KeyValueAccess {

  <T> List<T> search(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz);
  <T> Iterator<T> searchWithIterator(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz);
  <T> List<T> search(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> Iterator<T> searchWithIterator(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> List<T> search(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, int limit);
  <T> List<T> search(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, int limit, ConsistencyLevel consistencyLvl);
  boolean insertAtomicByOperations(List<Insert> insertList);
  /**
   * The single-operation form of the list method above; it returns the same kind of boolean for
   * one Insert.
   */
  boolean insertByOperation(Insert opeInsert);
  /**
   * The same two operations with an explicit level, one of the eleven ConsistencyLevel constants
   * from ANY to ALL, each holding its driver counterpart.
   */
  boolean insertAtomicByOperations(List<Insert> insertList, ConsistencyLevel consistencyLvl);
  boolean insertByOperation(Insert opeInsert, ConsistencyLevel consistencyLvl);
  <T> void insert(T entity);
  <T> void insert(T entity, ConsistencyLevel consistencyLvl);
  <T> void insert(List<T> entities);
  <T> void insert(List<T> entities, ConsistencyLevel consistencyLvl);
  <T> void insertAtomic(List<T> entities);
  <T> void insertAtomic(List<T> entities, ConsistencyLevel consistencyLvl);

  /**
   * Will be deleted in the future .. Use getSingle instead
   */
  @Deprecated
  <T> T get(@Nonnull Object key, @Nonnull Class<T> clazz);

  /**
   * Will be deleted in the future .. Use getMultiple instead
   */
  @Deprecated
  <T> List<T> get(@Nonnull List<?> keys, @Nonnull Class<T> clazz);

  /**
   * Will be deleted in the future .. Use getMultipleWithIterator instead
   */
  @Deprecated
  <T> Iterator<T> getWithIterator(@Nonnull List<?> keys, @Nonnull Class<T> clazz);

  /**
   * Will be deleted in the future .. Use getSingle instead
   */
  @Deprecated
  <T> T get(@Nonnull Object key, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  /**
   * Will be deleted in the future .. Use getMultiple instead
   */
  @Deprecated
  <T> List<T> get(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  /**
   * Will be deleted in the future .. Use getMultipleWithIterator instead
   */
  @Deprecated
  <T> Iterator<T> getWithIterator(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  <T> T getSingle(@Nonnull Object key, @Nonnull Class<T> clazz);
  <T> List<T> getMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz);
  <T> Iterator<T> getMultipleWithIterator(@Nonnull List<?> keys, @Nonnull Class<T> clazz);
  <T> T getSingle(@Nonnull Object key, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> List<T> getMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> Iterator<T> getMultipleWithIterator(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> int getTTL(String fieldName, Object key, Class<T> clazz);
  <T> int getTTL(String fieldName, Object key, Class<T> clazz, ConsistencyLevel consistencyLvl);

  /**
   * Deprecated with no replacement named; isExistSingle below takes the same key and class and
   * returns the same boolean.
   */
  @Deprecated
  <T> boolean isExist(@Nonnull Object key, @Nonnull Class<T> clazz);
  @Deprecated
  <T> boolean isExist(@Nonnull Object key, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  /**
   * Answers a list of keys with a List<Boolean>; isExistMultiple keeps the same argument and
   * result types.
   */
  @Deprecated
  <T> List<Boolean> isExist(@Nonnull List<?> keys, @Nonnull Class<T> clazz);
  @Deprecated
  <T> List<Boolean> isExist(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  <T> boolean isExistSingle(@Nonnull Object key, @Nonnull Class<T> clazz);
  <T> boolean isExistSingle(@Nonnull Object key, @Nonnull Class<T> clazz, @Nonnull ConsistencyLevel consistencyLvl);
  <T> List<Boolean> isExistMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz);
  <T> List<Boolean> isExistMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz, @Nonnull ConsistencyLevel consistencyLvl);

  boolean deleteAtomicByOperations(@Nonnull List<Delete> deleteList);
  boolean deleteByOperation(@Nonnull Delete deleteOpe);
  /**
   * The same list operation with an explicit ConsistencyLevel.
   */
  boolean deleteAtomicByOperations(@Nonnull List<Delete> deleteList, ConsistencyLevel consistencyLvl);
  boolean deleteByOperation(@Nonnull Delete deleteOpe, ConsistencyLevel consistencyLvl);
  /**
   * Takes only a key value, with no entity class, whereas deleteByKeySingle below needs the class
   * next to the key; this form and its level overload return a boolean, the deleteByKey forms
   * return void.
   */
  boolean delete(Object keyValue);
  boolean delete(Object keyValue, ConsistencyLevel consistencyLvl);
  <T> boolean delete(List<T> entityList);
  <T> boolean delete(List<T> entityList, ConsistencyLevel consistencyLvl);
  <T> boolean deleteAtomic(List<T> entityList);
  <T> boolean deleteAtomic(List<T> entityList, ConsistencyLevel consistencyLvl);

  /**
   * Will be deleted in the future .. Use deleteByKeySingle instead
   */
  @Deprecated
  <T> void deleteByKey(@Nonnull Object key, @Nonnull Class<T> clazz);

  /**
   * Will be deleted in the future .. Use deleteByKeySingle instead
   */
  @Deprecated
  <T> void deleteByKey(@Nonnull Object key, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  /**
   * Will be deleted in the future .. Use deleteByKeyMultiple instead
   */
  @Deprecated
  <T> void deleteByKey(@Nonnull List<?> keys, @Nonnull Class<T> clazz);

  /**
   * Will be deleted in the future .. Use deleteByKeyMultiple instead
   */
  @Deprecated
  <T> void deleteByKey(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  /**
   * Will be deleted in the future .. Use deleteByKeyAtomicMultiple instead
   */
  @Deprecated
  <T> void deleteByKeyAtomic(@Nonnull List<?> keys, @Nonnull Class<T> clazz);

  /**
   * Will be deleted in the future .. Use deleteByKeyAtomicMultiple instead
   */
  @Deprecated
  <T> void deleteByKeyAtomic(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  <T> void deleteByKeySingle(@Nonnull Object key, @Nonnull Class<T> clazz);
  <T> void deleteByKeySingle(@Nonnull Object key, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> void deleteByKeyMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz);
  <T> void deleteByKeyMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> void deleteByKeyAtomicMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz);
  <T> void deleteByKeyAtomicMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  <K, T> List<K> searchKeys(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, int limit);
  <K, T> Iterator<K> searchKeysWithIterator(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz);
  <K, T> List<K> searchKeys(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, int limit, ConsistencyLevel consistencyLvl);
  <K, T> Iterator<K> searchKeysWithIterator(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  <T> List<List<T>> getDistinctPartitionKeys(Class<?> clazz, int limit);
  <T> List<List<T>> getDistinctPartitionKeys(Class<?> clazz, int limit, ConsistencyLevel consistencyLvl);
  <T> long countSearchResult(@Nonnull SearchConditions searchConditions, Class<T> clazz, int maxLimitCheck);
  <T> long countSearchResult(@Nonnull SearchConditions searchConditions, Class<T> clazz, int maxLimitCheck, ConsistencyLevel consistencyLvl);
  <T> List<T> searchAll(Class<T> clazz);
  <T> Iterator<T> searchAllWithIterator(Class<T> clazz);
  <T> Iterator<T> searchAllWithIterator(Class<T> clazz, ConsistencyLevel consistencyLvl);

  <T> void increaseSingleCounter(@Nonnull Object primaryKeyValue, long counterValue, Class<T> clazz);
  <T> void increaseSingleCounter(@Nonnull Object primaryKeyValue, long counterValue, Class<T> clazz,
      ConsistencyLevel consistencyLvl);
  <T> void increaseSingleCounters(@Nonnull Map<?, Long> counterMap, Class<T> clazz);
  <T> void increaseSingleCounters(@Nonnull Map<?, Long> counterMap, Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> void increaseCounter(@Nonnull T counterEntity);
  <T> void increaseCounter(@Nonnull T counterEntity, boolean isReturnCounterValue);
  <T> void increaseCounter(@Nonnull T counterEntity, boolean isReturnCounterValue, ConsistencyLevel consistencyLvl);
  <T> void increaseCounters(@Nonnull List<T> counterEntityList);
  <T> void increaseCounters(@Nonnull List<T> counterEntityList, boolean isReturnCounterValue);
  <T> void increaseCounters(@Nonnull List<T> counterEntityList, boolean isReturnCounterValue, ConsistencyLevel consistencyLvl);
  <T> long getSingleCounterValue(@Nonnull Object primaryKeyValue, Class<T> clazz);
  <T> long getSingleCounterValue(@Nonnull Object primaryKeyValue, Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> List<Long> getSingleCounterValues(@Nonnull List<?> primaryKeyValueList, Class<T> clazz);
  <T> List<Long> getSingleCounterValues(@Nonnull List<?> primaryKeyValueList, Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> long sumUpSingleCounterValue(@Nonnull List<?> primaryKeyValueList, Class<T> clazz);
  <T> long sumUpSingleCounterValue(@Nonnull List<?> primaryKeyValueList, Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> long getFieldWriteTime(@Nonnull String fieldName, @Nonnull T entity);
  <T> long getFieldWriteTime(@Nonnull String fieldName, @Nonnull T entity, ConsistencyLevel consistencyLvl);
  <T> long getFieldWriteTimeByKey(@Nonnull String fieldName, @Nonnull Object primaryKeyValue, @Nonnull Class<T> clazz);
  <T> long getFieldWriteTimeByKey(@Nonnull String fieldName, @Nonnull Object primaryKeyValue, @Nonnull Class<T> clazz,
      ConsistencyLevel consistencyLvl);

  <T> void deleteCounters(@Nonnull List<?> primaryKeyValueList, Class<T> clazz);
  <T> void deleteCounters(@Nonnull List<?> primaryKeyValueList, Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> long sumUpSingleCounterValue(@Nonnull SearchConditions searchConditions, Class<T> clazz);
  <T> long sumUpSingleCounterValue(@Nonnull SearchConditions searchConditions, Class<T> clazz, ConsistencyLevel consistencyLvl);

  <T> boolean insertWithCheck(@Nonnull T entity);
  <T> boolean updateWithCheck(T entity, String checkField, Object updatedValue);
  <T> boolean deleteIfExist(@Nonnull T entity);
  <T> boolean deleteByKeyIfExist(@Nonnull Object primaryKey, Class<T> clazz);

  /**
   * Will be deleted in the future .. Use updateAtomicByOperations and updateByOperation instead
   */
  @Deprecated
  void updateAtomic(List<Update> updateList);
  /**
   * The boolean-returning successor of the deprecated updateAtomic just above, which returns void,
   * so callers switching over gain a result to check.
   */
  boolean updateAtomicByOperations(List<Update> updateList);
  /**
   * One Update at a time, returning the same kind of boolean as the list form.
   */
  boolean updateByOperation(Update updateOpe);

  /**
   * Will be deleted in the future .. Use updateAtomicByOperations and updateByOperation instead
   */
  @Deprecated
  void updateAtomic(List<Update> updateList, ConsistencyLevel consistencyLvl);
  /**
   * The same list operation with an explicit ConsistencyLevel; the deprecated void form above it
   * takes the same arguments.
   */
  boolean updateAtomicByOperations(List<Update> updateList, ConsistencyLevel consistencyLvl);
  boolean updateByOperation(Update updateOpe, ConsistencyLevel consistencyLvl);

  /**
   * Takes the common AbstractOperation type, so one list can hold any of its subtypes, and returns
   * void rather than the boolean of the per-kind ByOperations methods.
   */
  void executeAtomicByOperations(List<AbstractOperation> operationList);
  /**
   * The same with an explicit ConsistencyLevel.
   */
  void executeAtomicByOperations(List<AbstractOperation> operationList, ConsistencyLevel consistencyLvl);
  /**
   * Deprecated with no replacement named; it takes a raw statement string and returns an untyped
   * Object, so callers must cast the result themselves.
   */
  @Deprecated
  Object executeState(String statement);
  /**
   * Takes the entity class alone, has no ConsistencyLevel overload and returns nothing.
   */
  void createTable(Class<?> entityClass);

  /**
   * The only method here that returns another access type rather than data or a status; it takes
   * no arguments.
   */
  CassandraAccessAsync async();
}
