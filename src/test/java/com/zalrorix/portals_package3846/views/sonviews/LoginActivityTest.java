/*
 * Tests LoginActivity as reached through LoginInterceptor.goToLogin. openAndTap takes the intent
 * the host recorded, starts the activity with it, fills in phone and password, ticks remember and
 * clicks login. A good answer posts to /member/login, saves the user, broadcasts and finishes with
 * LOGIN_RESULT_CODE. An empty field or a bad phone stops with a toast before any request, and a
 * failed request shows login_fail and stays open.
 */
package com.zalrorix.portals_package3846.views.sonviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalrorix.android.LocalServer;
import com.zalrorix.android.interceptor.LoginInterceptor;
import com.zalrorix.android.model.UserModel;
import com.zalrorix.portals_package3846.R;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final LocalServer server = new LocalServer();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the started activity so the caller can check finishing, toasts and results on it.
     */
    private LoginActivity openAndTap(String tel, String password) {
        LoginInterceptor.goToLogin(host);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LoginInterceptor.LOGIN_REQUEST_CODE, started.requestCode);
        // The activity is built from the very intent goToLogin started, so its request code and
        // extras are the real ones.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(tel);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_remember)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void aGoodLoginSavesTheUserAndComesBackWithTheResultCode() throws Exception {
        server.answer("/member/login", "u42");
        LoginActivity login = openAndTap("13812345678", "secret");
        // The activity finishes only after the server answers on another thread, so the test polls
        // isFinishing.
        assertTrue(LocalServer.waitUntil(login::isFinishing));

        // The body has password before tel, the same order autoLogin uses.
        assertEquals("/member/login password=secret&tel=13812345678", server.requests.get(0));
        assertEquals(LoginInterceptor.LOGIN_RESULT_CODE, shadowOf(login).getResultCode());
        UserModel user = LoginInterceptor.getLoginUser(login);
        assertEquals("13812345678", user.getUserName());
        assertEquals("u42", user.getUserId());
        assertEquals("secret", user.getPassword());
        List<Intent> broadcasts = shadowOf(login.getApplication()).getBroadcastIntents();
        // The action is the app package plus LOGIN_FILTER, and IS_AUTO false marks a login made by
        // hand.
        assertEquals("com.zalrorix.portals_package3846" + LoginInterceptor.LOGIN_FILTER, broadcasts.get(0).getAction());
        assertFalse(broadcasts.get(0).getBooleanExtra(LoginInterceptor.IS_AUTO, true));
    }

    @Test
    public void anEmptyFieldOrABadPhoneIsSentNowhere() throws Exception {
        LoginActivity login = openAndTap("13812345678", "");
        // An empty password shows login_empty, and a phone starting "12" shows login_phone_wrong.
        // The sleep leaves time for a request that should never come.
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        login = openAndTap("12812345678", "secret");
        assertEquals(login.getString(R.string.login_phone_wrong), ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertTrue(server.requests.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anErrorAnswerKeepsTheScreen() throws Exception {
        // No answer is set for /member/login, so the request fails, login_fail is shown, the
        // screen stays and no user is saved.
        LoginActivity login = openAndTap("13812345678", "wrong");
        assertTrue(LocalServer.waitUntil(() -> login.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertFalse(LoginInterceptor.isLogin(login));
    }
}
