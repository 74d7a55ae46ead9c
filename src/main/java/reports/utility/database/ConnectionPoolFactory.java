/*
 * Builds the program's single connection pool on the first getInstance call, from the db.url,
 * db.user and db.password settings; every later call returns the same factory and therefore the
 * same pool.
 */
package reports.utility.database;

import reports.utility.StaticValues;

/**
 * Holds the one connection pool of the program, made from the settings.
 */
public class ConnectionPoolFactory {

    private static ConnectionPoolFactory instance = null;
    private final ConnectionPool connectionPool;

    private ConnectionPoolFactory() {
        connectionPool = new ConnectionPool(StaticValues.getSetting("db.url"), StaticValues.getSetting("db.user"), StaticValues.getSetting("db.password"));
    }

    public static synchronized ConnectionPoolFactory getInstance() {
        if (instance == null) {
            instance = new ConnectionPoolFactory();
        }
        return instance;
    }

    public ConnectionPool getConnectionPool() {
        return connectionPool;
    }
}
