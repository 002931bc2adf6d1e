package net.rentavik.minesql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A MySQL or MariaDB database reached through one JDBC connection.
 */
public class MineSQL extends Database {
	private Connection connection;
	
	/**
	 * Opens the connection to jdbc:mysql://host:port/database
	 */
	public MineSQL(String host, String port, String database, String user, String pass) throws SQLException {
		super(Logger.getLogger("MineSQL"));
		// DriverManager chooses the driver registered for the jdbc:mysql prefix. If it throws, no
		// MineSQL object exists to be closed.
		connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, user, pass);
	}
	
	/**
	 * Each query gets its own statement, so a result set stays open while others are read.
	 */
	@Override
	public ResultSet querySQL(String statement) throws SQLException {
		return connection.createStatement().executeQuery(statement);
	}
	
	@Override
	public void updateSQL(String statement) throws SQLException {
		// The statement is closed as soon as the update ends. querySQL leaves its statement open
		// because closing it would also close the result set it returns.
		try (Statement s = connection.createStatement()) {
			s.executeUpdate(statement);
		}
	}
	
	@Override
	public Connection getConnection() {
		return connection;
	}
	
	@Override
	public void closeConnection() {
		try {
			connection.close();
		} catch (SQLException e) {
			// A failed close is only logged, so callers can call this during shutdown without
			// handling an exception.
			logger.log(Level.WARNING, "Could not close the database connection", e);
		}
	}
}
