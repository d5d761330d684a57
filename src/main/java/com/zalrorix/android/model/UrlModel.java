/*
 * Holds the three base addresses parsed from the address file; BaseDataAsyncTask.judgeUrl hands
 * them, app address first, to BaseUrlControlUtil.setUrl.
 */
package com.zalrorix.android.model;

/**
 * 地址文件中的地址
 */
public class UrlModel {

	private String appUrl;
	private String memberUrl;
	private String messageUrl;

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getMemberUrl() {
		return memberUrl;
	}

	public void setMemberUrl(String memberUrl) {
		this.memberUrl = memberUrl;
	}

	public String getMessageUrl() {
		return messageUrl;
	}

	public void setMessageUrl(String messageUrl) {
		this.messageUrl = messageUrl;
	}
}
