// Stand-in for the host's row set: a query result that still reads after its connection is closed
// (see stubs/ in README).
package com.dornemex.jdbc.rowset;

import java.sql.SQLException;

public interface IRowSet {

    boolean next() throws SQLException;
}
