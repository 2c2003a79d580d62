/*
 * Tests uploading and listing update packages. It points the static ProgramConstant.RCS_UPDATE_DIR
 * at a JUnit temp folder and uploads one rcs-* package and one other zip through
 * /system/uploadFile. It then checks that /system/listUpdates names only the accepted package. The
 * static is process-wide, so the finally block restores it.
 */
package com.raltafen.rcs.web.plugin.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.web.RcsTestBase;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An uploaded rcs-*.zip package is stored in the update folder and listed.
 */
class SystemUpdateTest extends RcsTestBase {

    @Test
    void uploadedPackageIsListed(@TempDir Path updateDir) throws Exception {
        String before = ProgramConstant.RCS_UPDATE_DIR;
        ProgramConstant.RCS_UPDATE_DIR = updateDir.toString();
        try {
            HttpClient admin = admin();
            JSONObject uploaded = upload(admin, "rcs-1.2.3-abc.zip");
            assertEquals(true, uploaded.getBoolean("state"));
            assertEquals("rcs-1.2.3-abc.zip", uploaded.getJSONObject("data").getString("fileName"), "the name /system/upgrade takes");
            // The list checked below also shows that the refused file was not stored.
            assertFalse(upload(admin, "other-1.2.3.zip").getBoolean("state"), "only rcs-* packages");
            // List entries use the key filename, while the upload response uses fileName.
            List<String> listed = get(admin, "/system/listUpdates").getJSONArray("data").stream()
                    .map(vo -> ((JSONObject) vo).getString("filename")).collect(Collectors.toList());
            assertEquals(List.of("rcs-1.2.3-abc.zip"), listed);
        } finally {
            ProgramConstant.RCS_UPDATE_DIR = before;
        }
    }

    private static JSONObject upload(HttpClient client, String filename) throws Exception {
        String boundary = "rcs-test-boundary";
        // The multipart body is written by hand: one part named file with the given filename and
        // type application/zip, then the closing boundary with its trailing "--". The boundary in
        // the Content-Type header must match, or the parts cannot be split.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
                + "\"\r\nContent-Type: application/zip\r\n\r\nPK\r\n--" + boundary + "--\r\n";
        HttpResponse<String> response = client.send(HttpRequest.newBuilder(uri("/system/uploadFile"))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        // The body is parsed whatever the HTTP status, so a refusal is read from its state field.
        return JSON.parseObject(response.body());
    }
}
