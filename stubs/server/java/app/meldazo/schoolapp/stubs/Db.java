// Stand-in for the school's PHP web service, used by the tests and the start command:
// the stub server's embedded H2 database (schema.sql + seed.sql from the class path).
package app.meldazo.schoolapp.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/** Small JDBC helper: every value goes in as a PreparedStatement parameter. */
final class Db {

    private final String url;

    Db(String url) {
        this.url = url;
    }

    /**
     * Opens a connection straight through H2's driver (not DriverManager, which checks the
     * caller's class loader and may not see a driver loaded inside a Robolectric sandbox).
     */
    Connection open() throws SQLException {
        Connection c = new org.h2.Driver().connect(url, new Properties());
        if (c == null) {
            throw new SQLException("H2 does not accept " + url);
        }
        return c;
    }

    /** Drops everything and runs the given class-path scripts in order. */
    void recreate(String... scripts) {
        try (Connection c = open()) {
            try (Statement s = c.createStatement()) {
                s.execute("DROP ALL OBJECTS");
            }
            for (String script : scripts) {
                try (InputStream in = Db.class.getResourceAsStream("/" + script)) {
                    if (in == null) {
                        throw new IllegalStateException("missing class-path resource /" + script);
                    }
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        org.h2.tools.RunScript.execute(c, r);
                    }
                }
            }
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("cannot build the school database: " + e.getMessage(), e);
        }
    }

    /** Rows as maps keyed by lower-case column label, in select order. */
    List<Map<String, Object>> query(String sql, Object... params) {
        try (Connection c = open(); PreparedStatement ps = prepare(c, sql, params);
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= n; i++) {
                    row.put(md.getColumnLabel(i).toLowerCase(Locale.ROOT), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** The first row, or null. */
    Map<String, Object> one(String sql, Object... params) {
        List<Map<String, Object>> rows = query(sql, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** INSERT / UPDATE / DELETE; the number of rows changed. */
    int update(String sql, Object... params) {
        try (Connection c = open(); PreparedStatement ps = prepare(c, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... params)
            throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps;
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
    }
}
