/* Stand-in for the host platform's class of this name. */
package kd.bos.db.tx;

import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {
    static int depth;
    static boolean rollback;

    /** Joins the running transaction, or begins one. */
    public static synchronized TXHandle required() {
        try {
            if (depth++ == 0) {
                rollback = false;
                DB.getConnection().setAutoCommit(false);
            }
            return new TXHandle();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
