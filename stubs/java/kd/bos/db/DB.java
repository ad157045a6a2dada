/* Stand-in for the host platform's class of this name. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/** Owns the one connection to the H2 database (system property db.url). */
public class DB {
    private static Connection connection;

    public static synchronized Connection getConnection() {
        try {
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:nocode;DB_CLOSE_DELAY=-1"));
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            ps.setObject(i + 1, value instanceof Date && !(value instanceof Timestamp) ? new Timestamp(((Date) value).getTime()) : value);
        }
    }

    /**
     * The route argument is ignored in this stub, so every statement runs on the single H2
     * connection, whereas the platform's DB runs it on the database that the route names.
     */
    public static synchronized boolean execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
            bind(ps, params == null ? new Object[0] : params);
            return ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
