/*
 * Drives DataXmlAsyncTask and DataJsonAsyncTask end to end. Each task takes its URL and parameters
 * from a helper, posts to the LocalServer rule and parses the reply. It can store the result in
 * DataDBUtil under the tag and a URL-plus-parameter key, and it passes tag, result and a server
 * flag to the DataServiceHelper listener. The DataMode argument sets whether the server or the
 * saved copy is tried first; every test that later reads a saved copy passes a trailing true.
 * Repeated server failures are counted in BaseUrlControlUtil, and the address file is then
 * reloaded.
 */
package com.zalrorix.android.service.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zalrorix.android.LocalServer;
import com.zalrorix.android.api.util.BaseUrlControlUtil;
import com.zalrorix.android.api.util.ErrorCodeUtil;
import com.zalrorix.android.db.DataDBUtil;
import com.zalrorix.android.service.impl.helper.BaseJsonHelper;
import com.zalrorix.android.service.impl.helper.BaseXmlHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataAsyncTaskTest {

    /**
     * The main URL is followed directly by createReqParam's "page=1", with no separator. This is
     * the key the tests expect DataDBUtil to hold the saved answer under.
     */
    private static final String KEY = "http://localhost:8080/portal/data" + "page=1";
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final LocalServer server = new LocalServer();
    /**
     * The listener may set this on the task's delivery thread, and load polls it.
     */
    private Object[] received;

    /**
     * createReqParam feeds the default request and createReqParams feeds the HTTP_CLIENT one, so
     * the recorded body tells the two apart: page=1 versus page=2. parser returns null for any
     * text that does not start with <data>, and the tasks turn that into NO_DATA.
     */
    private final BaseXmlHelper xmlHelper = new BaseXmlHelper(context) {
        public String createReqUrl() { return BaseUrlControlUtil.getInstance(getContext()).getMainUrl(); }
        public String createReqParam() { return "page=1"; }
        public HashMap<String, String> createReqParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("page", "2");
            return params;
        }
        public Object parser(String result) { return result.startsWith("<data>") ? result : null; }
    };

    /**
     * Only the map form is given. parseJson returns null on text that is not JSON, for example the
     * empty answer used in the last test.
     */
    private final BaseJsonHelper jsonHelper = new BaseJsonHelper(context) {
        public String createReqUrl() { return "http://localhost:8080/portal/json"; }
        public HashMap<String, String> createReqParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id", "7");
            return params;
        }
        public Object parseJson(String result) {
            try {
                return new JSONObject(result).getString("name");
            } catch (JSONException e) {
                return null;
            }
        }
    };

    /**
     * The array stores tag, result and server flag. The flag is true when the result came from the
     * server and false when it came from the saved copy.
     */
    private final DataServiceHelper listener = new DataServiceHelper() {
        public void handle(String TAG, Object result, boolean serverMode) {
            received = new Object[] { TAG, result, serverMode };
        }
    };

    /**
     * received is cleared before execute so that the wait cannot succeed on the previous call's
     * result. A new task is built for each call because an AsyncTask instance can only run once.
     */
    private Object[] load(BaseDataAsyncTask task) throws Exception {
        received = null;
        task.execute();
        assertTrue(LocalServer.waitUntil(() -> received != null));
        return received;
    }

    @Test
    public void theServerAnswerReachesTheListenerAndIsSaved() throws Exception {
        server.answer("/portal/data", "<data>1</data>");
        Object[] result = load(new DataXmlAsyncTask("news", listener, xmlHelper, true));
        assertEquals("news", result[0]);
        assertEquals("<data>1</data>", result[1]);
        assertEquals(true, result[2]);
        // The default request posts createReqParam's string, recorded after the path.
        assertEquals("/portal/data page=1", server.requests.get(0));
        assertEquals("<data>1</data>", DataDBUtil.getInstance(context).getList("news", KEY));
    }

    @Test
    public void httpClientPostsTheMap() throws Exception {
        server.answer("/portal/data", "<data>2</data>");
        // HTTP_CLIENT posts the map, so the body shows page=2.
        assertEquals("<data>2</data>", load(new DataXmlAsyncTask("news", listener, xmlHelper, NetReqType.HTTP_CLIENT))[1]);
        assertEquals("/portal/data page=2", server.requests.get(0));
    }

    @Test
    public void aFailedServerGivesTheErrorOrTheSavedCopy() throws Exception {
        // Nothing answers /portal/data yet, so the request fails and the default mode hands the
        // listener the code string "100002".
        assertEquals("100002", load(new DataXmlAsyncTask("news", listener, xmlHelper))[1]);

        DataDBUtil.getInstance(context).saveList("news", KEY, "<data>saved</data>");
        // SERVER_LOCAL falls back to the saved copy when the server fails, with the flag false.
        Object[] result = load(new DataXmlAsyncTask("news", listener, xmlHelper, DataMode.SERVER_LOCAL));
        assertEquals("<data>saved</data>", result[1]);
        assertEquals(false, result[2]);

        server.answer("/portal/data", "not xml");
        // A reply the parser rejects gives NO_DATA instead of the raw text.
        assertEquals(ErrorCodeUtil.NO_DATA, load(new DataXmlAsyncTask("news", listener, xmlHelper))[1]);
    }

    @Test
    public void localReadsOnlyTheSavedCopyAndLocalServerAsksTheServerWhenThereIsNone() throws Exception {
        server.answer("/portal/data", "<data>3</data>");
        // LOCAL with nothing saved gives NO_DATA and never contacts the server.
        assertEquals(ErrorCodeUtil.NO_DATA, load(new DataXmlAsyncTask("news", listener, xmlHelper, DataMode.LOCAL))[1]);
        assertTrue(server.requests.isEmpty());

        // LOCAL_SERVER finds no saved copy, so it asks the server, flags the result true and saves
        // it. The following LOCAL read then returns that copy flagged false, and only one request
        // has been made.
        Object[] result = load(new DataXmlAsyncTask("news", listener, xmlHelper, DataMode.LOCAL_SERVER, true));
        assertEquals("<data>3</data>", result[1]);
        assertEquals(true, result[2]);

        result = load(new DataXmlAsyncTask("news", listener, xmlHelper, DataMode.LOCAL));
        assertEquals("<data>3</data>", result[1]);
        assertEquals(false, result[2]);
        assertEquals(1, server.requests.size());
    }

    @Test
    public void theThirdFailureLoadsTheAddressFileAndSavesItsAddresses() throws Exception {
        server.answer("/static/url.xml", "<urls><app_url>http://localhost:8080/backup/</app_url>"
                + "<member_url>http://localhost:8080/member2/</member_url><message_url>http://localhost:8080/message2</message_url></urls>");
        BaseUrlControlUtil urlControl = BaseUrlControlUtil.getInstance(context);
        load(new DataXmlAsyncTask("news", listener, xmlHelper));
        load(new DataXmlAsyncTask("news", listener, xmlHelper));
        // Each failed request raises the error count by one, and there is no reload yet.
        assertEquals(2, urlControl.getNetErrorCount());
        assertEquals(2, server.requests.size());

        load(new DataXmlAsyncTask("news", listener, xmlHelper));
        assertEquals("/static/url.xml ", server.requests.get(3));
        assertEquals("http://localhost:8080/backup/portal/data", urlControl.getMainUrl());
        assertEquals("http://localhost:8080/member2/member/login", urlControl.getMemberUrl());
        assertEquals("http://localhost:8080/message2", urlControl.getMessageUrl());
        assertEquals(0, urlControl.getNetErrorCount());
        assertFalse(urlControl.isLoadingUrl());
    }

    @Test
    public void anOfflinePhoneIsNotCountedAsAFailedServer() throws Exception {
        // With no active network, the task reports local_connection_fail without sending anything,
        // and this does not count as a server failure. So three tries never trigger a reload, and
        // no main_url is written to Url_Preferences.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int i = 0; i < 3; i++) {
            assertEquals("local_connection_fail", load(new DataXmlAsyncTask("news", listener, xmlHelper))[1]);
        }
        assertEquals(0, BaseUrlControlUtil.getInstance(context).getNetErrorCount());
        assertTrue(server.requests.isEmpty());
        assertNull(context.getSharedPreferences("Url_Preferences", Context.MODE_PRIVATE).getString("main_url", null));
    }

    @Test
    public void theJsonAnswerIsParsedSavedAndThenReadLocally() throws Exception {
        server.answer("/portal/json", "{\"name\":\"first\"}");
        // The first answer is parsed to "first" and saved. The LOCAL_SERVER read after it returns
        // that saved value, not the new "second", and sends no request.
        Object[] result = load(new DataJsonAsyncTask("user", listener, jsonHelper, DataMode.SERVER, true));
        assertEquals("first", result[1]);
        assertEquals(true, result[2]);
        assertEquals("/portal/json id=7", server.requests.get(0));

        server.answer("/portal/json", "{\"name\":\"second\"}");
        result = load(new DataJsonAsyncTask("user", listener, jsonHelper, DataMode.LOCAL_SERVER));
        assertEquals("first", result[1]);
        assertEquals(false, result[2]);
        assertEquals(1, server.requests.size());
    }

    @Test
    public void aFailedJsonRequestGivesTheErrorOrTheSavedCopy() throws Exception {
        assertEquals("100002", load(new DataJsonAsyncTask("user", listener, jsonHelper))[1]);
        // With the server failing and nothing saved, the default mode gives "100002", while
        // LOCAL_SERVER and LOCAL both give NO_DATA.
        assertEquals(ErrorCodeUtil.NO_DATA, load(new DataJsonAsyncTask("user", listener, jsonHelper, DataMode.LOCAL_SERVER))[1]);
        assertEquals(ErrorCodeUtil.NO_DATA, load(new DataJsonAsyncTask("user", listener, jsonHelper, DataMode.LOCAL))[1]);

        server.answer("/portal/json", "{\"name\":\"saved\"}");
        load(new DataJsonAsyncTask("user", listener, jsonHelper, DataMode.SERVER, true));
        server.answer("/portal/json", "");
        // The empty answer fails parseJson, so SERVER_LOCAL returns the copy saved just before,
        // flagged false.
        Object[] result = load(new DataJsonAsyncTask("user", listener, jsonHelper, DataMode.SERVER_LOCAL));
        assertEquals("saved", result[1]);
        assertEquals(false, result[2]);
    }
}
