/*
 * Feeds battery, warn and time rows into the database with JdbcTemplate and checks what the
 * analysis endpoints answer over them. The battery test covers the battery count, charge times per
 * day, paging, and the clear job, which is run directly. The operation-log test deletes an area
 * and expects exactly one new log row, with none added by a failed second delete. The last test
 * reads the warn pages and statistics, then downloads three exports. export checks each response's
 * headers and opens it as an xls, and firstRow reads cells from that sheet.
 */
package com.raltafen.rcs.web.plugin.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.web.RcsTestBase;
import com.raltafen.rcs.web.plugin.analysis.battery.job.TimedClearBatteryLogJob;

import java.io.ByteArrayInputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Battery log answers over rows given, the operation log aspect, the xls exports.
 */
class AnalysisTest extends RcsTestBase {

    /** An AMR id of this run only, never online. */
    private static long amrId() {
        // The offset keeps the id at or above 1,000,000 whenever nanoTime is positive, so it can't
        // match an AMR a robot reports.
        return System.nanoTime() % 1_000_000_000L + 1_000_000L;
    }

    private static JdbcTemplate jdbc() {
        return context.getBean(JdbcTemplate.class);
    }

    @Test
    void batteryRowsGiveCountPageChargeTimesAndOldRowsAreCleared() throws Exception {
        HttpClient client = admin();
        long amr = amrId();
        // Read before inserting, so the check compares against whatever rows other runs left
        // behind.
        int total = get(client, "/analysis/battery/getBatteryCount").getJSONObject("data").getIntValue("totalBattery");
        String sql = "INSERT INTO amr_battery_log (amr_id, area_id, battery_seq, current_battery, battery_temp, charge_times, statistics_time) VALUES (?,1,?,?,30,?,?)";
        // Two days back at 10:00, so both the next day and the row 40 days earlier stay in the
        // past.
        LocalDateTime day = LocalDateTime.now().minusDays(2).withHour(10);
        // Battery A gets two readings an hour apart on the same day; battery B gets one the next
        // day and one 40 days earlier.
        jdbc().update(sql, amr, "A" + amr, 80, 5, Timestamp.valueOf(day));
        jdbc().update(sql, amr, "A" + amr, 70, 7, Timestamp.valueOf(day.plusHours(1)));
        jdbc().update(sql, amr, "B" + amr, 60, 9, Timestamp.valueOf(day.plusDays(1)));
        jdbc().update(sql, amr, "B" + amr, 50, 3, Timestamp.valueOf(day.minusDays(40)));

        // Four rows raise the total by two, one per distinct battery of the new AMR.
        assertEquals(total + 2, get(client, "/analysis/battery/getBatteryCount").getJSONObject("data").getIntValue("totalBattery"));
        // The window runs from the day before to two days after, leaving out the row 40 days back.
        String filter = "{\"amrIds\":[" + amr + "],\"startTime\":\"" + day.minusDays(1).toLocalDate() + " 00:00:00\",\"endTime\":\"" + day.plusDays(2).toLocalDate() + " 00:00:00\"}";
        JSONArray days = post(client, "/analysis/battery/getBattery/chargeTimes", filter).getJSONArray("data");
        // One entry per day. The day with readings 5 and 7 answers 7, and the next day answers 9.
        assertEquals(List.of(7, 9), days.stream().map(d -> ((JSONObject) d).getJSONArray("amrChargeTimes").getJSONObject(0).getIntValue("chargeTimes")).collect(Collectors.toList()));
        // a robot that is not online shows no battery readings in the log page
        JSONArray page = post(client, "/analysis/battery/getAmrBatteryLogPage", "{\"currentPage\":1,\"pageSize\":10,\"amrIds\":[" + amr + "]}").getJSONObject("data").getJSONArray("list");
        // The log page isn't limited by date, so all four rows show.
        assertEquals(4, page.size());
        assertEquals("--", page.getJSONObject(0).getString("currentBattery"));
        JSONObject half = post(client, "/analysis/battery/getAmrBatteryLogPage", "{\"currentPage\":1,\"pageSize\":2,\"amrIds\":[" + amr + "]}").getJSONObject("data");
        // Four rows at two per page give two pages, and two rows on the first page.
        assertEquals(List.of(4, 2, 2), List.of(half.getIntValue("total"), half.getIntValue("pages"), half.getJSONArray("list").size()));

        context.getBean(TimedClearBatteryLogJob.class).timedClearBatteryLogJob();
        // Only the 40-day-old row is removed by the job, leaving three.
        assertEquals(3, jdbc().queryForObject("SELECT COUNT(*) FROM amr_battery_log WHERE amr_id = ?", Integer.class, amr));
    }

    @Test
    void areaDeleteStoresOneOperationLogRowAndAFailedDeleteNone() throws Exception {
        HttpClient client = admin();
        String name = "oplog-" + System.nanoTime();
        assertTrue(post(client, "/area/update", "{\"name\":\"" + name + "\"}").getBooleanValue("state"));
        Long id = jdbc().queryForObject("SELECT id FROM area WHERE name = ?", Long.class, name);
        // Counts only area-delete operations; the total before the delete is the baseline.
        String query = "{\"currentPage\":1,\"pageSize\":5,\"operationName\":\"区域删除\"}";
        long before = post(client, "/analysis/operation/list", query).getJSONObject("data").getLongValue("total");

        assertTrue(post(client, "/area/delete/" + id, "{}").getBooleanValue("state"));
        JSONObject list = post(client, "/analysis/operation/list", query).getJSONObject("data");
        assertEquals(before + 1, list.getLongValue("total"));
        JSONObject row = list.getJSONArray("data").getJSONObject(0);
        // The row is tied to admin's user type and stamped within the last minute.
        assertEquals(0, row.getIntValue("userType"));
        assertTrue(System.currentTimeMillis() - row.getDate("operationTime").getTime() < 60_000);

        assertFalse(post(client, "/area/delete/" + id, "{}").getBooleanValue("state"));
        // The second delete of the same id fails and adds no log row.
        assertEquals(before + 1, post(client, "/analysis/operation/list", query).getJSONObject("data").getLongValue("total"));
    }

    @Test
    void warnRowsAnswerAndEachExportIsAnXlsWithItsRows() throws Exception {
        HttpClient client = admin();
        long amr = amrId();
        jdbc().update("INSERT INTO amr_warn_log (amr_id, warn_list_id, point, warn_state, start_time) VALUES (?,1,'1.00,2.00',0,NOW())", amr);
        jdbc().update("INSERT INTO amr_warn_log (amr_id, warn_list_id, point, warn_state, start_time) VALUES (?,1,'1.00,2.00',0,NOW())", amr);
        // Charge 10, rest 0 and work 30 over the last two hours.
        jdbc().update("INSERT INTO amr_time_statics (amr_id, charge_time, rest_time, work_time, start_time, end_time) VALUES (?,10,0,30,NOW() - INTERVAL 2 HOUR,NOW())", amr);
        String byAmr = "{\"currentPage\":1,\"pageSize\":10,\"amrIds\":[" + amr + "]}";

        JSONObject warns = post(client, "/analysis/amr/warn/getWarnLogPage", byAmr.replace("\"pageSize\":10", "\"pageSize\":1")).getJSONObject("data");
        // Two warn rows at one per page give a total and page count of 2.
        assertEquals(List.of(2, 2), List.of(warns.getIntValue("total"), warns.getIntValue("pages")));
        JSONObject warn = warns.getJSONArray("list").getJSONObject(0);
        assertEquals(List.of("Amr执行任务异常", "未关闭"), Arrays.asList(warn.getString("warnName"), warn.getString("warnState")));
        JSONObject stat = post(client, "/analysis/amr/warn/getWarnStatistical", "{\"vehicleIdList\":[" + amr + "]}").getJSONArray("data").getJSONObject(0);
        assertEquals(2, stat.getIntValue("count"));
        // Both rows have the same warn type, so it covers the whole count, shown as 100.
        assertEquals("100", stat.getString("percentage"));

        assertEquals(List.of("1.00,2.00", "Amr执行任务异常", "未关闭"), firstRow(export(client, "/analysis/amr/warn/exportAmrWarnLog", byAmr), 3, 5, 6));
        // 75 matches work 30 out of the 10 + 0 + 30 total.
        assertEquals(List.of("30", "10", "75"), firstRow(export(client, "/analysis/amr/time/exportAmrTimeStatics", byAmr), 3, 4, 6));
        // The admin logins of this run supply at least one login row for the operation-log export.
        assertEquals(List.of("用户登录", "0"), firstRow(export(client, "/analysis/operation/exportOperationLog",
                "{\"currentPage\":1,\"pageSize\":10,\"operationName\":\"用户登录\"}"), 0, 1));
    }

    /**
     * Asserts status 200, the Excel content type and an .xls attachment name, then opens the body
     * as an xls workbook and returns its first sheet.
     */
    private static Sheet export(HttpClient client, String path, String body) throws Exception {
        HttpResponse<byte[]> response = client.send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, response.statusCode());
        assertEquals("application/vnd.ms-excel", response.headers().firstValue("Content-Type").orElse(null));
        String disposition = response.headers().firstValue("Content-Disposition").orElse("");
        assertTrue(disposition.startsWith("attachment;filename=") && disposition.endsWith(".xls"), disposition);
        return new HSSFWorkbook(new ByteArrayInputStream(response.body())).getSheetAt(0);
    }

    /** The given cells of the first data row, as shown. */
    private static List<String> firstRow(Sheet sheet, int... cells) {
        // Row 1, since the data starts below the header row.
        Row row = sheet.getRow(1);
        // DataFormatter gives each cell as shown, so numbers compare as strings like "30".
        DataFormatter format = new DataFormatter();
        return Arrays.stream(cells).mapToObj(c -> format.formatCellValue(row.getCell(c))).collect(Collectors.toList());
    }
}
