package com.autonavi.dvr.rebuild;

import com.autonavi.dvr.jni.NativeInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The container file the photos are appended to: open, append, close, reopen to append again. */
@RunWith(RobolectricTestRunner.class)
public class NativeFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordsAreAppendedAcrossReopens() throws Exception {
        String path = new File(folder.getRoot(), "p1.db").getPath();
        NativeInterface file = new NativeInterface();
        assertEquals(0, file.NativeCreateFile(path));
        // a second create while open fails, as the wrapper's close-and-retry expects
        assertEquals(-1, file.NativeCreateFile(path));
        assertEquals(0, file.NativeInsertSmallFile(new byte[]{1, 2, 3}, 3));
        file.NativeCloseLargeFile();

        assertEquals(0, file.NativeCreateFile(path));
        assertEquals(0, file.NativeInsertFile(9, new byte[]{7}));
        file.NativeCloseLargeFile();
        assertTrue(file.NativeInsertSmallFile(new byte[]{1}, 1) == -1);

        byte[] expected = {1, 2, 3, '@', '@', '@', '@', 0, 0, 0, 9, 0, 0, 0, 1, 7};
        assertArrayEquals(expected, Files.readAllBytes(new File(path).toPath()));
    }
}
