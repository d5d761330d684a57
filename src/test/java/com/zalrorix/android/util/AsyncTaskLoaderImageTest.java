/*
 * Tests the AsyncTaskLoaderImage singleton. It downloads an image from the LocalServer rule, keeps
 * the decoded Bitmap in a memory cache by group and URL, keeps a file whose path getImagePath
 * returns, and reports each load through BitmapImageCallback. The tests cover a memory hit,
 * recycling and reloading from file, undecodable bytes, cancellation during a delayed download,
 * releaseMemory and clearCache.
 */
package com.zalrorix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalrorix.android.LocalServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AsyncTaskLoaderImageTest {

    private static final String URL = "http://localhost:8080/static/image.png";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list is used because callbacks can arrive on the loader's thread while the
     * test reads it.
     */
    private final List<Bitmap> loaded = new CopyOnWriteArrayList<Bitmap>();
    private final AsyncTaskLoaderImage.BitmapImageCallback callback = (image, url) -> loaded.add(image);
    @Rule
    public final LocalServer server = new LocalServer();
    private AsyncTaskLoaderImage loader;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40×30 PNG built with ImageIO is served as the image bytes.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        server.answer("/static/image.png", png.toByteArray());
        // Clearing first means each test starts without image files left by earlier ones. As the
        // cancel test shows, getInstance after clearCache has a fresh cache.
        AsyncTaskLoaderImage.clearCache(context);
        loader = AsyncTaskLoaderImage.getInstance(context);
    }

    @Test
    public void anImageIsDownloadedOnceThenServedFromMemoryAndFile() throws Exception {
        loader.loadAsync("list", URL, callback);
        assertTrue(LocalServer.waitUntil(() -> loaded.size() == 1));
        Bitmap bitmap = loaded.get(0);
        assertEquals(40, bitmap.getWidth());
        assertTrue(new File(loader.getImagePath(URL)).isFile());
        assertSame(bitmap, loader.getBitmapByCache("list", URL));

        loader.loadAsync("list", URL, callback);
        // The second load is a memory hit, so the callback has already run with the very same
        // Bitmap and no wait is needed.
        assertSame(bitmap, loaded.get(1));

        // recycleBitmaps recycles the Bitmap and drops it from the cache. The next load reloads it
        // from the saved file, which is why the server still shows a single request.
        loader.recycleBitmaps("list", Arrays.asList(URL));
        assertTrue(bitmap.isRecycled());
        assertNull(loader.getBitmapByCache("list", URL));
        loader.loadAsync("list", URL, callback);
        assertTrue(LocalServer.waitUntil(() -> loaded.size() == 3));
        assertFalse(loaded.get(2).isRecycled());
        assertEquals(1, server.requests.size());
    }

    @Test
    public void anAnswerThatIsNoImageGivesNullAndIsNotKept() throws Exception {
        // Bytes that do not decode give a null callback and leave neither a file path nor a cache
        // entry.
        server.answer("/static/image.png", "not an image");
        loader.loadAsync("list", URL, callback);
        assertTrue(LocalServer.waitUntil(() -> loaded.size() == 1));
        assertNull(loaded.get(0));
        assertNull(loader.getImagePath(URL));
        assertNull(loader.getBitmapByCache("list", URL));
    }

    @Test
    public void aCancelledLoadCallsNothingBackAndTheCacheIsCleared() throws Exception {
        // The 500 ms delay keeps the download running when it is cancelled. The file is still
        // written, but the callback never runs and nothing reaches the memory cache.
        server.delayMillis = 500;
        loader.loadAsync("list", URL, callback);
        loader.interruptLoadImageThread("list", URL);
        assertTrue(LocalServer.waitUntil(() -> loader.getImagePath(URL) != null));
        Thread.sleep(300);
        assertTrue(loaded.isEmpty());
        assertNull(loader.getBitmapByCache("list", URL));

        // releaseMemory nulls _cache, and clearCache returns true. After that, getInstance gives
        // an instance with a new cache and no image file.
        loader.releaseMemory();
        assertNull(loader._cache);
        assertTrue(AsyncTaskLoaderImage.clearCache(context));
        assertNull(AsyncTaskLoaderImage.getInstance(context).getImagePath(URL));
        assertNotNull(AsyncTaskLoaderImage.getInstance(context)._cache);
    }

    @Test
    public void aLoadAskedForAgainAfterACancelIsCalledBack() throws Exception {
        // When the same URL is asked for again after a cancel, while the delayed download is still
        // running, that request is called back once with the full image.
        server.delayMillis = 500;
        loader.loadAsync("list", URL, callback);
        Thread.sleep(200);
        loader.interruptLoadImageThread("list", URL);
        loader.loadAsync("list", URL, callback);
        assertTrue(LocalServer.waitUntil(() -> loaded.size() == 1));
        assertEquals(40, loaded.get(0).getWidth());
    }
}
