package librarymanager;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A small pool of connections opened from database.properties (url, user, password). A borrower
 * may borrow again before returning, and then gets another connection.
 */
public class DBConnection {

    /**
     * Only returned connections are held here; a borrowed connection is never tracked, so
     * closeConnections closes only those handed back.
     */
    static final List<Connection> idle = new ArrayList<Connection>();

    public static synchronized Connection borrowConnection() throws SQLException {
        if (!idle.isEmpty()) {
            // Last in, first out: the most recently returned connection is handed out first.
            return idle.remove(idle.size() - 1);
        }
        Properties p = new Properties();
        // The properties are read again for every new connection.
        try (InputStream in = DBConnection.class.getClassLoader().getResourceAsStream("database.properties")) {
            p.load(in);
        } catch (IOException ex) {
            throw new SQLException("Cannot read database.properties", ex);
        }
        return DriverManager.getConnection(p.getProperty("url"), p.getProperty("user"), p.getProperty("password"));
    }

    public static synchronized void returnConnection(Connection conn) {
        // A connection returned twice appears twice in idle.
        idle.add(conn);
    }

    public static synchronized void closeConnections() {
        for (Connection conn : idle) {
            try {
                conn.close();
            } catch (SQLException ex) {
                // A failed close is logged and the loop goes on; the list is cleared either way.
                Logger.getLogger(DBConnection.class.getName()).log(Level.INFO, null, ex);
            }
        }
        idle.clear();
    }
}
