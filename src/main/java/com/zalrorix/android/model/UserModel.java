/*
 * Plain holder for a logged-in user's name, id and password, read back through
 * LoginInterceptor.getLoginUser in the example.
 */
package com.zalrorix.android.model;

/**
 * 登陆的用户
 */
public class UserModel {

	private String userName;
	private String userId;
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
