/*
 * Checks FileManager's text and binary reads and writes against Robolectric's internal and
 * external app storage, setting the external state through ShadowEnvironment. Paths are given with
 * and without a leading slash and must reach the same file. With storage removed, external writes
 * fail, reads give null, and getFile gives null unless passed false. A file never written reads as
 * null.
 */
package com.dalrodex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void writesAndReadsInInternalAndMountedExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] data = {1, 2, 3};

        assertTrue(FileManager.writeInternalFile(context, "sub/a.txt", "hello"));
        // The file is written as "sub/a.txt" and read as "/sub/a.txt", so the leading slash must
        // not change the file, and the write must succeed although sub is new.
        assertEquals("hello", FileManager.readInternalFile(context, "/sub/a.txt"));
        assertTrue(FileManager.writeExternalFileBinary(context, "/x/b.bin", data));
        assertArrayEquals(data, FileManager.readExternalFileBinary(context, "x/b.bin"));
        // above API 19 getFile picks external storage
        assertEquals(new File(context.getExternalFilesDir(null), "x/b.bin"), FileManager.getFile(context, "x/b.bin"));
    }

    @Test
    public void withoutMountedStorageExternalFailsAndGetFileFallsBackToInternal() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        assertFalse(FileManager.writeExternalFile(context, "c.txt", "x"));
        assertNull(FileManager.readExternalFile(context, "c.txt"));
        assertNull(FileManager.getFile(context, "c.txt"));
        // With false, getFile gives the file under getFilesDir even while external storage is
        // removed.
        assertEquals(new File(context.getFilesDir(), "c.txt"), FileManager.getFile(context, "c.txt", false));
    }

    @Test
    public void missingFileReadsAsNull() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertNull(FileManager.readInternalFile(context, "missing.txt"));
        assertNull(FileManager.readExternalFileBinary(context, "missing.bin"));
    }
}
