/*
 * Keeps the signed-in user's name, id, password and a checked flag in a preferences file named
 * from the package plus a fixed suffix, and treats a non-empty stored name as logged in. saveUser
 * and delUser write or blank these values and then broadcast an action built from the package name
 * and LOGIN_FILTER; the login broadcast carries LOGIN_TYPE and IS_AUTO extras. autoLogin replays
 * the stored name and password against the member URL on a background thread and broadcasts again
 * on success. The class also holds regex checks, an SMS-compose helper and two ways to open
 * LoginActivity.
 */
package com.zalrorix.android.interceptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.zalrorix.android.api.DataRestfulApiRequester;
import com.zalrorix.android.api.util.BaseUrlControlUtil;
import com.zalrorix.android.api.util.ErrorCodeUtil;
import com.zalrorix.android.model.UserModel;
import com.zalrorix.android.util.AppUtil;
import com.zalrorix.portals_package3846.views.sonviews.LoginActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登陆拦截器
 * 
 */

public class LoginInterceptor {
	/**
	 * Joined to the package name to form the broadcast action, so apps with different package
	 * names use different actions.
	 */
	public static final String LOGIN_FILTER = "Login.Filter";
	public static final String IS_CHECKED = "is_checked";
	public static final String PREFERENCES_NAME = "userinfo";

	/**
	 * 判断手机号码是否合理
	 * 
	 * @param mobiles
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits whose first two are 13, 14, 15 or 18. A number starting 17, or
		// one with 10 or 12 digits, fails.
		String telRegex = "^(13[0-9]|14[0-9]|15[0-9]|18[0-9])\\d{8}$";
		return match(telRegex, mobiles);
	}

	/**
	 * 判断用户名是否合法
	 * 
	 */
	public static boolean validatorString1(String str) {
		String regex = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
		return match(regex, str);
	}

	/**
	 * 判断是否是邮箱
	 * 
	 */
	public static boolean isEmail(String str) {
		// The local part allows word characters, hyphens and dots. The domain is either a
		// bracketed three-part numeric prefix or dotted labels, and it ends in 2 to 4 letters or 1
		// to 3 digits with an optional closing bracket.
		String regex = "^([\\w-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		return match(regex, str);
	}

	/**
	 * 正则匹配
	 * 
	 * @param regex
	 *            正则
	 */
	private static boolean match(String regex, String str) {
		// The pattern is compiled on every call. matches() requires the whole string to fit, not
		// just a substring.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	public static final int PHONE_NUM_MAX = 11;
	public static final int CODE_NUM_MAX = 6;
	public static final int PASSWORD_NUM_MAX = 20;
	public static final int PASSWORD_NUM_16_MAX = 16;

	public static void SendSMS(Context context, String text, String smsBody) {
		// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to text with smsBody
		// prefilled; nothing is sent from here.
		Uri uri = Uri.parse("smsto:" + text);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", smsBody);
		context.startActivity(it);
	}

	/**
	 * <pre>
	 * LoginInterceptor.java的实现描述：登陆判断
	 * </pre>
	 * 
	 * @param mContext
	 */
	public static boolean loginJudge(Activity mContext) {

		// The same check as isLogin, but the method takes an Activity.
		SharedPreferences preferences = mContext.getSharedPreferences(
				AppUtil.getPackageName(mContext) + REMEMBERNAME, Context.MODE_PRIVATE);
		String s = preferences.getString(USER_NAME, "");
		if (s != null && !s.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <pre>
	 * LoginInterceptor.java的实现描述：去登陆界面进行登陆操作
	 * </pre>
	 * 
	 * @param mContext
	 */
	public static void goToLogin(Activity mContext) {
		Intent intent = new Intent(mContext, LoginActivity.class);
		// The result reaches the caller's onActivityResult under LOGIN_REQUEST_CODE, which is 290.
		mContext.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	/**
	 * Joined to the package name to name the preferences file that every user method here reads
	 * and writes.
	 */
	private static final String REMEMBERNAME = "portals_package3846_user";

	/**
	 * <pre>
	 * LoginInterceptor.java的实现描述：判断是否登陆
	 * </pre>
	 * 
	 * @param context
	 */
	public static boolean isLogin(Context context) {
		SharedPreferences sharedPreferencs = context.getSharedPreferences(
				AppUtil.getPackageName(context) + REMEMBERNAME,
				Context.MODE_PRIVATE);
		String user_name = sharedPreferencs.getString(USER_NAME, "");
		if (user_name == null || user_name.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * <pre>
	 * LoginInterceptor.java的实现描述：存储简单用户信息
	 * </pre>
	 * 
	 * @param logintel
	 * @param loginpwd
	 */
	public static void saveUser(Context context, String logintel,
			String loginpwd, String userId, boolean isCheck) {
		SharedPreferences sharedPreferencs = context.getSharedPreferences(
				AppUtil.getPackageName(context) + REMEMBERNAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = sharedPreferencs.edit();
		// All four values go into one commit, and the broadcast comes after it, so receivers that
		// read these preferences see the new user.
		localEditor.putString(USER_NAME, logintel);
		localEditor.putString(USER_ID, userId);
		localEditor.putString(PASSWORD, loginpwd);
		localEditor.putBoolean(IS_CHECKED, isCheck);
		localEditor.commit();
		loginSuccess(context, false);
	}

	/**
	 * <pre>
	 * LoginInterceptor.java的实现描述：清除保存的信息
	 * </pre>
	 * 
	 */
	public static void delUser(Context context) {
		SharedPreferences sharedPreferencs = context.getSharedPreferences(
				AppUtil.getPackageName(context) + REMEMBERNAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = sharedPreferencs.edit();
		// Values are blanked rather than removed; an empty USER_NAME is what isLogin and
		// getLoginUser treat as logged out.
		localEditor.putString(USER_NAME, "");
		localEditor.putString(PASSWORD, "");
		localEditor.putString(USER_ID, "");
		localEditor.putBoolean(IS_CHECKED, false);
		localEditor.commit();
		logoutSuccess(context);
	}

	/**
	 * <pre>
	 * LoginInterceptor.java的实现描述：获取用户名
	 * </pre>
	 */
	public static String getUser(Context context) {
		SharedPreferences sharedPreferencs = context.getSharedPreferences(
				AppUtil.getPackageName(context) + REMEMBERNAME,
				Context.MODE_PRIVATE);
		String user_name = sharedPreferencs.getString(USER_NAME, "");
		return user_name;
	}

	/**
	 * 跳转到登陆界面
	 * 
	 * @param context
	 */
	public static void startLoginActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * <pre>
	 * 方法说明：获取登陆的用户
	 * </pre>
	 */
	public static UserModel getLoginUser(Context context) {
		// Stays null when no user name is stored, so callers must handle a null result.
		UserModel u = null;
		SharedPreferences sharedPreferencs = context.getSharedPreferences(
				AppUtil.getPackageName(context) + REMEMBERNAME,
				Context.MODE_PRIVATE);
		String user_name = sharedPreferencs.getString(USER_NAME, "");
		if (user_name != null && !user_name.equals("")) {
			u = new UserModel();
			u.setUserName(user_name);
			u.setUserId(sharedPreferencs.getString(USER_ID, ""));
			u.setPassword(sharedPreferencs.getString(PASSWORD, ""));
		}
		return u;
	}

	public static final int LOGIN_REQUEST_CODE = 290;

	public static final int LOGIN_RESULT_CODE = 291;
	public static final String LOGIN_TYPE = "loginType";
	public static final String PASSWORD = "password";
	public static final String USER_ID = "userId";
	public static final String USER_NAME = "user_name";
	public static final String IS_AUTO = "isAuto";

	private static void loginSuccess(Context context, boolean isauto) {
		// 发送登陆成功的广播
		Log.e("tag", "!!!!!!!loginSuccess!!! ");
		// isAuto is false when called from saveUser and true from autoLogin; LOGIN_TYPE is always
		// 0 here.
		Intent i = new Intent(AppUtil.getPackageName(context) + LOGIN_FILTER);
		i.putExtra(LOGIN_TYPE, 0);
		i.putExtra(IS_AUTO, isauto);
		context.sendBroadcast(i);
	}

	private static void logoutSuccess(Context context) {
		// 发送注销成功的广播
		Log.e("tag", "!!!!!!!out!!! ");
		// Uses the same action as the login broadcast but adds no extras.
		Intent i = new Intent(AppUtil.getPackageName(context) + LOGIN_FILTER);
		context.sendBroadcast(i);
	}

	/**
	 * <pre>
	 * LoginInterceptor.java的实现描述：自动处理登陆请求
	 * </pre>
	 * 
	 * @param context
	 */
	public static void autoLogin(Context context) {
		Map<String, String> param_data = new HashMap<String, String>();
		SharedPreferences sharedPreferencs = context.getSharedPreferences(
				AppUtil.getPackageName(context) + REMEMBERNAME,
				Context.MODE_PRIVATE);
		String username = sharedPreferencs.getString(USER_NAME, "");
		// With no stored name, no request is sent and no broadcast happens.
		if (username != null && !username.equals("")) {
			param_data.put("tel", username);
			String password = sharedPreferencs.getString(PASSWORD, "");
			param_data.put("password", password);
			// The POST runs off the calling thread. On an error result nothing is broadcast, and
			// the stored user is left as it is.
			new Thread() {
				public void run() {
					String result = DataRestfulApiRequester.doPostRequest(
							BaseUrlControlUtil.getInstance(context).getMemberUrl(),
							param_data, context);
					if (!ErrorCodeUtil.isError(result)) {
						loginSuccess(context, true);
					}
				}
			}.start();
		}
	}

}
