/*
 * Points RsLog at a fresh temporary folder and logs through it. Writes go onto the logger's
 * Looper, which the tests drain with Robolectric's shadow before reading files.
 * RsLog.buildLogFileName maps a time to its hour's file name; the tests use it to find the written
 * file and to plant one for the current hour.
 */
package com.lansaren.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's file log: one file an hour, written on the logger thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RsLogTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesFormattedLinesToTheHourFileAndListsIt() throws Exception {
        File dir = folder.newFolder("log");
        // Each test gives RsLog its own new folder, so one test's files never show up in another's
        // listing.
        RsLog.setLogDirAndCleanOld(dir);
        long before = System.currentTimeMillis();

        RsLog.logDefault("scan %d of %s", 3, "floor-1");
        // A message with a bare % and no arguments is still written exactly as given, as the
        // second assertion checks.
        RsLog.logDefault("100% done");
        shadowOf(RsLog.handler.getLooper()).idle();

        File file = new File(dir, RsLog.buildLogFileName(before));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("scan 3 of floor-1"));
        assertTrue(text, text.contains("100% done"));
        // The window runs from an hour before the first write to now, and it holds exactly one
        // file: the hour file just written.
        List<File> files = RsLog.getLogFilesBetween(before - 3600_000L, System.currentTimeMillis());
        assertEquals(1, files.size());
        assertEquals(file, files.get(0));
    }

    @Test
    public void deletesOnlyTheFilesOfHoursBeforeTheCut() throws Exception {
        File dir = folder.newFolder("old");
        RsLog.setLogDirAndCleanOld(dir);
        File old = new File(dir, "2020-01-01-10.log");
        File recent = new File(dir, RsLog.buildLogFileName(System.currentTimeMillis()));
        assertTrue(old.createNewFile());
        assertTrue(recent.createNewFile());

        // The cut is two hours ago. The 2020 hour file falls before it and the current hour's file
        // does not. The loop polls for up to 2 s (100 × 20 ms), so a deletion that completes after
        // the call returns is still observed.
        RsLog.deleteLogsBefore(System.currentTimeMillis() - 3600_000L * 2);
        for (int i = 0; i < 100 && old.exists(); i++) {
            Thread.sleep(20);
        }

        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
