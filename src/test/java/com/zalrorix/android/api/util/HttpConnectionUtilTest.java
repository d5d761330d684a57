/*
 * Exercises HttpConnectionUtil and DataRestfulApiRequester against LocalServer. It covers posted
 * bodies as sent, the error codes for an empty body, an empty answer, a closed port and no
 * network, a multipart upload, and downloads that break off or find the file present.
 */
package com.zalrorix.android.api.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.zalrorix.android.LocalServer;
import com.zalrorix.android.api.DataRestfulApiRequester;
import com.zalrorix.android.constant.ResultType;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionUtilTest {

    private static final String URL = "http://localhost:8080/portal/data";
    /**
     * Robolectric's application context, whose connectivity shadow the failure test switches off.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The rule starts the server on port 8080 before each test and clears BaseUrlControlUtil's
     * saved instance; it stops the server afterwards.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void postsTheBodyAndReturnsTheAnswer() {
        server.answer("/portal/data", "<data>ok</data>");
        assertEquals("<data>ok</data>", HttpConnectionUtil.doPostRequest(URL, "名=1", context));
        // The server records bodies as ISO-8859-1, so re-reading those bytes as UTF-8 shows that
        // the raw string was posted without URL encoding.
        assertEquals("/portal/data 名=1", new String(server.requests.get(0).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));

        // LinkedHashMap keeps tel before password in the encoded body.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("tel", "138 1");
        params.put("password", "a&b");
        assertEquals("<data>ok</data>", DataRestfulApiRequester.doPostRequest(URL, params, context));
        // URLEncoder turns the space into + and the & into %26, so the value's & can't split the
        // pair.
        assertEquals("/portal/data tel=138+1&password=a%26b", server.requests.get(1));
    }

    @Test
    public void failuresGiveTheirMarkers() {
        // An empty body yields 100003 without a request, an empty answer yields 100002, and the
        // closed port 8081 yields 100003, so only the second call reaches the server.
        assertEquals("100003", HttpConnectionUtil.doPostRequest(URL, "", context));
        assertEquals("100002", HttpConnectionUtil.doPostRequest(URL, "a=1", context));
        assertEquals("100003", HttpConnectionUtil.doPostRequest("http://localhost:8081/portal/data", "a=1", context));
        assertEquals(1, server.requests.size());

        // With no active network, both posting and uploading return local_connection_fail.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("local_connection_fail", HttpConnectionUtil.doPostRequest(URL, "a=1", context));
        assertEquals("local_connection_fail", HttpConnectionUtil.uploadFile(URL, "x", context, ResultType.NONE));
    }

    @Test
    public void uploadsAFileAsOneMultipartPart() throws Exception {
        server.answer("/member/upload", " yes\n");
        File file = new File(context.getFilesDir(), "report.txt");
        Files.write(file.toPath(), "line 1\r\nline 2".getBytes(StandardCharsets.UTF_8));

        String url = "http://localhost:8080/member/upload";
        assertEquals(" yes\n", DataRestfulApiRequester.uploadLog(url, file.getAbsolutePath(), context, ResultType.NONE));
        // JSON trims the answer, while NONE above returned it with its space and newline.
        assertEquals("yes", HttpConnectionUtil.uploadFile(url, file.getAbsolutePath(), context, ResultType.JSON));
        // The expected body is one part named pushmessage with the file name, boundary *****, the
        // file bytes and then the closing boundary.
        assertEquals("/member/upload --*****\r\nContent-Disposition: form-data; name=\"pushmessage\";filename=\"report.txt\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nline 1\r\nline 2\r\n--*****--\r\n", server.requests.get(0));

        // A file that doesn't exist gives upload_images_fail.
        assertEquals("upload_images_fail", HttpConnectionUtil.uploadFile(url, file.getAbsolutePath() + ".missing", context, ResultType.NONE));
    }

    @Test
    public void downloadsAFileOrItsBytes() throws Exception {
        // 1300 bytes counting 0 to 255 over and over, so any lost or shifted byte fails the
        // comparison.
        byte[] bytes = new byte[1300];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        server.answer("/static/file.bin", bytes);
        String url = "http://localhost:8080/static/file.bin";

        assertArrayEquals(bytes, HttpConnectionUtil.getFileInByte(url, context));

        // a download that breaks off leaves no file, so the next one writes it whole
        HttpServer broken = HttpServer.create(new InetSocketAddress("localhost", 8081), 0);
        // This server announces a chunked answer, sends 300 bytes and then fails, so the download
        // breaks off partway.
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(bytes, 0, 300);
            exchange.getResponseBody().flush();
            throw new IOException("broken off");
        });
        broken.start();
        File file = new File(context.getCacheDir(), "file.bin");
        HttpConnectionUtil.downloadFile("http://localhost:8081/static/file.bin", file, context);
        broken.stop(0);
        assertFalse(file.exists());
        HttpConnectionUtil.downloadFile(url, file, context);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));

        // a file that is there already is left as it is
        server.answer("/static/file.bin", "other");
        // After the answer changes to "other", the kept file still holds the first bytes.
        HttpConnectionUtil.downloadFile(url, file, context);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        // Only the 8080 server records requests: the byte read and the two downloads that reached
        // it.
        assertTrue(server.requests.size() == 3);
    }
}
