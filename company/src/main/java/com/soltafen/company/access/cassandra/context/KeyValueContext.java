package com.soltafen.company.access.cassandra.context;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.ResultSetFuture;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.Statement;
import com.soltafen.company.access.ConsistencyLevel;
import com.soltafen.company.access.cassandra.setting.CassandraSetting;

import java.util.List;

/**
 * KeyValueContext interface
 */
public interface KeyValueContext {
	/**
	 * close resource
	 */
	void close();

	/* Getter methods */
	Cluster getCluster();

	/**
	 * get active session to Cassandra
	 * 
	 * @return session instance see <code>Session</code>
	 */
	Session getSession();

	/**
	 * get current cassandra setting
	 * 
	 * @return cassandra setting information
	 */
	CassandraSetting getSetting();

	/* public methods */
	/**
	 * prepare the cql query and get the <code>PreparedStatement</code> instance
	 * of this prepared statement.
	 * 
	 * @param query
	 *            cql query
	 * @return <code>PreparedStatement</code> instance.
	 */
	PreparedStatement prepare(String query);

	/**
	 * execute the input statement with input consistency
	 * 
	 * @param statement
	 *            statement to be executed
	 * @param level
	 *            pre-given consistency level defined in
	 *            <code>ConsistencyLevel</code>. This methods does not use
	 *            consistency settings defined in the input statement.
	 * @return result set of this execution
	 * @see ConsistencyLevel
	 * @see ResultSet
	 */
	ResultSet execute(Statement statement, ConsistencyLevel level);

	/**
	 * execute the input statement with input consistency asynchronously.
	 * 
	 * @param statement
	 *            statement to be executed
	 * @param level
	 *            pre-given consistency level defined in
	 *            <code>ConsistencyLevel</code>
	 * @return future result set of this execution
	 * @see ConsistencyLevel
	 * @see ResultSetFuture
	 */
	ResultSetFuture executeAsync(Statement statement, ConsistencyLevel level);

	/**
	 * execute the input statement with the default consistency level.
	 * 
	 * @param statement
	 *            statement to be executed
	 * @return result set of this execution
	 * @see ResultSet
	 */
	ResultSet execute(Statement statement);

	/**
	 * execute the input statement with the default consistency level
	 * asynchronously.
	 * 
	 * @param statement
	 *            statement to be executed
	 * @return future result set of this execution
	 * @see ResultSetFuture
	 */
	ResultSetFuture executeAsync(Statement statement);

	/**
	 * execute multiple statements using input consistency asynchronously<br>
	 * 
	 * @param statements
	 *            list of statements
	 * @param level
	 *            pre-given consistency level defined in
	 *            <code>ConsistencyLevel</code>. This methods does not use
	 *            consistency settings defined in statements.
	 * @return list of <code>ResultSetFuture</code>
	 * @see ConsistencyLevel
	 * @see ResultSetFuture
	 */
	List<ResultSetFuture> executeMultiAsync(List<Statement> statements,
			ConsistencyLevel level);

}
