/*
 * Tests FileUtil's reading of assets and its appending, reading, emptiness check and deletion of
 * plain files.
 */
package com.zalrorix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsAnAsset() {
        // The asset text comes back whole, including its trailing newline. A missing asset and an
        // empty asset both give null.
        assertEquals("asset text 资源\n", FileUtil.getAssertStr(context, "sample.txt"));
        assertNull(FileUtil.getAssertStr(context, "missing.txt"));
        assertNull(FileUtil.getAssertStr(context, "empty.txt"));
    }

    @Test
    public void appendsReadsAndDeletesAFile() throws Exception {
        String path = new File(context.getFilesDir(), "notes" + File.separator + "a.txt").getPath();
        // A file that does not exist counts as empty, and reading it gives null.
        assertTrue(FileUtil.isEmptyFile(path));
        assertNull(FileUtil.getFileDirStr(path));

        // saveFileStr appends rather than overwrites, and it succeeds even though the notes
        // directory did not exist beforehand.
        assertTrue(FileUtil.saveFileStr(path, "one\n"));
        assertTrue(FileUtil.saveFileStr(path, "two\n"));
        assertEquals("one\ntwo\n", FileUtil.getFileDirStr(path));
        assertFalse(FileUtil.isEmptyFile(path));

        assertTrue(FileUtil.deleteFile(path));
        // deleteFile returns false once the file is gone, and a new zero-length file counts as
        // empty again.
        assertFalse(FileUtil.deleteFile(path));
        new File(path).createNewFile();
        assertTrue(FileUtil.isEmptyFile(path));
    }
}
