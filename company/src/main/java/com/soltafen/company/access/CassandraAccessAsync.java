/*
 * Declares an asynchronous contract for reading and writing entities in a key-value store. It
 * covers searches driven by SearchConditions, lookups and existence checks by key, and inserts,
 * updates and deletes, one at a time, by list, or as "atomic" lists of Insert, Update and Delete
 * operations. It also covers counter increments and reads, TTL and write-time reads, distinct
 * partition keys, result counts and table creation. Most operations come in pairs, one of them
 * taking an extra ConsistencyLevel; the shorter form leaves the level to the implementation. Older
 * names stay in place, marked @Deprecated, next to their replacements with the same parameters.
 */
package com.soltafen.company.access;

import com.soltafen.company.access.cassandra.future.KvaFuture;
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
 * Every method except executeState returns one of three shapes. Most return a single KvaFuture.
 * The deprecated list forms of get and isExist, plus getMultiple, isExistMultiple and
 * getSingleCounterValues, return a List holding one future per key. getWithIterator and
 * getMultipleWithIterator return a plain Iterator rather than a future. The search, searchKeys and
 * searchAll iterator variants differ: they wrap their Iterator inside a KvaFuture.
 */
public interface CassandraAccessAsync {

  <T> KvaFuture<List<T>> search(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz);
  <T> KvaFuture<Iterator<T>> searchWithIterator(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz);
  <T> KvaFuture<List<T>> search(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<Iterator<T>> searchWithIterator(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<List<T>> search(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, int limit);
  <T> KvaFuture<List<T>> search(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, int limit, ConsistencyLevel consistencyLvl);
  /**
   * The batch forms take a list of operation objects, Insert here and Delete and Update further
   * down, and answer with a Boolean future. The single forms take just one such object. What the
   * Boolean signals is left to the implementation.
   */
  KvaFuture<Boolean> insertAtomicByOperations(List<Insert> insertList);
  KvaFuture<Boolean> insertByOperation(Insert opeInsert);
  /**
   * Works like the pair above but takes an explicit ConsistencyLevel. That type is not imported,
   * so it must resolve to a type in this same package.
   */
  KvaFuture<Boolean> insertAtomicByOperations(List<Insert> insertList, ConsistencyLevel consistencyLvl);
  KvaFuture<Boolean> insertByOperation(Insert opeInsert, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<?> insert(T entity);
  <T> KvaFuture<?> insert(T entity, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<?> insert(List<T> entities);
  <T> KvaFuture<Boolean> insert(List<T> entities, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<?> insertAtomic(List<T> entities);
  <T> KvaFuture<?> insertAtomic(List<T> entities, ConsistencyLevel consistencyLvl);

  /**
   * Will be deleted in the future .. Use getSingle instead
   */
  @Deprecated
  <T> KvaFuture<T> get(@Nonnull Object key, @Nonnull Class<T> clazz);

  /**
   * Will be deleted in the future .. Use getMultiple instead
   */
  @Deprecated
  <T> List<KvaFuture<T>> get(@Nonnull List<?> keys, @Nonnull Class<T> clazz);

  /**
   * Will be deleted in the future .. Use getMultipleWithIterator instead
   */
  @Deprecated
  <T> Iterator<T> getWithIterator(@Nonnull List<?> keys, @Nonnull Class<T> clazz);

  /**
   * Will be deleted in the future .. Use getSingle instead
   */
  @Deprecated
  <T> KvaFuture<T> get(@Nonnull Object key, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  /**
   * Will be deleted in the future .. Use getMultiple instead
   */
  @Deprecated
  <T> List<KvaFuture<T>> get(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  /**
   * Will be deleted in the future .. Use getMultipleWithIterator instead
   */
  @Deprecated
  <T> Iterator<T> getWithIterator(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  <T> KvaFuture<T> getSingle(@Nonnull Object key, @Nonnull Class<T> clazz);
  <T> List<KvaFuture<T>> getMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz);
  <T> Iterator<T> getMultipleWithIterator(@Nonnull List<?> keys, @Nonnull Class<T> clazz);
  <T> KvaFuture<T> getSingle(@Nonnull Object key, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> List<KvaFuture<T>> getMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> Iterator<T> getMultipleWithIterator(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<Integer> getTTL(String fieldName, Object key, Class<T> clazz);
  <T> KvaFuture<Integer> getTTL(String fieldName, Object key, Class<T> clazz, ConsistencyLevel consistencyLvl);

  /**
   * No replacement is named for this deprecated method. isExistSingle below takes the same key,
   * class and optional level and has the same return type.
   */
  @Deprecated
  <T> KvaFuture<Boolean> isExist(@Nonnull Object key, @Nonnull Class<T> clazz);
  @Deprecated
  <T> KvaFuture<Boolean> isExist(@Nonnull Object key, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  /**
   * Returns a List with one Boolean future per key rather than one combined future, the same shape
   * as isExistMultiple below.
   */
  @Deprecated
  <T> List<KvaFuture<Boolean>> isExist(@Nonnull List<?> keys, @Nonnull Class<T> clazz);
  @Deprecated
  <T> List<KvaFuture<Boolean>> isExist(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  <T> KvaFuture<Boolean> isExistSingle(@Nonnull Object key, @Nonnull Class<T> clazz);
  <T> KvaFuture<Boolean> isExistSingle(@Nonnull Object key, @Nonnull Class<T> clazz, @Nonnull ConsistencyLevel consistencyLvl);
  <T> List<KvaFuture<Boolean>> isExistMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz);
  <T> List<KvaFuture<Boolean>> isExistMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz, @Nonnull ConsistencyLevel consistencyLvl);

  /**
   * The delete side mirrors the insert operations: a list of Delete objects for the batch form, a
   * single Delete for the other, and a Boolean future from both.
   */
  KvaFuture<Boolean> deleteAtomicByOperations(@Nonnull List<Delete> deleteList);
  KvaFuture<Boolean> deleteByOperation(@Nonnull Delete deleteOpe);
  KvaFuture<Boolean> deleteAtomicByOperations(@Nonnull List<Delete> deleteList, ConsistencyLevel consistencyLvl);
  KvaFuture<Boolean> deleteByOperation(@Nonnull Delete deleteOpe, ConsistencyLevel consistencyLvl);
  /**
   * delete is overloaded for Object and for List<T>. An argument whose static type is a List
   * resolves to delete(List<T>) as the more specific match. A list held in a variable typed Object
   * resolves to this method instead.
   */
  KvaFuture<Boolean> delete(Object keyValue);
  KvaFuture<Boolean> delete(Object keyValue, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<Boolean> delete(List<T> entityList);
  <T> KvaFuture<Boolean> delete(List<T> entityList, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<Boolean> deleteAtomic(List<T> entityList);
  <T> KvaFuture<Boolean> deleteAtomic(List<T> entityList, ConsistencyLevel consistencyLvl);

  /**
   * Will be deleted in the future .. Use deleteByKeySingle instead
   */
  @Deprecated
  <T> KvaFuture<?> deleteByKey(@Nonnull Object key, @Nonnull Class<T> clazz);

  /**
   * Will be deleted in the future .. Use deleteByKeySingle instead
   */
  @Deprecated
  <T> KvaFuture<?> deleteByKey(@Nonnull Object key, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  /**
   * Will be deleted in the future .. Use deleteByKeyMultiple instead
   */
  @Deprecated
  <T> KvaFuture<?> deleteByKey(@Nonnull List<?> keys, @Nonnull Class<T> clazz);

  /**
   * Will be deleted in the future .. Use deleteByKeyMultiple instead
   */
  @Deprecated
  <T> KvaFuture<?> deleteByKey(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  /**
   * Will be deleted in the future .. Use deleteByKeyAtomicMultiple instead
   */
  @Deprecated
  <T> KvaFuture<?> deleteByKeyAtomic(@Nonnull List<?> keys, @Nonnull Class<T> clazz);

  /**
   * Will be deleted in the future .. Use deleteByKeyAtomicMultiple instead
   */
  @Deprecated
  <T> KvaFuture<?> deleteByKeyAtomic(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  <T> KvaFuture<?> deleteByKeySingle(@Nonnull Object key, @Nonnull Class<T> clazz);
  <T> KvaFuture<?> deleteByKeySingle(@Nonnull Object key, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<?> deleteByKeyMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz);
  <T> KvaFuture<?> deleteByKeyMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<?> deleteByKeyAtomicMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz);
  <T> KvaFuture<?> deleteByKeyAtomicMultiple(@Nonnull List<?> keys, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  <K, T> KvaFuture<List<K>> searchKeys(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, int limit);
  <K, T> KvaFuture<Iterator<K>> searchKeysWithIterator(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz);
  <K, T> KvaFuture<List<K>> searchKeys(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, int limit, ConsistencyLevel consistencyLvl);
  <K, T> KvaFuture<Iterator<K>> searchKeysWithIterator(@Nonnull SearchConditions searchConditions, @Nonnull Class<T> clazz, ConsistencyLevel consistencyLvl);

  <T> KvaFuture<List<List<T>>> getDistinctPartitionKeys(Class<?> clazz, int limit);
  <T> KvaFuture<List<List<T>>> getDistinctPartitionKeys(Class<?> clazz, int limit, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<Long> countSearchResult(@Nonnull SearchConditions searchConditions, Class<T> clazz, int maxLimitCheck);
  <T> KvaFuture<Long> countSearchResult(@Nonnull SearchConditions searchConditions, Class<T> clazz, int maxLimitCheck, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<List<T>> searchAll(Class<T> clazz);
  <T> KvaFuture<Iterator<T>> searchAllWithIterator(Class<T> clazz);
  <T> KvaFuture<Iterator<T>> searchAllWithIterator(Class<T> clazz, ConsistencyLevel consistencyLvl);

  <T> KvaFuture<?> increaseSingleCounter(@Nonnull Object primaryKeyValue, long counterValue, Class<T> clazz);
  <T> KvaFuture<?> increaseSingleCounter(@Nonnull Object primaryKeyValue, long counterValue, Class<T> clazz,
      ConsistencyLevel consistencyLvl);
  <T> KvaFuture<?> increaseSingleCounters(@Nonnull Map<?, Long> counterMap, Class<T> clazz);
  <T> KvaFuture<?> increaseSingleCounters(@Nonnull Map<?, Long> counterMap, Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<?> increaseCounter(@Nonnull T counterEntity);
  <T> KvaFuture<?> increaseCounter(@Nonnull T counterEntity, boolean isReturnCounterValue);
  <T> KvaFuture<Boolean> increaseCounter(@Nonnull T counterEntity, boolean isReturnCounterValue, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<?> increaseCounters(@Nonnull List<T> counterEntityList);
  <T> KvaFuture<?> increaseCounters(@Nonnull List<T> counterEntityList, boolean isReturnCounterValue);
  <T> KvaFuture<Boolean> increaseCounters(@Nonnull List<T> counterEntityList, boolean isReturnCounterValue, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<Long> getSingleCounterValue(@Nonnull Object primaryKeyValue, Class<T> clazz);
  <T> KvaFuture<Long> getSingleCounterValue(@Nonnull Object primaryKeyValue, Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> List<KvaFuture<Long>> getSingleCounterValues(@Nonnull List<?> primaryKeyValueList, Class<T> clazz);
  <T> List<KvaFuture<Long>> getSingleCounterValues(@Nonnull List<?> primaryKeyValueList, Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<Long> sumUpSingleCounterValue(@Nonnull List<?> primaryKeyValueList, Class<T> clazz);
  <T> KvaFuture<Long> sumUpSingleCounterValue(@Nonnull List<?> primaryKeyValueList, Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<Long> getFieldWriteTime(@Nonnull String fieldName, @Nonnull T entity);
  <T> KvaFuture<Long> getFieldWriteTime(@Nonnull String fieldName, @Nonnull T entity, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<Long> getFieldWriteTimeByKey(@Nonnull String fieldName, @Nonnull Object primaryKeyValue, @Nonnull Class<T> clazz);
  <T> KvaFuture<Long> getFieldWriteTimeByKey(@Nonnull String fieldName, @Nonnull Object primaryKeyValue, @Nonnull Class<T> clazz,
      ConsistencyLevel consistencyLvl);

  <T> KvaFuture<?> deleteCounters(@Nonnull List<?> primaryKeyValueList, Class<T> clazz);
  <T> KvaFuture<?> deleteCounters(@Nonnull List<?> primaryKeyValueList, Class<T> clazz, ConsistencyLevel consistencyLvl);
  <T> KvaFuture<Long> sumUpSingleCounterValue(@Nonnull SearchConditions searchConditions, Class<T> clazz);
  <T> KvaFuture<Long> sumUpSingleCounterValue(@Nonnull SearchConditions searchConditions, Class<T> clazz, ConsistencyLevel consistencyLvl);

  <T> KvaFuture<Boolean> insertWithCheck(@Nonnull T entity);
  <T> KvaFuture<Boolean> updateWithCheck(T entity, String checkField, Object updatedValue);
  <T> KvaFuture<Boolean> deleteIfExist(@Nonnull T entity);
  <T> KvaFuture<Boolean> deleteByKeyIfExist(@Nonnull Object primaryKey, Class<T> clazz);

  /**
   * Will be deleted in the future .. Use updateAtomicByOperations and updateByOperation instead
   */
  @Deprecated
  KvaFuture<?> updateAtomic(List<Update> updateList);
  /**
   * Takes the same List<Update> as the deprecated updateAtomic, but returns a typed Boolean future
   * in place of KvaFuture<?>.
   */
  KvaFuture<Boolean> updateAtomicByOperations(List<Update> updateList);
  KvaFuture<Boolean> updateByOperation(Update updateOpe);

  /**
   * Will be deleted in the future .. Use updateAtomicByOperations and updateByOperation instead
   */
  @Deprecated
  KvaFuture<?> updateAtomic(List<Update> updateList, ConsistencyLevel consistencyLvl);
  KvaFuture<Boolean> updateAtomicByOperations(List<Update> updateList, ConsistencyLevel consistencyLvl);
  KvaFuture<Boolean> updateByOperation(Update updateOpe, ConsistencyLevel consistencyLvl);

  /**
   * This form returns KvaFuture<?>, while the overload with a ConsistencyLevel returns
   * KvaFuture<Boolean>, so callers of this form get no typed result. The same split appears in
   * insert(List<T>), increaseCounter and increaseCounters.
   */
  KvaFuture<?> executeAtomicByOperations(List<AbstractOperation> operationList);
  KvaFuture<Boolean> executeAtomicByOperations(List<AbstractOperation> operationList, ConsistencyLevel consistencyLvl);
  /**
   * Takes a raw statement string and returns a plain Object, not a future. It is the only method
   * here that does so, and the result's type is left to the implementation.
   */
  @Deprecated
  Object executeState(String statement);
  /**
   * Takes only the entity class, and no ConsistencyLevel overload exists for it.
   */
  KvaFuture<Boolean> createTable(Class<?> entityClass);

}
