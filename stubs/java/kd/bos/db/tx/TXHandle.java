/* Stand-in for the host platform's class of this name. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {
    public void markRollback() {
        TX.rollback = true;
    }

    /** Commits at the outermost handle, or rolls back after markRollback. */
    @Override
    public void close() {
        synchronized (TX.class) {
            if (--TX.depth > 0) {
                return;
            }
            Connection connection = DB.getConnection();
            try {
                if (TX.rollback) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
