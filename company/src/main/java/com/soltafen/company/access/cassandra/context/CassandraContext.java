/*
 * Opens one Cassandra cluster and session from a CassandraSetting, runs statements on them and
 * turns driver failures into this module's own exceptions. The constructor builds the driver
 * options and connects with retries, and it returns only once a session exists, so the execute and
 * prepare methods use session directly. Sync and async calls all end in executeStatement or
 * executeStatementAsync, which subclasses reuse after adding their own steps. Prepared statements
 * are looked up in the shared KVACache under this instance's random sessionUUID before they are
 * prepared on the server.
 */
package com.soltafen.company.access.cassandra.context;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.QueryOptions;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.ResultSetFuture;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.SocketOptions;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.exceptions.NoHostAvailableException;
import com.datastax.driver.core.exceptions.QueryExecutionException;
import com.soltafen.company.access.ConsistencyLevel;
import com.soltafen.company.access.cassandra.ControllableTimestampGenerator;
import com.soltafen.company.access.cassandra.cache.KVACache;
import com.soltafen.company.access.cassandra.constants.KvaConstants;
import com.soltafen.company.access.cassandra.exception.CassandraNoHostAvailableException;
import com.soltafen.company.access.cassandra.exception.CassandraQueryExecutionException;
import com.soltafen.company.access.cassandra.setting.CassandraSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * wrapper class for kva Cassandra for providing support for kva operations
 */
public class CassandraContext implements KeyValueContext {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(CassandraContext.class);
	protected static final String CONNECTION_RETRY = "Connection initialization failure, "
			+ "maximum retry: %d, current retry %d, Error: %s";
	protected static final String CONNECTION_INIT_FAILURE = "Connection initialization failure with ";
	protected static final String NO_HOST_AVAILABLE_ERR = "No host available at ";
	protected static final String QUERY_EXECUTION_ERR = "Query execution error";

	private Cluster cluster;
	private Session session;
	private final CassandraSetting setting;
	/**
	 * Counts retries after the first attempt, so there are up to four connection attempts in
	 * total.
	 */
	private final int INIT_RETRY_NUMBER = 3;
	private static final KVACache kvaCache = KVACache.getInstance();
	/**
	 * Random for each instance, so that prepared statements cached by one context's session are
	 * not handed to another context.
	 */
	private final UUID sessionUUID = UUID.randomUUID();

	/**
	 * Create a connection to the Cassandra server by using connection settings
	 * provided in the CassandraSetting object
	 * 
	 * @param setting
	 *            cassandra initialization setting which holds property of
	 *            Cassandra
	 */
	public CassandraContext(CassandraSetting setting) {
		LOGGER.info("initializing CassandraContext using {}", setting);
		QueryOptions options = new QueryOptions();
		options.setConsistencyLevel(setting.getDefaulConsistencyLevel()
				.getDriverLevel());
		options.setSerialConsistencyLevel(setting.getSerialConsistencyLevel()
				.getDriverLevel());
		// Rows per page for statements that set no fetch size of their own.
		options.setFetchSize(KvaConstants.CASSANDRA_DEFAULT_LOAD_SIZE);
		SocketOptions socketOptions = new SocketOptions();
		// The settings are in seconds and the driver takes milliseconds, so 12 s becomes 12000 ms.
		socketOptions.setReadTimeoutMillis(setting.getReadTimeoutSecond() * 1000);
		socketOptions.setConnectTimeoutMillis(setting.getConnectionTimeoutSecond() * 1000);
		
		// Assigned before connecting because the connection failure message appends setting.
		this.setting = setting;

		Cluster.Builder clusterBuilder = Cluster.builder()
				.withQueryOptions(options).withSocketOptions(socketOptions)
				.withPort(setting.getNativeTransportPort())
				.withTimestampGenerator(ControllableTimestampGenerator.INSTANCE)
				.addContactPoints(setting.getMultipleHosts())
				.withCompression(setting.getCompression().getCompressionType())
				.withReconnectionPolicy(setting.getReconnectionPolicy())
				.withLoadBalancingPolicy(setting.getLoadBalancingPolicy())
				.withRetryPolicy(setting.getRetryPolicy());
		if (setting.isWithoutJMXReporting()) {
			clusterBuilder.withoutJMXReporting();
		}

		if (setting.isWithoutMetrics()) {
			clusterBuilder.withoutMetrics();
		}

		// Throws CassandraNoHostAvailableException once the retries run out, so the log line below
		// only runs with a connected session.
		initConnectionWithRetry(clusterBuilder, INIT_RETRY_NUMBER);
		LOGGER.info("connection initialized: {}",
				session.getState().getConnectedHosts());
	}

	/**
	 * Close connection to Cassandra
	 */
	@Override
	public void close() {
		// Closes the session before the cluster that created it.
		if (session != null) {
			session.close();
		}

		if (cluster != null) {
			cluster.close();
		}

	}

	/* Getter methods */

	@Override
	public Cluster getCluster() {
		return cluster;
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public CassandraSetting getSetting() {
		return setting;
	}

	/**
	 * execute the input statement with the default consistency level.
	 */
	@Override
	public ResultSet execute(Statement statement) {
		return executeStatement(statement);
	}

	/**
	 * execute the input statement with the default consistency level
	 * asynchronously.
	 */
	@Override
	public ResultSetFuture executeAsync(Statement statement) {
		return executeStatementAsync(statement);
	}

	/**
	 * execute the input statement with input consistency
	 */
	@Override
	public ResultSet execute(Statement statement, ConsistencyLevel level) {
		// setConsistencyLevel changes the caller's statement in place and overrides any level it
		// already carried. The driver returns that same statement.
		statement = statement.setConsistencyLevel(level.getDriverLevel());
		return executeStatement(statement);
	}

	/**
	 * execute the input statement with input consistency asynchronously.
	 */
	@Override
	public ResultSetFuture executeAsync(Statement statement,
			ConsistencyLevel level) {
		statement = statement.setConsistencyLevel(level.getDriverLevel());
		return executeStatementAsync(statement);
	}

	/**
	 * prepare the cql query and get the <code>PreparedStatement</code> instance.
	 */
	@Override
	public PreparedStatement prepare(String query) {
		return getOrPrepare(query);
	}

	/**
	 * Rejects null or empty text before touching the cache. On a hit, the cached statement is
	 * returned with no server round trip. On a miss, the query is prepared on this context's
	 * session and stored only if the driver returned a statement.
	 */
	private PreparedStatement getOrPrepare(String query) {
		if (query == null || query.isEmpty()) {
			throw new IllegalArgumentException("Cannot prepare empty query.");
		}
		PreparedStatement preparedStatement = kvaCache.getPreparedStatement(sessionUUID,
				query);
		if (preparedStatement == null) {
			preparedStatement = session.prepare(query);
			if (preparedStatement != null) {
				kvaCache.putPreparedStatement(sessionUUID, query,
						preparedStatement);
			}
		}
		return preparedStatement;

	}

	@Override
	public List<ResultSetFuture> executeMultiAsync(List<Statement> statements,
			ConsistencyLevel level) {
		return executeStatementsAsync(statements, level);
	}

	/* Common execute methods */
	protected List<ResultSetFuture> executeStatementsAsync(
			List<Statement> statements, ConsistencyLevel level) {
		List<ResultSetFuture> futures = new ArrayList<>();
		for (Statement statement : statements) {
			// Each statement in the list is changed in place to the given level. All are submitted
			// without waiting, so the futures may finish in any order, but the returned list keeps
			// the input order.
			statement.setConsistencyLevel(level.getDriverLevel());
			futures.add(executeStatementAsync(statement));
		}
		return futures;
	}

	/**
	 * Only failures raised while submitting are translated here. Errors that happen during
	 * execution show up when the caller reads the returned future.
	 */
	protected ResultSetFuture executeStatementAsync(Statement statement) {
		try {
			return session.executeAsync(statement);
		} catch (NoHostAvailableException e) {
			LOGGER.error(e.getErrors().toString(), e);
			throw new CassandraNoHostAvailableException(NO_HOST_AVAILABLE_ERR
					+ setting, e);
		} catch (QueryExecutionException e) {
			LOGGER.error(e.getMessage(), e);
			throw new CassandraQueryExecutionException(QUERY_EXECUTION_ERR, e);
		}
	}

	/**
	 * Logs, then wraps, two exception types: NoHostAvailableException, with the setting appended
	 * to the message, and QueryExecutionException. Other driver exceptions pass through unchanged.
	 */
	protected ResultSet executeStatement(Statement statement) {
		try {
			return session.execute(statement);
		} catch (NoHostAvailableException e) {
			LOGGER.error(e.getErrors().toString(), e);
			throw new CassandraNoHostAvailableException(NO_HOST_AVAILABLE_ERR
					+ setting, e);
		} catch (QueryExecutionException e) {
			LOGGER.error(e.getMessage(), e);
			throw new CassandraQueryExecutionException(QUERY_EXECUTION_ERR, e);
		}
	}

	/**
	 * Trace with maxRetry 3: the first three failures raise count to 1, 2 and 3, and each is
	 * logged. A fourth failure makes count 4, which is greater than 3, so it throws. Exceptions
	 * other than NoHostAvailableException leave the loop at once.
	 */
	private void initConnectionWithRetry(Cluster.Builder builder,
			int maxRetry) {
		int count = 0;
		while (true) {
			try {
				initConnection(builder);
				break;
			} catch (NoHostAvailableException e) {
				count++;
				if (count > maxRetry) {
					throw new CassandraNoHostAvailableException(
							CONNECTION_INIT_FAILURE + setting, e);
				}
				LOGGER.info(String.format(CONNECTION_RETRY, maxRetry, count,
						e.getMessage()));
			}
		}
	}

	private void initConnection(Cluster.Builder builder) {
		// Each attempt builds a fresh Cluster from the same builder and replaces the fields set by
		// the previous attempt.
		cluster = builder.build();
		session = cluster.connect();
	}

}
