/*
 * Logs each statement at info level before running it, and otherwise executes exactly as the
 * parent context does. Every execute variant logs first and then calls the parent's
 * executeStatement or executeStatementAsync. As a result, the logged text shows the statement
 * before any consistency level is applied. Bound statements are printed as query text with their
 * bound values, and batches as their child statements between BEGIN BATCH and END BATCH.
 */
package com.soltafen.company.access.cassandra.context;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ProtocolVersion;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.ResultSetFuture;
import com.datastax.driver.core.Statement;
import com.soltafen.company.access.ConsistencyLevel;
import com.soltafen.company.access.cassandra.setting.CassandraSetting;

import java.nio.ByteBuffer;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see CassandraContext
 */
public class CassandraLoggingContext extends CassandraContext {

	Logger LOGGER = LoggerFactory.getLogger(CassandraLoggingContext.class);
	/**
	 * Used to turn raw bound bytes back into values for display.
	 */
	private static final ProtocolVersion CQL_NATIVE_PROTOCOL_VERSION = ProtocolVersion.NEWEST_SUPPORTED;

	public CassandraLoggingContext(CassandraSetting setting) {
		super(setting);
	}

	@Override
	public ResultSet execute(Statement statement) {
		logStatement(statement);
		return executeStatement(statement);
	}

	@Override
	public ResultSetFuture executeAsync(Statement statement) {
		logStatement(statement);
		return executeStatementAsync(statement);
	}

	@Override
	public ResultSet execute(Statement statement, ConsistencyLevel level) {
		logStatement(statement);
		statement = statement.setConsistencyLevel(level.getDriverLevel());
		return executeStatement(statement);
	}

	@Override
	public ResultSetFuture executeAsync(Statement statement,
			ConsistencyLevel level) {
		logStatement(statement);
		statement = statement.setConsistencyLevel(level.getDriverLevel());
		return executeStatementAsync(statement);
	}

	@Override
	public List<ResultSetFuture> executeMultiAsync(List<Statement> statements,
			ConsistencyLevel level) {
		for (Statement statement : statements) {
			logStatement(statement);
		}
		return executeStatementsAsync(statements, level);
	}

	/**
	 * Recurses into batch children, so a nested batch prints nested BEGIN and END lines.
	 */
	private void logStatement(Statement statement) {
		if (statement instanceof BoundStatement) {
			logBoundStatement((BoundStatement) statement);
		} else if (statement instanceof BatchStatement) {

			LOGGER.info("BEGIN BATCH");
			for (Statement childStatement : ((BatchStatement) statement)
					.getStatements()) {
				logStatement(childStatement);
			}
			LOGGER.info("END BATCH");
		} else {
			LOGGER.info("{}", statement.toString());
		}
	}

	/**
	 * Any failure while rendering the values is logged as a warning with the query text and
	 * swallowed, so a logging problem does not stop the statement from running.
	 */
	private void logBoundStatement(BoundStatement bs) {
		try {
			String cql = getBoundStatementCql(bs);
			LOGGER.info("{}", cql);
		} catch (Exception e) {
			LOGGER.warn("Exception happened while logging statement % {}", bs
					.preparedStatement().getQueryString(), e);
		}
	}

	/**
	 * Walks the prepared variables in order and reads each position's raw bytes, printing null for
	 * a position with no bytes. Example: 'UPDATE t SET v = ? WHERE k = ?' with v bound to null and
	 * k = 7 gives 'null, 7, ' in the loop, which becomes 'UPDATE t SET v = ? WHERE k = ? % [null,
	 * 7]' once the trailing separator is stripped.
	 */
	private String getBoundStatementCql(BoundStatement bs) throws Exception {
		int size = bs.preparedStatement().getVariables().size();
		ByteBuffer rawValue;
		DataType type;
		Object obj;
		int i = 0;
		StringBuilder sb = new StringBuilder();
		sb.append(bs.preparedStatement().getQueryString());
		sb.append(" % [");
		for (ColumnDefinitions.Definition def : bs.preparedStatement().getVariables()) {
			rawValue = bs.getBytesUnsafe(i);
			if (rawValue == null) {
				sb.append("null, ");
			} else {

				type = def.getType();
				obj = type.deserialize(rawValue, CQL_NATIVE_PROTOCOL_VERSION);
				sb.append(obj.toString());
				sb.append(", ");
			}
			i++;
		}
		// strip the trailing ", " only when at least one value was appended
		if (i > 0) {
			sb.delete(sb.length() - 2, sb.length());
		}
		sb.append("]");
		return sb.toString();
	}
}
