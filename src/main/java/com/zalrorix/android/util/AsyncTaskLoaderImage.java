/*
 * Loads bitmaps for URLs through three tiers: an LruCache in memory sized in bytes, a file named
 * by the URL's MD5 hash, and a download through FileTransferServiceImpl. One shared instance
 * serves the process. loadAsync answers memory hits at once; on a miss it files the callback under
 * TAG plus hash, and only the first request for a key queues a LoaderImageThread on an
 * eight-thread pool, while later requests join its callback list. The worker runs loadSync, then
 * takes the list under _lock and calls each callback; interruptLoadImageThread and recycleBitmap
 * cancel by flagging the worker and dropping its list.
 */
package com.zalrorix.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.zalrorix.android.service.FileTransferService;
import com.zalrorix.android.service.impl.FileTransferServiceImpl;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskLoaderImage {

    private final String MY_TAG = "AsyncTaskLoaderImage";
    private static final int MAX_WIDTH = 320;
    private static final int MAX_HEIGHT = 480;
    
    /**
     * 使用static是为了在activty置换时也可以获取原先缓存的图片。
     */
    private static AsyncTaskLoaderImage asyncTaskLoadImage=null;
    
    /**
     * At most eight loads run at once; further LoaderImageThread objects wait in the pool's queue
     * and are run as plain Runnables, never started as threads of their own.
     */
    private ExecutorService originalThreadPool = Executors.newFixedThreadPool(8);

    /**
     * Guards _callbacks and the cache reads and writes made during loading, so registering a
     * callback and taking a finished list cannot interleave.
     */
    private final Object _lock = new Object();

    /**
     * Keys are TAG followed by the URL hash, so one URL loaded under two TAGs occupies two memory
     * entries while sharing one disk file.
     */
    public LruCache<String, Bitmap> _cache;

    /**
     * A key present here means a load for it is queued or running; its list holds every callback
     * waiting on that load.
     */
    private HashMap<String, List<BitmapImageCallback>> _callbacks;
    private HashMap<String,LoaderImageThread> threads;
    
    private Context context;
    
    /**
     * When this is null, files go in the app cache directory; otherwise the hash is appended to
     * this string with no separator added.
     */
    private String imagePath=null;

    private AsyncTaskLoaderImage(Context context) {
        
        // getCacheSize gives the capacity in the unit sizeOf returns, a byte count per bitmap.
        int memory = PhoneUtil.getCacheSize(context);
        _cache = new LruCache<String, Bitmap>(memory) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {

                // 重写此方法来衡量每幅图片的大小，默认返回图片数量。
                return ImageUtil.getBitmapByteCount(bitmap);
            }

        };
        this.context = context;
        _callbacks = new HashMap<String, List<BitmapImageCallback>>();
        threads=new HashMap<String, LoaderImageThread>();
        imagePath=LibIOUtil.getImagePath(context);
    }

    /**
     * Only the first Context passed is kept; later calls return the existing instance whatever
     * context they give.
     */
    public synchronized static AsyncTaskLoaderImage getInstance(Context context) {
        if (asyncTaskLoadImage == null) {
            asyncTaskLoadImage = new AsyncTaskLoaderImage(context);
        }
        return asyncTaskLoadImage;
    }

   

    public interface BitmapImageCallback {
        public void onImageLoaded(Bitmap image, String url);
    }

    /**
     * Returns the hex MD5 of the URL bytes through a signed BigInteger, so leading zeros are
     * dropped and a digest with its top bit set gives a name starting with "-"; if MD5 is
     * unavailable, the URL itself is returned.
     */
    public static String getHash(String url) {
   
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(url.getBytes());
            url = new BigInteger(digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
        }
        return url;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            _cache.put(key, bitmap);
        }
    }

    /**
     * A recycled entry is removed on read, so callers get null and reload instead of receiving a
     * recycled bitmap.
     */
    private Bitmap getBitmapFromCache(String key) {
        Bitmap b = null;
        synchronized (_lock) {
            b = _cache.get(key);
            if (b != null && b.isRecycled()) {
                _cache.remove(key);
                b = null;
            }
        }
        return b;
    }

    /**
     * Tries the memory cache, then the disk file, then a download, and caches what it decodes. It
     * returns null if the worker is missing or flagged after the download, and on any exception it
     * returns the bitmap obtained so far, often null.
     */
    private Bitmap loadSync(String TAG,String url, String hash,LoaderImageThread thread) {
        Bitmap b = null;
        try {
            LogUtil.i(MY_TAG, "url=" + url);

            b = getBitmapFromCache(TAG+hash);

            File f=null;
            if(imagePath==null){
                 f = new File(context.getCacheDir(), hash);
            }else
            {
                f=new File(imagePath+hash);
            }
            
            if (b != null) {
                return b;
            }

            if (f.exists()) {
                b = getBitmap(f.getAbsolutePath());

                // A file that fails to decode is deleted, so the next step downloads it again.
                if (b == null) {
                    f.delete();
                }
            }
            if (!f.exists()) {
                FileTransferService fts = new FileTransferServiceImpl(context);
                fts.downloadFile(url, f);
            }
            // Checked after the download, which can take long, so a cancelled load is neither
            // decoded nor cached.
            if (thread == null || thread.isInterrupted()) {
                return null;
            }
            if (f.exists() && b == null) {
                b = getBitmap(f.getAbsolutePath());
                if (b == null) {
                    f.delete();
                }
            }
            synchronized (_lock) {
                addBitmapToMemoryCache(TAG+hash, b);
            }
        } catch (Exception ex) {
           ex.printStackTrace();
        }
        return b;
    }

    public void loadAsync(String TAG,final String url,
            final BitmapImageCallback callback) {
        if (url == null || url.equals("")) {
            return;
        }
        final String hash=getHash(url);
        Bitmap b = getBitmapFromCache(TAG+hash);
        if (b != null && !b.isRecycled()) {
            
            // A cache hit calls back on the caller's thread; misses call back on a pool thread.
            if (callback != null) {
                callback.onImageLoaded(b, url);
            }
        } else {
        
            synchronized (_lock) {
                List<BitmapImageCallback> callbacks = _callbacks.get(TAG+hash);
                // A load for this key is already pending, so the callback joins it and no second
                // worker is queued. A null callback still starts a load when none is pending,
                // which only fills the caches.
                if (callbacks != null) {
                    if (callback != null) {
                        callbacks.add(callback);
                    }
                    return;
                } else {
                    List<BitmapImageCallback> newCallbacks = new ArrayList<BitmapImageCallback>();
                    if (callback != null) {
                        newCallbacks.add(callback);
                    }
                    _callbacks.put(TAG+hash, newCallbacks);
                }
            }
            LoaderImageThread loaderImageThread=new LoaderImageThread(TAG, url, hash);
            threads.put(TAG+hash, loaderImageThread);
            originalThreadPool.execute(loaderImageThread);
        
        }
    }
    private Bitmap getBitmap(String fileName) {

        return ImageUtil.getBitmapFromMedia(context,fileName, MAX_WIDTH,
                MAX_HEIGHT);
    }

   

    /**
     * Returns the disk path for a URL only when the file already exists, otherwise null; it never
     * downloads, and it takes no TAG because disk names use the hash alone.
     */
    public String getImagePath(String url){
        String path=null;
        String imageName=AsyncTaskLoaderImage.getHash(url);
        if(imagePath==null){
            
            File file=new File(context.getCacheDir(), imageName);
            if(file.exists()){
               path=file.getAbsolutePath();
            }
        }else{
            File file=new File(imagePath+imageName);
            if(file.exists()){
               path=imagePath+imageName;
            }
        }
        return path;
    }
    /**
     * Cancellation uses its own volatile flag; isInterrupted is overridden to read it, so the
     * check in loadSync sees this flag rather than the thread's interrupt status.
     */
    private class LoaderImageThread extends Thread{
        private volatile boolean isInterrupted;
        private String url;
        private String hash;
        private String TAG;
        
        public  LoaderImageThread(String TAG,String url,String hash ){
            this.url=url;
            this.hash=hash;
            this.TAG=TAG;
        }
        public void setInterrupted(boolean isInterrupted){
            
            this.isInterrupted=isInterrupted;
        }
        public boolean isInterrupted()
        {     
            return isInterrupted;    
        }  
        public void run(){
            try {         
                 Bitmap b = loadSync(TAG,url, hash,this);
                 
                 List<BitmapImageCallback> callbacks;
                 synchronized (_lock) {
                     // A cancelled load leaves the key's callbacks to a newer request for it.
                     if (isInterrupted) {
                         return;
                     }
                     // Removing the list under the lock means a request arriving after this point
                     // registers anew and queues its own load.
                     callbacks = _callbacks.remove(TAG+hash);

                 }
                 for (BitmapImageCallback callback : callbacks) {
                     // On cancellation the bitmap is recycled, unless the memory cache still holds
                     // it and hands it out.
                     if(isInterrupted){
                         if (b != null && !b.isRecycled() && _cache.get(TAG+hash) != b) {
                             b.recycle();

                         }
                         return;
                     }
                     // Callbacks run on the pool thread and may receive null when loading failed.
                     callback.onImageLoaded(b, url);
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }
        }
    }
    /**
     * 释放在内存中形成的缓存
     */
    public void releaseMemory(){
        // The singleton still refers to this instance afterwards, with its maps and cache null, so
        // loading works again only after clearCache replaces it.
        threads.clear();
        threads=null;
        _callbacks.clear();
        _callbacks=null;
        
        _cache.evictAll();
        _cache=null;
    }
  
    /**
     * 清空缓存
     * @param context
     */
    public static boolean clearCache(Context context){
		boolean isSucc = clearImg(context);
		// Replacing the singleton drops the old memory cache. Threads already queued in the old
		// pool keep running, then the old pool shuts down.
		if (asyncTaskLoadImage != null) {
			asyncTaskLoadImage.originalThreadPool.shutdown();
		}
		asyncTaskLoadImage=new AsyncTaskLoaderImage(context);
		return isSucc;
    }
    
    public static boolean clearImg(Context context){
		
		String imgPath = LibIOUtil.getImagePath(context);
		// With no image directory, the whole app cache directory is deleted; a directory that does
		// not exist counts as success.
		if (imgPath == null) {
			imgPath = context.getCacheDir().getAbsolutePath();
		}
		if (LibIOUtil.isDirExist(imgPath)) {
			File file = new File(imgPath);
			return LibIOUtil.deleteFolder(file);
		}
		return true;
	}
    
    public Bitmap getBitmapByCache(String TAG,String url){
        
        // Reads the memory cache directly, without the lock or the recycled check that
        // getBitmapFromCache applies.
        return _cache.get(TAG+getHash(url));
    }
    
    public void interruptLoadImageThread(String TAG,String urlStr){
        String urlHash=AsyncTaskLoaderImage.getHash(urlStr);
        
        // Removing and flagging the worker means it calls no callbacks, and if it reaches the
        // post-download check it returns null without caching.
        LoaderImageThread loaderImageThread = threads.remove(TAG+urlHash);

        if(loaderImageThread != null){    
            loaderImageThread.setInterrupted(true);
            
        }
        List<BitmapImageCallback> list;
        synchronized (_lock) {
            list = _callbacks.remove(TAG+urlHash);
        }
        if(list != null){
            list.clear();
        }
        
    }
    
    /*
     * 主要用于列表加载图片时，如果没有加载的就放弃加载
     */
    public void recycleBooleanBitmaps(String TAG,Map<String, Boolean> beanMap){
        // Only the map's keys are used, as URLs; the Boolean values are ignored.
        if (beanMap != null) {
            Set<Map.Entry<String, Boolean>> entrys = beanMap.entrySet();
            Iterator<Map.Entry<String, Boolean>> iterator = entrys.iterator();
            Map.Entry<String, Boolean> temp;
            while (iterator.hasNext()) {
                temp = iterator.next();
                    recycleBitmap(TAG,temp.getKey());
            }

        }
    } 
    public void recycleBitmaps(String TAG,Map<String, String> beanMap){
        if (beanMap != null) {
            Set<Map.Entry<String, String>> entrys = beanMap.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrys.iterator();
            Map.Entry<String,String> temp;
            while (iterator.hasNext()) {
                temp = iterator.next();
                    recycleBitmap(TAG,temp.getKey());
            }

        }
    } 
    public void recycleBitmaps(String TAG,Collection<String> imageUrls){
        if(imageUrls != null && !imageUrls.isEmpty()){
            for(String imageUrl:imageUrls){
                recycleBitmap(TAG,imageUrl);
            }
        }
    }
    public void recycleBitmap(String TAG,String urlStr){//只能回收已经生成的图片

        if(!TextUtils.isEmpty(urlStr)){
            String urlHash=AsyncTaskLoaderImage.getHash(urlStr);
            // The bitmap leaves the memory cache before it is recycled, so later lookups reload it
            // instead of receiving a recycled one; any pending load for the key is cancelled too.
            Bitmap bitmap = _cache.remove(TAG+urlHash);

            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle(); 
                LogUtil.i("AsyncTaskLoaderImage", "recycleBitmap urlStr = "+urlStr+", hitCount="+ _cache.hitCount()+",evictionCount="+ _cache.evictionCount()+",size="+ _cache.size());
            }
            interruptLoadImageThread(TAG, urlStr);
        }
    }
 
}
