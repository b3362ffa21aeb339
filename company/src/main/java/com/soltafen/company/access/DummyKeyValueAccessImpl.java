/*
 * Satisfies the KeyValueAccess contract without any storage, so code written against that
 * interface can run with no database connection. Every method ignores its arguments, including any
 * ConsistencyLevel, and none of them reads or writes shared state, since the only field is the
 * logger. Because nothing is kept, call order has no effect: an insert followed by get with the
 * same key still yields null, and increaseSingleCounter with amount 5 followed by
 * getSingleCounterValue still yields 0. Callers must be ready for null lists and iterators, not
 * empty ones.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is actually just a dummy and it will not contact a database.
 * Calling any method in this class always returns null, false or zero, or
 * does nothing.
 */
public class DummyKeyValueAccessImpl implements KeyValueAccess {

  /**
   * Created per instance rather than static, and used only by the constructor; no other method
   * logs, so calls leave no trace in the log.
   */
  private final Logger log = LoggerFactory
      .getLogger(DummyKeyValueAccessImpl.class);

  /**
   * Needs no configuration or connection; the debug line lets the log show that this
   * implementation was constructed.
   */
  public DummyKeyValueAccessImpl() {
    log.debug("Dummy KVA initialized!");
  }

  /**
   * Returns null rather than an empty list, so a for-each loop over the result throws
   * NullPointerException unless the caller checks first.
   */
  public <T> List<T> search(SearchConditions searchCons, Class<T> clazz) {
    return null;
  }

  /**
   * The iterator is null too, so calling hasNext on the result throws NullPointerException.
   */
  public <T> Iterator<T> searchWithIterator(SearchConditions searchCons,
      Class<T> clazz) {
    return null;
  }

  /**
   * The level is never read, so this gives the same null as the two-argument overload.
   */
  public <T> List<T> search(SearchConditions searchCons, Class<T> clazz,
      ConsistencyLevel level) {
    return null;
  }

  public <T> Iterator<T> searchWithIterator(SearchConditions searchCons,
      Class<T> clazz, ConsistencyLevel level) {
    return null;
  }

  /**
   * The limit is not read: 0, a negative number or a large number all give the same null.
   */
  public <T> List<T> search(SearchConditions searchCons, Class<T> clazz,
      int limit) {
    return null;
  }

  public <T> List<T> search(SearchConditions searchCons, Class<T> clazz,
      int limit, ConsistencyLevel level) {
    return null;
  }

  /**
   * Returns false for any list, whether it is empty, null or holds many inserts; a caller that
   * reads false as a failed write sees every batch fail.
   */
  @Override
  public boolean insertAtomicByOperations(List<Insert> insertOperations) {
    return false;
  }

  @Override
  public boolean insertByOperation(Insert insertOperation) {
    return false;
  }

  @Override
  public boolean insertAtomicByOperations(List<Insert> insertOperations,
      ConsistencyLevel level) {
    return false;
  }

  @Override
  public boolean insertByOperation(Insert insertOperation,
      ConsistencyLevel level) {
    return false;
  }

  /**
   * The entity is neither read nor kept, so passing null does not throw, and a later get for its
   * key still returns null.
   */
  public <T> void insert(T e) {
    // Do nothing
  }

  public <T> void insert(T e, ConsistencyLevel level) {
    // Do nothing
  }

  public <T> void insert(List<T> es) {
    // Do nothing
  }

  public <T> void insert(List<T> es, ConsistencyLevel level) {
    // Do nothing
  }

  /**
   * Behaves like the non-atomic insert; since nothing is written, no partial write can occur.
   */
  public <T> void insertAtomic(List<T> es) {
    // Do nothing
  }

  public <T> void insertAtomic(List<T> es, ConsistencyLevel level) {
    // Do nothing
  }

  /**
   * Returns null for any key, the same as getSingle below.
   */
  public <T> T get(Object key, Class<T> clazz) {
    return null;
  }

  public <T> List<T> get(List<?> keys, Class<T> clazz) {
    return null;
  }

  /**
   * Same null result as its replacement getMultipleWithIterator, so moving callers off this
   * overload changes nothing.
   */
  @Deprecated
  public <T> Iterator<T> getWithIterator(List<?> keys, Class<T> clazz) {
    return null;
  }

  @Deprecated
  public <T> T get(Object key, Class<T> clazz, ConsistencyLevel level) {
    return null;
  }

  @Deprecated
  public <T> List<T> get(List<?> keys, Class<T> clazz, ConsistencyLevel level) {
    return null;
  }

  @Deprecated
  public <T> Iterator<T> getWithIterator(List<?> keys, Class<T> clazz,
      ConsistencyLevel level) {
    return null;
  }

  @Override
  public <T> T getSingle(Object key, Class<T> clazz) {
    return null;
  }

  @Override
  public <T> List<T> getMultiple(List<?> keys, Class<T> clazz) {
    return null;
  }

  @Override
  public <T> Iterator<T> getMultipleWithIterator(List<?> keys, Class<T> clazz) {
    return null;
  }

  @Override
  public <T> T getSingle(Object key, Class<T> clazz, ConsistencyLevel level) {
    return null;
  }

  @Override
  public <T> List<T> getMultiple(List<?> keys, Class<T> clazz,
      ConsistencyLevel level) {
    return null;
  }

  @Override
  public <T> Iterator<T> getMultipleWithIterator(List<?> keys, Class<T> clazz,
      ConsistencyLevel level) {
    return null;
  }

  /**
   * Returns 0 for every field name and key, even a name the class does not have, since neither
   * argument is read.
   */
  @Override
  public <T> int getTTL(String fieldName, Object key, Class<T> clazz) {
    return 0;
  }

  @Override
  public <T> int getTTL(String fieldName, Object key, Class<T> clazz,
      ConsistencyLevel level) {
    return 0;
  }

  /**
   * Gives false just as isExistSingle does, so switching between the two changes no result.
   */
  @Deprecated
  public <T> boolean isExist(Object key, Class<T> clazz) {
    return false;
  }

  @Deprecated
  public <T> boolean isExist(Object key, Class<T> clazz, ConsistencyLevel level) {
    return false;
  }

  /**
   * Returns null, not a list of false values; a caller passing three keys and expecting three
   * Booleans gets no list at all.
   */
  @Deprecated
  public <T> List<Boolean> isExist(List<?> keys, Class<T> clazz) {
    return null;
  }

  @Deprecated
  public <T> List<Boolean> isExist(List<?> keys, Class<T> clazz,
      ConsistencyLevel level) {
    return null;
  }

  @Override
  public <T> boolean isExistSingle(Object key, Class<T> clazz) {
    return false;
  }

  @Override
  public <T> boolean isExistSingle(Object key, Class<T> clazz,
      ConsistencyLevel level) {
    return false;
  }

  @Override
  public <T> List<Boolean> isExistMultiple(List<?> keys, Class<T> clazz) {
    return null;
  }

  @Override
  public <T> List<Boolean> isExistMultiple(List<?> keys, Class<T> clazz,
      ConsistencyLevel level) {
    return null;
  }

  /**
   * Returns false whatever the delete operations contain, including an empty list.
   */
  @Override
  public boolean deleteAtomicByOperations(List<Delete> deleteOperations) {
    return false;
  }

  @Override
  public boolean deleteByOperation(Delete deleteOperation) {
    return false;
  }

  @Override
  public boolean deleteAtomicByOperations(List<Delete> deleteOperations,
      ConsistencyLevel level) {
    return false;
  }

  @Override
  public boolean deleteByOperation(Delete deleteOperation,
      ConsistencyLevel level) {
    return false;
  }

  /**
   * Returns false for any key; since insert stores nothing, there is never a row to remove.
   */
  @Override
  public boolean delete(Object key) {
    return false;
  }

  @Override
  public boolean delete(Object key, ConsistencyLevel level) {
    return false;
  }

  @Override
  public <T> boolean delete(List<T> es) {
    return false;
  }

  @Override
  public <T> boolean delete(List<T> es, ConsistencyLevel level) {
    return false;
  }

  @Override
  public <T> boolean deleteAtomic(List<T> es) {
    return false;
  }

  @Override
  public <T> boolean deleteAtomic(List<T> es, ConsistencyLevel level) {
    return false;
  }

  /**
   * These void delete-by-key variants report nothing, whereas the boolean delete methods above
   * return false.
   */
  @Deprecated
  public <T> void deleteByKey(Object key, Class<T> clazz) {
    // Do nothing
  }

  @Deprecated
  public <T> void deleteByKey(Object key, Class<T> clazz, ConsistencyLevel level) {
    // Do nothing
  }

  @Deprecated
  public <T> void deleteByKey(List<?> keys, Class<T> clazz) {
    // Do nothing
  }

  @Deprecated
  public <T> void deleteByKey(List<?> keys, Class<T> clazz,
      ConsistencyLevel level) {
    // Do nothing
  }

  @Deprecated
  public <T> void deleteByKeyAtomic(List<?> keys, Class<T> clazz) {
    // Do nothing
  }

  @Deprecated
  public <T> void deleteByKeyAtomic(List<?> keys, Class<T> clazz,
      ConsistencyLevel level) {
    // Do nothing
  }

  @Override
  public <T> void deleteByKeySingle(Object key, Class<T> clazz) {
    // Do nothing
  }

  @Override
  public <T> void deleteByKeySingle(Object key, Class<T> clazz,
      ConsistencyLevel level) {
    // Do nothing
  }

  @Override
  public <T> void deleteByKeyMultiple(List<?> keys, Class<T> clazz) {
    // Do nothing
  }

  @Override
  public <T> void deleteByKeyMultiple(List<?> keys, Class<T> clazz,
      ConsistencyLevel level) {
    // Do nothing
  }

  @Override
  public <T> void deleteByKeyAtomicMultiple(List<?> keys, Class<T> clazz) {
    // Do nothing
  }

  @Override
  public <T> void deleteByKeyAtomicMultiple(List<?> keys, Class<T> clazz,
      ConsistencyLevel level) {
    // Do nothing
  }

  /**
   * Key searches return null like entity searches, whatever limit is passed; K is inferred from
   * the caller only.
   */
  public <K, T> List<K> searchKeys(SearchConditions searchCons, Class<T> clazz,
      int limit) {
    return null;
  }

  public <K, T> Iterator<K> searchKeysWithIterator(SearchConditions searchCons,
      Class<T> clazz) {
    return null;
  }

  public <K, T> List<K> searchKeys(SearchConditions searchCons, Class<T> clazz,
      int limit, ConsistencyLevel level) {
    return null;
  }

  public <K, T> Iterator<K> searchKeysWithIterator(SearchConditions searchCons,
      Class<T> clazz, ConsistencyLevel level) {
    return null;
  }

  /**
   * partitionKeyNum is not read, so asking for one key column or several gives the same null.
   */
  public <T> List<List<T>> getDistinctPartitionKeys(Class<?> clazz,
      int partitionKeyNum) {
    return null;
  }

  public <T> List<List<T>> getDistinctPartitionKeys(Class<?> clazz,
      int partitionKeyNum, ConsistencyLevel level) {
    return null;
  }

  /**
   * The count is 0 while search returns null, so with limit 10 a caller comparing this count with
   * the size of search results must first handle the null list.
   */
  @Override
  public <T> long countSearchResult(SearchConditions searchCons,
      Class<T> clazz, int limit) {
    return 0;
  }

  @Override
  public <T> long countSearchResult(SearchConditions searchCons,
      Class<T> clazz, int limit, ConsistencyLevel level) {
    return 0;
  }

  /**
   * Returns null for every class, not an empty list.
   */
  @Override
  public <T> List<T> searchAll(Class<T> clazz) {
    return null;
  }

  @Override
  public <T> Iterator<T> searchAllWithIterator(Class<T> clazz) {
    return null;
  }

  @Override
  public <T> Iterator<T> searchAllWithIterator(Class<T> clazz,
      ConsistencyLevel level) {
    return null;
  }

  /**
   * The amount is never applied: increasing by 5 and then calling getSingleCounterValue for that
   * key returns 0.
   */
  @Override
  public <T> void increaseSingleCounter(Object key, long amount,
      Class<T> clazz) {
    // Do nothing
  }

  @Override
  public <T> void increaseSingleCounter(Object key, long amount,
      Class<T> clazz, ConsistencyLevel level) {
    // Do nothing
  }

  /**
   * Map entries are not read, so a null map, an empty map and one with negative amounts all behave
   * the same.
   */
  @Override
  public <T> void increaseSingleCounters(Map<?, Long> countersMap,
      Class<T> clazz) {
    // Do nothing
  }

  @Override
  public <T> void increaseSingleCounters(Map<?, Long> countersMap,
      Class<T> clazz, ConsistencyLevel level) {
    // Do nothing
  }

  /**
   * The counter is never examined, so the ignoreNull flag in the overloads below has no effect
   * either.
   */
  @Override
  public <T> void increaseCounter(T counter) {
    // Do nothing
  }

  @Override
  public <T> void increaseCounter(T counter, boolean ignoreNull) {
    // Do nothing
  }

  @Override
  public <T> void increaseCounter(T counter, boolean ignoreNull,
      ConsistencyLevel level) {
    // Do nothing
  }

  @Override
  public <T> void increaseCounters(List<T> counters) {
    // Do nothing
  }

  @Override
  public <T> void increaseCounters(List<T> counters, boolean ignoreNull) {
    // Do nothing
  }

  @Override
  public <T> void increaseCounters(List<T> counters, boolean ignoreNull,
      ConsistencyLevel level) {
    // Do nothing
  }

  /**
   * Returns 0 for every key, matching the fact that no increase is recorded.
   */
  @Override
  public <T> long getSingleCounterValue(Object key, Class<T> clazz) {
    return 0;
  }

  @Override
  public <T> long getSingleCounterValue(Object key, Class<T> clazz,
      ConsistencyLevel level) {
    return 0;
  }

  @Override
  public <T> List<Long> getSingleCounterValues(List<?> keyList, Class<T> clazz) {
    return null;
  }

  @Override
  public <T> List<Long> getSingleCounterValues(List<?> keyList, Class<T> clazz,
      ConsistencyLevel level) {
    return null;
  }

  /**
   * The sum is 0 for any key list; for example, two keys each increased by 2 still sum to 0, not
   * 4.
   */
  @Override
  public <T> long sumUpSingleCounterValue(List<?> keyList, Class<T> clazz) {
    return 0;
  }

  @Override
  public <T> long sumUpSingleCounterValue(List<?> keyList, Class<T> clazz,
      ConsistencyLevel level) {
    return 0;
  }

  /**
   * Returns 0 for any field and entity, including a null entity, since neither is read.
   */
  @Override
  public <T> long getFieldWriteTime(String fieldName, T entity) {
    return 0;
  }

  @Override
  public <T> long getFieldWriteTime(String fieldName, T entity,
      ConsistencyLevel level) {
    return 0;
  }

  @Override
  public <T> long getFieldWriteTimeByKey(String fieldName, Object key,
      Class<T> clazz) {
    return 0;
  }

  @Override
  public <T> long getFieldWriteTimeByKey(String fieldName, Object key,
      Class<T> clazz, ConsistencyLevel level) {
    return 0;
  }

  /**
   * Nothing is removed; counters already read as 0 before and after this call.
   */
  @Override
  public <T> void deleteCounters(List<?> keyList, Class<T> clazz) {
    // do nothing
  }

  @Override
  public <T> void deleteCounters(List<?> keyList, Class<T> clazz,
      ConsistencyLevel level) {
    // do nothing
  }

  /**
   * The search-based sum is also 0, whatever the search conditions are.
   */
  @Override
  public <T> long sumUpSingleCounterValue(SearchConditions searchCons,
      Class<T> clazz) {
    return 0;
  }

  @Override
  public <T> long sumUpSingleCounterValue(SearchConditions searchCons,
      Class<T> clazz, ConsistencyLevel level) {
    return 0;
  }

  /**
   * Returns false for every entity, so the result never depends on earlier inserts.
   */
  @Override
  public <T> boolean insertWithCheck(T entity) {
    return false;
  }

  /**
   * checkFieldName and checkValue are never compared with anything, so any pair gives false.
   */
  @Override
  public <T> boolean updateWithCheck(T entity, String checkFieldName,
      Object checkValue) {
    return false;
  }

  @Override
  public <T> boolean deleteIfExist(T entity) {
    return false;
  }

  @Override
  public <T> boolean deleteByKeyIfExist(Object key, Class<T> clazz) {
    return false;
  }

  /**
   * Unlike updateAtomicByOperations, which returns false, this deprecated form returns nothing and
   * does nothing.
   */
  @Deprecated
  public void updateAtomic(List<Update> updateOperations) {
    // Do nothing
  }

  @Override
  public boolean updateAtomicByOperations(List<Update> updateOperations) {
    return false;
  }

  @Override
  public boolean updateByOperation(Update updateOperation) {
    return false;
  }

  @Deprecated
  public void updateAtomic(List<Update> updateOperations,
      ConsistencyLevel level) {
    // Do nothing
  }

  @Override
  public boolean updateAtomicByOperations(List<Update> updateOperations,
      ConsistencyLevel level) {
    return false;
  }

  @Override
  public boolean updateByOperation(Update updateOperation,
      ConsistencyLevel level) {
    return false;
  }

  /**
   * The operations are not run, so a list mixing inserts, updates and deletes changes nothing.
   */
  @Override
  public void executeAtomicByOperations(List<AbstractOperation> operations) {
    // Do nothing
  }

  @Override
  public void executeAtomicByOperations(List<AbstractOperation> operations,
      ConsistencyLevel level) {
    // Do nothing
  }

  /**
   * The statement string is neither parsed nor executed, and the result is null.
   */
  @Deprecated
  @Override
  public Object executeState(String statement) {
    return null;
  }

  /**
   * No table is created; later inserts for that class still store nothing.
   */
  @Override
  public void createTable(Class<?> clazz) {
    // Do nothing
  }

  /**
   * Returns null, so chaining a call on the result, such as async().getSingle(...), throws
   * NullPointerException.
   */
  @Override
  public CassandraAccessAsync async() {
    return null;
  }
}
