// Stand-in for the host's database helper: runs SQL on the H2 database named by the system
// property portal.db.url, creating the schema when it is missing (see stubs/ in README).
package com.dornemex.eas.util.app;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class DbUtil {

    public static IRowSet executeQuery(Context ctx, String sql) throws BOSException {
        String url = System.getProperty("portal.db.url", "jdbc:h2:" + System.getProperty("EAS_HOME") + "/server/portal;AUTO_SERVER=TRUE");
        try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
            stmt.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            rows.populate(stmt.executeQuery(sql));
            return rows::next;
        } catch (SQLException e) {
            throw new BOSException(e);
        }
    }
}
