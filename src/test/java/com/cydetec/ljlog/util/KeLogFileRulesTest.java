/*
 * Creates log files in a temporary folder and checks two rules: which compressed files
 * dealSalveQuery returns for a salvage record's time window, and which files
 * FileAndTimeDeleteStrategy removes when the folder is over its size limit. Names carry a
 * start_end time range, with .press on compressed files; the newest file is named by a bare start
 * time.
 */
package com.cydetec.ljlog.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydetec.ljlog.bean.FileBean;
import com.cydetec.ljlog.bean.SalvageInfo;
import com.cydetec.ljlog.file.delete.FileAndTimeDeleteStrategy;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The log folder's rules the salvage job rests on: which files answer a salvage window, and trimming by size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeLogFileRulesTest {

    /**
     * Gives each test a new empty folder, which the rule removes afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes size zero bytes under name and returns the file, because only names and sizes matter
     * to these rules.
     */
    private File log(String name, int size) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void aSalvageWindowIsAnsweredOnlyByCompressedFilesThatOverlapIt() throws Exception {
        // The window is 1500 to 2500. 1000_2000.press overlaps it, since it starts before 2500 and
        // ends after 1500; 3000_4000.press starts after 2500; and 1500_1800 lies inside the window
        // but lacks .press.
        File overlapping = log("1000_2000.press", 1);
        log("3000_4000.press", 1);   // after the window
        log("1500_1800", 1);         // closed but not yet compressed
        SalvageInfo item = new SalvageInfo();
        item.setRecordId("r1");
        item.setStartTime(1500);
        item.setEndTime(2500);
        HashMap<String, List<FileBean>> answer = new HashMap<>();

        // Results come back through a callback, and answer::putAll copies the map, keyed by record
        // id, into answer.
        KeLogFileUtils.dealSalveQuery(folder.getRoot().getAbsolutePath(), Collections.singletonList(item), answer::putAll);

        assertEquals(1, answer.get("r1").size());
        assertEquals(overlapping.getAbsolutePath(), answer.get("r1").get(0).mNativePath);
    }

    @Test
    public void overTheSizeLimitTheOldestFilesGoUntilTheRestFits() throws Exception {
        long now = System.currentTimeMillis();
        // Three files of 40 bytes make 120 bytes, over the limit of 100. Removing the oldest
        // leaves 80, which fits, so the middle and newest files stay.
        File oldest = log((now - 3000) + "_" + (now - 2000) + ".press", 40);
        File middle = log((now - 2000) + "_" + (now - 1000) + ".press", 40);
        File newest = log(String.valueOf(now - 1000), 40);

        // 24L * 3600_000 is 86 400 000 ms, one day; every file name lies within the last few
        // seconds, so age removes nothing and only size decides.
        new FileAndTimeDeleteStrategy(24L * 3600_000, 100).deleteFile(folder.getRoot().getAbsolutePath());

        assertFalse(oldest.exists());
        assertTrue(middle.exists());
        assertTrue(newest.exists());
    }
}
