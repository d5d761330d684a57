/*
 * Checks LogHelper's text logs under LibIOUtil.getLogPath. Each file starts with a line "1" and a
 * single device header of #-separated fields, and every log call appends its record after that
 * header. sendUseInfo uploads use_log.txt to /log/upload and deletes the file only when the answer
 * is "yes".
 */
package com.zalrorix.android.service.impl.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.zalrorix.android.LocalServer;
import com.zalrorix.android.util.FileUtil;
import com.zalrorix.android.util.LibIOUtil;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * Reads a whole log file as one string through FileUtil.
     */
    private String read(String name) {
        return FileUtil.getFileDirStr(LibIOUtil.getLogPath(context) + name);
    }

    @Test
    public void recordsFollowOneDeviceHeader() {
        LogHelper.e(context, "3846", "1", "http://localhost/a", "java.lang.RuntimeException: boom");
        LogHelper.e(context, "3846", "1", "http://localhost/b", "trace");
        String crash = read("crash_log.txt");
        String[] lines = crash.split("\r\n");
        assertEquals("1", lines[0]);
        // Header fields are split on #: index 1 is the Android release, index 3 is the model, and
        // indices 4 to 7 are the app id, the enter id, "1" and "1.0".
        String[] header = lines[1].split("#");
        assertEquals(Build.VERSION.RELEASE, header[1]);
        assertEquals(Build.MODEL, header[3]);
        assertEquals("3846#1#1#1.0", header[4] + "#" + header[5] + "#" + header[6] + "#" + header[7]);
        assertEquals("##########", lines[2]);
        assertEquals("http://localhost/a", lines[3]);
        assertEquals("http://localhost/a", lines[5]);
        assertEquals("java.lang.RuntimeException: boom", lines[7]);
        assertEquals("http://localhost/b", lines[11]);
        assertEquals(18, lines.length);

        LogHelper.d(context, "3846", "1", "http://localhost/c", "data");
        LogHelper.u(context, "3846", "1", 2, "home");
        // The debug and use logs begin with the same "1" line and header. Each of their records is
        // one #-joined line ending in CRLF.
        assertTrue(read("debug_log.txt").startsWith("1\r\n#"));
        assertTrue(read("debug_log.txt").endsWith("#http://localhost/c#data\r\n"));
        assertTrue(read("use_log.txt").endsWith("#2#home\r\n"));
    }

    @Test
    public void aLogIsDeletedOnlyOnceTheServerSaysYes() throws Exception {
        String path = LibIOUtil.getLogPath(context) + "use_log.txt";
        LogHelper.sendErrorInfo(context);
        LogHelper.u(context, "3846", "1", 2, "home");
        server.answer("/log/upload", "no");
        LogHelper.sendUseInfo(context);
        // A "no" answer must leave the file. The sleep gives a late delete time to happen before
        // the existence check.
        assertTrue(LocalServer.waitUntil(() -> server.requests.size() == 1));
        Thread.sleep(300);
        assertTrue(new File(path).exists());
        String request = server.requests.get(0);
        // The recorded request is the upload's query string followed by the multipart body. The
        // query carries logType=3, a uuid, from=android and the two ids, and the body contains the
        // use record.
        assertTrue(request, request.startsWith("/log/upload?logType=3&uuid="));
        assertTrue(request, request.contains("&from=android&appId=3846&enterId=1 --*****"));
        assertTrue(request, request.contains("#2#home\r\n"));

        server.answer("/log/upload", "yes");
        LogHelper.sendUseInfo(context);
        assertTrue(LocalServer.waitUntil(() -> !new File(path).exists()));
        assertEquals(2, server.requests.size());
    }
}
