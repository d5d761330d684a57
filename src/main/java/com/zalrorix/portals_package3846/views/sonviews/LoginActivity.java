/*
 * Checks the phone number and password typed on the login screen and posts them to the member
 * address on a worker thread. Back on the main thread, it stores the user through LoginInterceptor
 * and finishes with LOGIN_RESULT_CODE, or shows a toast when the post returns an error code.
 */
package com.zalrorix.portals_package3846.views.sonviews;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.zalrorix.android.api.DataRestfulApiRequester;
import com.zalrorix.android.api.util.BaseUrlControlUtil;
import com.zalrorix.android.api.util.ErrorCodeUtil;
import com.zalrorix.android.interceptor.LoginInterceptor;
import com.zalrorix.portals_package3846.R;

import java.util.HashMap;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity {

	private EditText phoneEdit;
	private EditText passwordEdit;
	private CheckBox rememberBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		phoneEdit = findViewById(R.id.login_phone);
		passwordEdit = findViewById(R.id.login_password);
		rememberBox = findViewById(R.id.login_remember);
		// The length filters stop typing at LoginInterceptor's limits, so longer input never
		// reaches login().
		phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				LoginInterceptor.PHONE_NUM_MAX) });
		passwordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				LoginInterceptor.PASSWORD_NUM_MAX) });
		findViewById(R.id.login_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						login();
					}
				});
	}

	private void login() {
		// The number is trimmed, but the password is kept as typed, spaces included.
		final String tel = phoneEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!LoginInterceptor.isMobileNO(tel)) {
			Toast.makeText(this, R.string.login_phone_wrong, Toast.LENGTH_SHORT).show();
			return;
		}
		// Read here on the main thread; the worker thread only gets this final copy.
		final boolean isCheck = rememberBox.isChecked();
		// Android does not allow network calls on the main thread.
		new Thread() {
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("tel", tel);
				params.put("password", password);
				final String result = DataRestfulApiRequester.doPostRequest(
						BaseUrlControlUtil.getInstance(getApplicationContext()).getMemberUrl(),
						params, getApplicationContext());
				// Toasts, setResult and finish() need the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any answer outside ErrorCodeUtil's list counts as a successful login and
						// is handed to saveUser as it came.
						if (ErrorCodeUtil.isError(result)) {
							Toast.makeText(LoginActivity.this, R.string.login_fail,
									Toast.LENGTH_SHORT).show();
							return;
						}
						LoginInterceptor.saveUser(LoginActivity.this, tel, password,
								result, isCheck);
						setResult(LoginInterceptor.LOGIN_RESULT_CODE);
						finish();
					}
				});
			}
		}.start();
	}
}
