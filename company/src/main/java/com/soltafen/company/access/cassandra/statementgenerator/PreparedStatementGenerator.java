/*
 * Declares a single operation that turns CQL statement text into a driver PreparedStatement.
 */
package com.soltafen.company.access.cassandra.statementgenerator;

import com.datastax.driver.core.PreparedStatement;

/**
 * Generates PreparedStatements from statement strings.
 */
public interface PreparedStatementGenerator {
    
    PreparedStatement prepare(String statement);
    
}
