/*
 * Drives the library under Robolectric against the local server. It sends one XML data request
 * through DataXmlAsyncTask, then logs in on LoginActivity, printing what the listener got, the
 * saved user and the activity's result code.
 */
package com.zalrorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalrorix.android.interceptor.LoginInterceptor;
import com.zalrorix.android.model.UserModel;
import com.zalrorix.android.service.helper.DataServiceHelper;
import com.zalrorix.android.service.helper.DataXmlAsyncTask;
import com.zalrorix.android.service.impl.helper.BaseXmlHelper;
import com.zalrorix.android.api.util.BaseUrlControlUtil;
import com.zalrorix.portals_package3846.R;
import com.zalrorix.portals_package3846.views.sonviews.LoginActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The library's example: Robolectric plays the Android host against the stand-in server
 * (stubs/PortalServer.java). Not a test: run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        // A started plain activity supplies the context for the helper and starts the login
        // screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Data: a helper that posts one string and hands back the answer as it came.
        BaseXmlHelper helper = new BaseXmlHelper(host) {
            // The main address comes from BaseUrlControlUtil, so the request goes wherever its
            // resources or saved addresses point.
            public String createReqUrl() { return BaseUrlControlUtil.getInstance(getContext()).getMainUrl(); }
            public String createReqParam() { return "city=Hangzhou&page=1"; }
            public HashMap<String, String> createReqParams() { return new HashMap<String, String>(); }
            // Returning the raw string lets the listener print the answer unchanged.
            public Object parser(String result) { return result; }
        };
        // A one-slot array lets the anonymous listener store a result that the enclosing method
        // can check.
        final Object[] received = new Object[1];
        new DataXmlAsyncTask("example", new DataServiceHelper() {
            public void handle(String TAG, Object result, boolean serverMode) {
                received[0] = result;
                System.out.println("listener got (" + TAG + ", serverMode=" + serverMode + "):\n" + result);
            }
        }, helper).execute();
        // Polls up to 100 times at 50 ms, five seconds in all, idling the main looper each round
        // so onPostExecute can deliver to the listener.
        for (int i = 0; i < 100 && received[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Login: the screen opened as the app opens it, filled and tapped.
        LoginInterceptor.goToLogin(host);
        // Reuses the intent that LoginInterceptor.goToLogin started for a result, so the screen
        // opens with the same extras the app gives it.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13812345678");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        // The click runs login(), which posts from its own worker thread.
        login.findViewById(R.id.login_button).performClick();
        // isFinishing turns true only after a successful login calls finish(); a failed login
        // leaves the loop to run its full five seconds.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Context app = login.getApplicationContext();
        UserModel user = LoginInterceptor.getLoginUser(app);
        // user may be null when nothing was saved.
        System.out.println("saved user: " + (user == null ? null : user.getUserName() + " / id " + user.getUserId()));
        System.out.println("isLogin: " + LoginInterceptor.isLogin(app));
        System.out.println("result code: " + shadowOf(login).getResultCode()
                + " (LOGIN_RESULT_CODE is " + LoginInterceptor.LOGIN_RESULT_CODE + ")");
    }
}
