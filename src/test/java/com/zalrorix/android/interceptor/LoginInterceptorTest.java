/*
 * Exercises the static login helpers of LoginInterceptor under Robolectric. Saving a user turns
 * isLogin, loginJudge and getLoginUser from empty to filled, and delUser turns them back, with
 * each change sending an application broadcast that the test reads from the shadow application.
 * autoLogin is checked against the LocalServer rule, which records each request as "path body" and
 * replies with a set answer, so the test sees both what was posted and whether a broadcast
 * followed. The last tests cover the phone, name and email checks and the SMS intent.
 */
package com.zalrorix.android.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zalrorix.android.LocalServer;
import com.zalrorix.android.model.UserModel;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginInterceptorTest {

    /**
     * A JUnit rule field is created again for each test method, so answers and recorded requests
     * never carry over between tests.
     */
    @Rule
    public final LocalServer server = new LocalServer();
    private Activity activity;
    private Application app;
    private List<Intent> broadcasts;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
        // The test keeps this list and reads it again after later calls, so it must reflect every
        // broadcast sent during the test.
        broadcasts = shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void theUserIsSavedReadCheckedAndDeletedWithBroadcasts() {
        assertFalse(LoginInterceptor.isLogin(app));
        assertFalse(LoginInterceptor.loginJudge(activity));
        assertNull(LoginInterceptor.getLoginUser(app));

        LoginInterceptor.saveUser(app, "13812345678", "secret", "u1", true);
        assertTrue(LoginInterceptor.isLogin(app));
        assertTrue(LoginInterceptor.loginJudge(activity));
        assertEquals("13812345678", LoginInterceptor.getUser(app));
        UserModel user = LoginInterceptor.getLoginUser(app);
        assertEquals("u1", user.getUserId());
        assertEquals("secret", user.getPassword());
        assertEquals("com.zalrorix.portals_package3846Login.Filter", broadcasts.get(0).getAction());
        // The broadcast from a save carries LOGIN_TYPE 0, while the one from delUser at index 1
        // has no such extra, so the two can be told apart by it.
        assertEquals(0, broadcasts.get(0).getIntExtra(LoginInterceptor.LOGIN_TYPE, -1));

        LoginInterceptor.delUser(app);
        assertFalse(LoginInterceptor.isLogin(app));
        assertFalse(LoginInterceptor.loginJudge(activity));
        assertNull(LoginInterceptor.getLoginUser(app));
        // Exactly two broadcasts: one from saveUser and one from delUser.
        assertEquals(2, broadcasts.size());
        assertFalse(broadcasts.get(1).hasExtra(LoginInterceptor.LOGIN_TYPE));
    }

    @Test
    public void autoLoginBroadcastsOnlyAfterAGoodAnswer() throws Exception {
        LoginInterceptor.saveUser(app, "13812345678", "secret", "u1", true);
        server.answer("/member/login", "u1");
        LoginInterceptor.autoLogin(app);
        // autoLogin answers on another thread, so the test polls. Index 0 is the saveUser
        // broadcast, so a size of 2 means the autoLogin broadcast arrived, and it carries IS_AUTO.
        assertTrue(LocalServer.waitUntil(() -> broadcasts.size() == 2));
        assertTrue(broadcasts.get(1).getBooleanExtra(LoginInterceptor.IS_AUTO, false));
        // The saved password and phone are posted as form pairs, with password first.
        assertEquals("/member/login password=secret&tel=13812345678", server.requests.get(0));

        server.answer("/member/login", "");
        LoginInterceptor.autoLogin(app);
        // An empty answer counts as a failed login. The test waits for the second request, then
        // sleeps 300 ms so a late broadcast would have time to show up before it asserts that none
        // did.
        assertTrue(LocalServer.waitUntil(() -> server.requests.size() == 2));
        Thread.sleep(300);
        assertEquals(2, broadcasts.size());
    }

    @Test
    public void inputChecks() {
        assertTrue(LoginInterceptor.isMobileNO("13812345678"));
        // "12812345678" is rejected although it has eleven digits, and "1381234567" is rejected
        // for having only ten.
        assertFalse(LoginInterceptor.isMobileNO("12812345678"));
        assertFalse(LoginInterceptor.isMobileNO("1381234567"));
        // Letters, a digit, an underscore and a Chinese character pass, but a space fails.
        assertTrue(LoginInterceptor.validatorString1("user_1张"));
        assertFalse(LoginInterceptor.validatorString1("user 1"));
        assertTrue(LoginInterceptor.isEmail("a.b@mail.example.com"));
        // An address whose domain part has no dot is rejected.
        assertFalse(LoginInterceptor.isEmail("a.b@example"));
    }

    @Test
    public void sendSmsOpensTheMessagingApp() {
        // SendSMS sends nothing itself. It starts an ACTION_SENDTO activity with an smsto: URI and
        // the text in sms_body, which the shadow activity records.
        LoginInterceptor.SendSMS(activity, "10086", "hello");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:10086", intent.getDataString());
        assertEquals("hello", intent.getStringExtra("sms_body"));
    }
}
