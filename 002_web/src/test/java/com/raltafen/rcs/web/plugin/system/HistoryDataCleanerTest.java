/*
 * Tests that the cleaner deletes expired rows. Over a direct JDBC connection it inserts, into each
 * of two tables, one row just past the table's retention and one just inside it. It calls
 * HistoryDataCleaner.scheduled() directly, then reads back the ages in days of the rows left.
 */
package com.raltafen.rcs.web.plugin.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.raltafen.rcs.web.RcsTestBase;
import com.raltafen.rcs.web.plugin.system.server.HistoryDataCleaner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The daily run of HistoryDataCleaner deletes the rows of each @AutoClear table older than its days.
 */
class HistoryDataCleanerTest extends RcsTestBase {

    @Test
    void oldRowsAreDeletedAndNewOnesKept() throws Exception {
        // Every row carries this random name, so only this run's rows are checked.
        String name = "clean-" + UUID.randomUUID();
        try (Connection db = DriverManager.getConnection(DB_URL + DB_NAME + "?useSSL=false", "rcs", "rcs")) {
            // operation_log keeps 180 days (web module), task_chain 360 days (core module)
            db.createStatement().execute("INSERT INTO operation_log (operation_name, operation_time) VALUES ('"
                    + name + "', NOW() - INTERVAL 181 DAY), ('" + name + "', NOW() - INTERVAL 179 DAY)");
            // The 181-day row is kept here while the same age is deleted from operation_log, which
            // shows each table uses its own limit.
            db.createStatement().execute("INSERT INTO task_chain (name, create_time) VALUES ('"
                    + name + "', NOW() - INTERVAL 361 DAY), ('" + name + "', NOW() - INTERVAL 181 DAY)");

            context.getBean(HistoryDataCleaner.class).scheduled();

            assertEquals(List.of(179), ages(db, "operation_time) FROM operation_log WHERE operation_name = ?", name));
            assertEquals(List.of(181), ages(db, "create_time) FROM task_chain WHERE name = ?", name));
        }
    }

    /** Days since the time column of the rows left. */
    private static List<Integer> ages(Connection db, String rest, String name) throws Exception {
        // The caller's text closes the DATEDIFF call, for example SELECT DATEDIFF(NOW(),
        // operation_time) FROM operation_log WHERE operation_name = ?, and the single placeholder
        // takes the name.
        PreparedStatement query = db.prepareStatement("SELECT DATEDIFF(NOW(), " + rest);
        query.setString(1, name);
        ResultSet rows = query.executeQuery();
        List<Integer> ages = new ArrayList<>();
        while (rows.next()) {
            ages.add(rows.getInt(1));
        }
        return ages;
    }
}
