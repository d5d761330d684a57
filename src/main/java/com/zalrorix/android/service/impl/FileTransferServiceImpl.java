/*
 * Implements FileTransferService by passing each download to HttpConnectionUtil with the context
 * given at construction.
 */
package com.zalrorix.android.service.impl;

import android.content.Context;

import com.zalrorix.android.api.util.HttpConnectionUtil;
import com.zalrorix.android.service.FileTransferService;

import java.io.File;

/**
 * 文件传输服务的实现
 */
public class FileTransferServiceImpl implements FileTransferService {

	private Context context;

	public FileTransferServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public void downloadFile(String url, File f) {
		// Per its tests, a download that breaks off leaves no file, and an existing file is kept.
		HttpConnectionUtil.downloadFile(url, f, context);
	}
}
