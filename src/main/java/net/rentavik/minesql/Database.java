package net.rentavik.minesql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * Base for a database backend. Subclasses supply the connection and run raw SQL statements.
 */
public abstract class Database {
	protected Logger logger;
	
	/**
	 * Creates a new database
	 * @param log
	 */
	protected Database(Logger log) {
		logger = log;
	}
	
	/**
	 * Returns rows for a query. updateSQL is for statements that return no rows.
	 */
	public abstract ResultSet querySQL(String statement) throws SQLException;
	
	public abstract void updateSQL(String statement) throws SQLException;
	
	public abstract Connection getConnection();
	
	/**
	 * Closes all connections to the database. This should be called when a database can be terminated from further use.
	 */
	public abstract void closeConnection();
}
