/*
 * Caches Cassandra prepared statements in Ehcache so that a query is prepared once per session.
 * The cache manager is built once, when the class loads, from /kva-ehcache.xml. The single
 * instance registers that manager with the platform MBean server on the first getInstance call.
 * Entries are keyed by a SimpleKey of session UUID and query text, so the same text prepared on
 * two sessions gives two entries.
 */
package com.soltafen.company.access.cassandra.cache;

import com.datastax.driver.core.PreparedStatement;

import java.lang.management.ManagementFactory;
import java.util.UUID;

import javax.management.MBeanServer;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.management.ManagementService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.interceptor.SimpleKey;

public final class KVACache {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(KVACache.class);

	private final static CacheManager cacheManager = CacheManager
			.newInstance(KVACache.class.getResource("/kva-ehcache.xml"));

	private static final String PREPARED_STATEMENT_CACHE_NAME = "preparedstatement";

	private static KVACache kvaCache = null;

	/**
	 * A CacheException from registration is logged at info level and ignored, treating the manager
	 * name as already registered.
	 */
	private KVACache() {
		MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
		try {
			ManagementService.registerMBeans(cacheManager, mbeanServer, true,
					true, true, true);
		} catch (CacheException e) {
			LOGGER.info("{} was already registered.", cacheManager.getName());
		}

	}

	/**
	 * Synchronized so that concurrent first calls create one instance and register MBeans only
	 * once.
	 */
	public static synchronized KVACache getInstance() {
		if (kvaCache == null) {
			kvaCache = new KVACache();
		}
		return kvaCache;
	}

	public PreparedStatement getPreparedStatement(UUID sessionUUID, String query) {
		return get_(PREPARED_STATEMENT_CACHE_NAME,
				new SimpleKey(sessionUUID, query), PreparedStatement.class);
	}

	public void putPreparedStatement(UUID sessionUUID, String query,
			PreparedStatement preparedStatement) {
		put_(PREPARED_STATEMENT_CACHE_NAME,
				new SimpleKey(sessionUUID, query), preparedStatement);
	}

	public void clearPreparedStatement() {
		clear_(PREPARED_STATEMENT_CACHE_NAME);
	}

	/**
	 * A miss returns null, which callers read as not cached. The cast is unchecked, and clazz only
	 * fixes the return type.
	 */
	@SuppressWarnings("unchecked")
	private <T> T get_(String cacheName, SimpleKey key, Class<T> clazz) {
		Cache cache = cacheManager.getCache(cacheName);
		Element element = cache.get(key);
		if (element == null) {
			return null;
		}
		return (T) element.getObjectValue();
	}

	private void put_(String cacheName, SimpleKey key, Object value) {
		Cache cache = cacheManager.getCache(cacheName);
		cache.put(new Element(key, value));
	}

	private static void clear_(String cacheName) {
		Cache cache = cacheManager.getCache(cacheName);
		cache.removeAll();
	}

}
