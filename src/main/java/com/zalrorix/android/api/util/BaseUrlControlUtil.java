/*
 * Resolves the app's server addresses and tracks request failures, both kept in the
 * Url_Preferences shared preferences file. Each URL getter reads a saved address and falls back to
 * a resource string when the saved value is empty; some getters then append a resource-defined
 * path. setUrl stores new main, login and message addresses and zeroes the failure counter.
 * doNetErrorCount raises that counter by one per call, and clearNetErrorCount resets it. One
 * shared instance from getInstance holds the context and an in-memory loading flag.
 */
package com.zalrorix.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalrorix.android.util.ResourceUtil;

/**
 * url的控制类
 */
public class BaseUrlControlUtil {
	
	protected Context context;
	protected final static String URL_PREFERENCES="Url_Preferences";
	protected final static String MAIN_URL="main_url";
	protected final static String LOGIN_URL="login_url";
	protected final static String MESSAGE_URL="message_url";
	protected final static String URL_CHECK_COUNT="url_check_count";
	
	/**
	 * Holds the single shared instance, which keeps the context passed on the first getInstance
	 * call.
	 */
	protected static BaseUrlControlUtil urlUtil=null;
	/**
	 * In-memory only and never written to preferences, so it starts false in each new process.
	 * Every caller of getInstance sees the same value.
	 */
	private boolean loadingUrl  = false;
	protected BaseUrlControlUtil(Context context){
		this.context=context;
	}
	/**
	 * <pre>
	 * BaseUrlControlUtil.java的唯一初始化方法
	 * 方法说明：获得BaseUrlControlUtil.java的一个实例化
	 * </pre>
	 * 
	 * @param context
	 * @return
	 */
	public static BaseUrlControlUtil getInstance(Context context){
		// Created lazily; later calls return the same object and ignore the context they pass.
		if(urlUtil == null){
			urlUtil = new BaseUrlControlUtil(context);
		}
		return urlUtil;
	}
	/**
	 * <pre>
	 * 方法说明：获取主地址，未设置时使用资源中的默认地址
	 * </pre>
	 */
	public String getMainUrl() {
		String mainurl = context.getSharedPreferences(URL_PREFERENCES,
				Context.MODE_PRIVATE).getString(MAIN_URL, "");
		// An empty saved value means no address was set, so the resource default is used.
		// getString is given an empty default, so a missing key also lands here.
		if (mainurl == null || mainurl.equals("")) {
			mainurl = ResourceUtil.getInstance(context).getString("mainurl_replace");
		}
		// The base is followed by the mainurl_child path, so a stored base B yields B plus that
		// path, while getMainUrlDomainName returns B alone.
		return mainurl + ResourceUtil.getInstance(context).getString("mainurl_child");
	}
	
	/**
	 * <pre>
	 * 方法说明：获取主域名，未设置时使用资源中的默认地址
	 * </pre>
	 */
	public String getMainUrlDomainName() {
		String mainurl = context.getSharedPreferences(URL_PREFERENCES,
				Context.MODE_PRIVATE).getString(MAIN_URL, "");
		if (mainurl == null || mainurl.equals("")) {
			mainurl = ResourceUtil.getInstance(context).getString("mainurl_replace");
		}
		return mainurl;
	}
	/**
	 * <pre>
	 * 方法说明：获取应用版本更新地址的Url
	 * </pre>
	 */
	public String getUpDateUrl(){
		return ResourceUtil.getInstance(context).getString("update_address");
	}
	/**
	 * <pre>
	 * 方法说明：获取会员中心上传文件的地址
	 * </pre>
	 */
	public String getMemberUploadFileUrl(){
		String memberurl = context.getSharedPreferences(URL_PREFERENCES,
				Context.MODE_PRIVATE).getString(LOGIN_URL, "");
		// Member addresses come from the LOGIN_URL key, which getMemberUrl shares but follows with
		// a different resource path.
		if (memberurl == null || memberurl.equals("")) {
			memberurl = ResourceUtil.getInstance(context).getString("memberurl_replace");
		}
		return memberurl + ResourceUtil.getInstance(context).getString("memberurl_upload_file_child");
	}
	
	/**
	 * <pre>
	 * 方法说明：获取会员中心的地址
	 * </pre>
	 */
	public String getMemberUrl(){
		String memberurl = context.getSharedPreferences(URL_PREFERENCES,
				Context.MODE_PRIVATE).getString(LOGIN_URL, "");
		if (memberurl == null || memberurl.equals("")) {
			memberurl = ResourceUtil.getInstance(context).getString("memberurl_replace");
		}
		return memberurl + ResourceUtil.getInstance(context).getString("loginurl_chiled");
	}
	/**
	 * <pre>
	 *获取推送地址
	 * </pre>
	 */
	public String getMessageUrl() {
		String messageurl = context.getSharedPreferences(URL_PREFERENCES,
				Context.MODE_PRIVATE).getString(MESSAGE_URL, "");
		if (messageurl == null || messageurl.equals("")) {
			// Unlike the main and member getters, nothing is appended to the message address.
			messageurl = ResourceUtil.getInstance(context).getString("messageurl_replace");
		}
		return messageurl;
	}
	
	/**
	 * <pre>
	 * 方法说明：获取静态资源域名
	 * </pre>
	 */
	public String getStaticUrl() {
		return ResourceUtil.getInstance(context).getString("static_url");
	}
	 /**
     * <pre>
     * 方法说明：获得URL的请求错误的个数
     * </pre>
    */
    public int getNetErrorCount(){
        // Reads the counter that doNetErrorCount increments; 0 when nothing has been stored yet.
        return context.getSharedPreferences(URL_PREFERENCES,
                Context.MODE_PRIVATE).getInt(URL_CHECK_COUNT, 0);
    }
    /**
     * <pre>
     * 获取请求错误个数自增
     * 方法说明：错误次数超过2次时返回true。
     * </pre>
     */
    public boolean doNetErrorCount(){
    	SharedPreferences sharedPreferencs=context.getSharedPreferences(URL_PREFERENCES,
                Context.MODE_PRIVATE);
        int count = sharedPreferencs.getInt(URL_CHECK_COUNT, 0);
        count++;
        SharedPreferences.Editor localEditor = sharedPreferencs.edit();
    	localEditor.putInt(URL_CHECK_COUNT, count);
    	localEditor.commit();
        // Reads, adds one and commits before comparing. A stored 2 becomes 3 and returns true, and
        // a stored 1 becomes 2 and returns false, so the third failure in a row is the first to
        // report true.
        return count > 2;
    }
    /**
     * <pre>
     * 方法说明：清空Url的请求错误次数
     * </pre>
     */
    public void clearNetErrorCount(){
    	setNetErrorCount(0);
    }
    /**
     * <pre>
     * 方法说明：设置请求加载次数
     * </pre>
     * 
     * @param count
     */
    public void setNetErrorCount(int count){
    	Log.e("tag", "写入URL_CHECK_COUNT count = "+count);
    	// commit writes synchronously, so a getNetErrorCount right after this sees the new value.
    	SharedPreferences sharedPreferencs=context.getSharedPreferences(URL_PREFERENCES,
                Context.MODE_PRIVATE);
    	SharedPreferences.Editor localEditor = sharedPreferencs.edit();
    	localEditor.putInt(URL_CHECK_COUNT, count);
    	localEditor.commit();
    }
	
	/**
	 * <pre>
	 * 方法说明：设置url的地址
	 * </pre>
	 */
	public void setUrl(String mainurl,String loginurl,String messageUrl){
		SharedPreferences sharedPreferencs=context.getSharedPreferences(URL_PREFERENCES,
                Context.MODE_PRIVATE);
    	SharedPreferences.Editor localEditor = sharedPreferencs.edit();
    	localEditor.putString(MAIN_URL, mainurl);
    	localEditor.putString(LOGIN_URL, loginurl);
    	localEditor.putString(MESSAGE_URL, messageUrl);
    	// The counter is zeroed in the same commit as the addresses, so new addresses start with
    	// no recorded failures. clearNetErrorCount then writes zero again.
    	localEditor.putInt(URL_CHECK_COUNT, 0);
    	localEditor.commit();
    	this.clearNetErrorCount();
	}
	
	public boolean isLoadingUrl() {
		return loadingUrl;
	}
	public void setLoadingUrl(boolean loadingUrl) {
		this.loadingUrl = loadingUrl;
	}
	
}
