/*
 * Builds small folder trees in a temporary folder, packs them with ZipUtils.zipFile, unpacks them
 * with unzipFile and compares the contents. The File overload keeps the folder's own name as the
 * top-level entry, while the String path overload stores entries relative to the folder. A
 * non-null third argument to unzipFile limits which entries are written.
 */
package com.lansaren.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** Packing a scan folder into a zip and unpacking it, as the upload and download jobs do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipUtilsTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Parent folders are made first, so nested paths such as pano/0.jpg can be written.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void zipsAFolderAndUnzipsEveryFileBack() throws Exception {
        File scan = folder.newFolder("scan");
        write(new File(scan, "points.ply"), "ply");
        write(new File(scan, "pano/0.jpg"), "jpeg");
        File zip = new File(folder.getRoot(), "scan.zip");

        // The File overload returns whether packing succeeded.
        assertTrue(ZipUtils.zipFile(scan, zip));
        File out = folder.newFolder("out");
        // A null filter unpacks every entry; the returned list names the extracted files.
        List<File> files = ZipUtils.unzipFile(zip, out, null);

        // With the File overload, entries keep the folder name, so they come back under scan/.
        assertEquals("ply", read(new File(out, "scan/points.ply")));
        assertEquals("jpeg", read(new File(out, "scan/pano/0.jpg")));
        assertTrue(files.contains(new File(out, "scan/points.ply")));
    }

    @Test
    public void zipsAFolderByPathKeepingItsSubfoldersApart() throws Exception {
        File scan = folder.newFolder("scan");
        write(new File(scan, "points.ply"), "ply");
        write(new File(scan, "a/0.jpg"), "first");
        write(new File(scan, "b/0.jpg"), "second");
        File zip = new File(folder.getRoot(), "scan.zip");

        // This String path overload's result is not checked.
        ZipUtils.zipFile(scan.getAbsolutePath(), zip.getAbsolutePath());
        File out = folder.newFolder("out");
        ZipUtils.unzipFile(zip, out, null);

        // Here there is no scan/ prefix: entries are relative to the zipped folder.
        assertEquals("ply", read(new File(out, "points.ply")));
        // a/0.jpg and b/0.jpg share a file name, so their distinct contents show the subfolders
        // stay apart and are not flattened into one file.
        assertEquals("first", read(new File(out, "a/0.jpg")));
        assertEquals("second", read(new File(out, "b/0.jpg")));
    }

    @Test
    public void unzipsOnlyTheEntriesThatMatchTheFilter() throws Exception {
        File scan = folder.newFolder("scan");
        write(new File(scan, "points.ply"), "ply");
        write(new File(scan, "notes.txt"), "text");
        File zip = new File(folder.getRoot(), "scan.zip");
        assertTrue(ZipUtils.zipFile(scan, zip));

        File out = folder.newFolder("out");
        // With ".ply" as the filter, points.ply is written and notes.txt is not.
        ZipUtils.unzipFile(zip, out, ".ply");

        assertTrue(new File(out, "scan/points.ply").exists());
        assertFalse(new File(out, "scan/notes.txt").exists());
    }
}
