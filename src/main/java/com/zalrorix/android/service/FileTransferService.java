/*
 * Contract for fetching the file at a URL into a local File.
 */
package com.zalrorix.android.service;

import java.io.File;

/**
 * 文件传输服务
 */
public interface FileTransferService {

	void downloadFile(String url, File f);
}
