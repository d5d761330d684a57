/*
 * Appends three kinds of records (crash, debug and usage) to separate text files in the directory
 * from LibIOUtil.getLogPath, and uploads a chosen file from a background thread. Each writer first
 * calls FileUtil.isEmptyFile. When the file is missing or empty, it writes a header before the
 * record, so a file carries one header followed by appended records. The send methods map a type
 * number to the same file names the writers use. A file is deleted only after the upload answers
 * "yes", so unsent records are kept and later ones are appended after them.
 */
package com.zalrorix.android.service.impl.helper;

import android.content.Context;

import com.zalrorix.android.api.DataRestfulApiRequester;
import com.zalrorix.android.api.constant.LogApiConstant;
import com.zalrorix.android.constant.LogConstant;
import com.zalrorix.android.constant.ResultType;
import com.zalrorix.android.util.AppUtil;
import com.zalrorix.android.util.FileUtil;
import com.zalrorix.android.util.LibIOUtil;
import com.zalrorix.android.util.LogUtil;
import com.zalrorix.android.util.PhoneConnectionUtil;
import com.zalrorix.android.util.PhoneUtil;
import com.zalrorix.android.util.ResourceUtil;

public class LogHelper implements LogConstant,LogApiConstant{
    
    
    /**
     * Builds a crash record of blocks separated by "##########" lines: urlString, urlString again,
     * the throwable text and the time in epoch milliseconds, each ending in CRLF.
     */
    public static void e(Context context,String appId,String enterId,String urlString,String throwable){
        long time=System.currentTimeMillis();
        String logStr="";
        logStr+="##########\r\n";
        logStr+=urlString+"\r\n";
        logStr+="##########\r\n";
        logStr+=urlString+"\r\n";
        logStr+="##########\r\n";
        logStr+=throwable+"\r\n";
        logStr+="##########\r\n";
        logStr+=time+"\r\n";
        
        String filePath=LibIOUtil.getLogPath(context)+"crash_log.txt";

        // A missing or zero-length file gets the header first; since saveFileStr appends, writing
        // header and record in one call keeps them together.
        if(FileUtil.isEmptyFile(filePath)){
            int versionCode = AppUtil.getVersionCode(context);
            String versionName = AppUtil.getVersionName(context);
            String mobileType = PhoneUtil.getPhoneType();
            String networkType = PhoneConnectionUtil.getNetworkType(context);
            String osType = PhoneUtil.getSDKVersionName();
            String uuid = PhoneUtil.getIMEI(context);
            
            String startInfo="1\r\n";
            // The header is a line "1" then a line where "#" joins OS version, device id, phone
            // type, appId, enterId, versionCode, versionName and network type; for example,
            // versionCode 12 and versionName "1.2" appear as "#12#1.2#" before the network type.
            startInfo+="#"+osType+"#"+uuid+"#"+mobileType+"#"+appId+"#"+enterId+"#"+versionCode+"#"+versionName+"#"+networkType+"\r\n";
            FileUtil.saveFileStr(filePath, startInfo+logStr);
        }else{
            FileUtil.saveFileStr(filePath, logStr);
        }
    }
    public static void d(Context context,String appId,String enterId,String url,String data){
        
        // Debug records are written only when the resource string "debug" is exactly "true"; any
        // other value drops the call silently.
        if(ResourceUtil.getInstance(context).getString("debug").equals("true")){
           
            long time=System.currentTimeMillis();
            String logStr="";
            logStr+="##########\r\n";
            // A debug record is one line, time#url#data, after the separator line.
            logStr+=time+"#"+url+"#"+data+"\r\n";
            String filePath=LibIOUtil.getLogPath(context)+"debug_log.txt";

            if(FileUtil.isEmptyFile(filePath)){
                LogUtil.i("log file", "isEmptyFile");
                int versionCode = AppUtil.getVersionCode(context);
                String versionName = AppUtil.getVersionName(context);
                String mobileType = PhoneUtil.getPhoneType();
                String networkType = PhoneConnectionUtil.getNetworkType(context);
                String osType = PhoneUtil.getSDKVersionName();
                String uuid = PhoneUtil.getIMEI(context);

                String startInfo="1\r\n";
                startInfo+="#"+osType+"#"+uuid+"#"+mobileType+"#"+appId+"#"+enterId+"#"+versionCode+"#"+versionName+"#"+networkType+"\r\n";
                FileUtil.saveFileStr(filePath, startInfo+logStr);
            }else{
                LogUtil.i("log file", "not isEmptyFile");
                FileUtil.saveFileStr(filePath, logStr);
            }
        }
    }
    public static void u(Context context,String appId,String enterId,int optType,String page){
        long time=System.currentTimeMillis();
        String logStr="##########\r\n";
        // A usage record is one line after the separator; for example, optType 2 and page "home"
        // give "<millis>#2#home".
        logStr+=time+"#"+optType+"#"+page+"\r\n";
        String filePath=LibIOUtil.getLogPath(context)+"use_log.txt";
        
        if(FileUtil.isEmptyFile(filePath)){
            int versionCode = AppUtil.getVersionCode(context);
            String versionName = AppUtil.getVersionName(context);
            String mobileType = PhoneUtil.getPhoneType();
            String networkType = PhoneConnectionUtil.getNetworkType(context);
            String osType = PhoneUtil.getSDKVersionName();
            String uuid = PhoneUtil.getIMEI(context);
            
            String startInfo="1\r\n";
            startInfo+="#"+osType+"#"+uuid+"#"+mobileType+"#"+appId+"#"+enterId+"#"+versionCode+"#"+versionName+"#"+networkType+"\r\n";
            FileUtil.saveFileStr(filePath, startInfo+logStr);
        }else{
            FileUtil.saveFileStr(filePath, logStr);
        }
    }
    public static void sendErrorInfo(Context context){
        sendLogInfo(context,1);
    }
    public static void sendUseInfo(Context context){
        sendLogInfo(context,3);
    }
    public static void sendDebugInfo(Context context){
        sendLogInfo(context,2);
    }
    /**
     * Starts a new thread on each call and returns at once; logType 1, 2 and 3 select the crash,
     * debug and use files, matching sendErrorInfo, sendDebugInfo and sendUseInfo.
     */
    public static void sendLogInfo(Context context,int logType){

        new Thread(){
            public void run(){
                String filePath=null;
                switch(logType){
                case 1:
                    filePath=LibIOUtil.getLogPath(context)+"crash_log.txt";
                    break;
                case 2:
                    filePath=LibIOUtil.getLogPath(context)+"debug_log.txt";
                    break;
                case 3:
                    filePath=LibIOUtil.getLogPath(context)+"use_log.txt";
                    break;
                }
                
                // Nothing is uploaded for a missing or empty file.
                if(FileUtil.isEmptyFile(filePath)){
                    LogUtil.i("LogHelper","it not exsits "+filePath);
                }else{
                    ResourceUtil resourceUtil=ResourceUtil.getInstance(context);
                    
                    String urlLink=resourceUtil.getString("upload_log_url")+"?";
                    urlLink+="logType="+logType+"&";
                    
                    String uuid = PhoneUtil.getIMEI(context);
                    long time=System.currentTimeMillis();
                    // The uuid parameter joins the device id and the current milliseconds with
                    // "_", so repeated uploads from one device carry distinct values; the URL then
                    // ends with appid and companyid read from resources.
                    urlLink+="uuid="+uuid+"_"+time+"&";
                    urlLink+="from=android&";
                    urlLink+="appId="+resourceUtil.getString("appid")+"&";
                    urlLink+="enterId="+resourceUtil.getString("companyid");
                    String result=DataRestfulApiRequester.uploadLog(urlLink, filePath, context,ResultType.NONE);
                    // Only a "yes" reply deletes the file; any other reply keeps it, so the next
                    // send uploads its records again together with those appended since.
                    if(result.equals("yes")){
                        FileUtil.deleteFile(filePath);
                    }
                }
            }
        }.start();
    }
}
