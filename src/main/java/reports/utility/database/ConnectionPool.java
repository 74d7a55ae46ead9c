package reports.utility.database;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * A pool of database connections. Closing a connection hands it back to the pool.
 */
public class ConnectionPool extends BasicDataSource {

    public ConnectionPool(String url, String user, String password) {
        setUrl(url);
        setUsername(user);
        setPassword(password);
    }

    /**
     * Gives a pooled connection, or null after printing the reason when none can be had.
     */
    @Override
    public Connection getConnection() {
        try {
            return super.getConnection();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
