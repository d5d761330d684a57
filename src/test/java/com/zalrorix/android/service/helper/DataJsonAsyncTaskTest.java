package com.zalrorix.android.service.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalrorix.android.LocalServer;
import com.zalrorix.android.api.util.ErrorCodeUtil;
import com.zalrorix.android.service.impl.helper.BaseJsonHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataJsonAsyncTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private Object[] received;

    private final BaseJsonHelper helper = new BaseJsonHelper(context) {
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

    private final DataServiceHelper listener = new DataServiceHelper() {
        public void handle(String TAG, Object result, boolean serverMode) {
            received = new Object[] { TAG, result, serverMode };
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object[] load(DataJsonAsyncTask task) throws Exception {
        received = null;
        task.execute();
        assertTrue(LocalServer.waitUntil(() -> received != null));
        return received;
    }

    @Test
    public void theServerAnswerIsParsedSavedAndThenReadLocally() throws Exception {
        server.answer("/portal/json", "{\"name\":\"first\"}");
        Object[] result = load(new DataJsonAsyncTask("user", listener, helper, DataMode.SERVER, true));
        assertEquals("first", result[1]);
        assertEquals(true, result[2]);
        assertEquals("/portal/json id=7", server.requests.get(0));

        server.answer("/portal/json", "{\"name\":\"second\"}");
        result = load(new DataJsonAsyncTask("user", listener, helper, DataMode.LOCAL_SERVER));
        assertEquals("first", result[1]);
        assertEquals(false, result[2]);
        assertEquals(1, server.requests.size());
    }

    @Test
    public void aFailedServerGivesTheErrorOrTheSavedCopy() throws Exception {
        assertEquals("100002", load(new DataJsonAsyncTask("user", listener, helper))[1]);
        assertEquals(ErrorCodeUtil.NO_DATA, load(new DataJsonAsyncTask("user", listener, helper, DataMode.LOCAL_SERVER))[1]);
        assertEquals(ErrorCodeUtil.NO_DATA, load(new DataJsonAsyncTask("user", listener, helper, DataMode.LOCAL))[1]);

        server.answer("/portal/json", "{\"name\":\"saved\"}");
        load(new DataJsonAsyncTask("user", listener, helper, DataMode.SERVER, true));
        server.answer("/portal/json", "");
        Object[] result = load(new DataJsonAsyncTask("user", listener, helper, DataMode.SERVER_LOCAL));
        assertEquals("saved", result[1]);
        assertEquals(false, result[2]);
    }
}
