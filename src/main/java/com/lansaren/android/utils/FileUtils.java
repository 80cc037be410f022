/*
 * Reads text; writes and appends text; copies streams, files, folders and packaged assets; deletes
 * and counts file trees; and handles a few content-uri and image tasks. Every stream-to-stream
 * copy goes through the private copy loop. The public methods wrap that loop with parent-folder
 * creation and try-with-resources, so streams are closed on success and failure alike. Many public
 * methods only forward to one worker and return its result unchanged. The asset methods read
 * RsBase.application, which must be set first.
 */
package com.lansaren.android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.lansaren.android.base.RsBase;
import com.lansaren.android.log.RsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

/**
 * File helpers over java.io. Failures are logged and reported through the return value (false,
 * "" or 0) rather than thrown.
 */
public class FileUtils {

    /**
     * Bytes moved per read in copy, so memory use stays at this size however large the file is.
     */
    private static final int BUFFER_SIZE = 8192;

    // ---------------------------------------------------------------- read

    public static String readStreamToString(InputStream inputStream) {
        // A null stream gives "", the same as an empty or unreadable one, so callers cannot tell
        // these apart by the result.
        if (inputStream == null) {
            return "";
        }
        // The caller's stream is closed here too. The bytes are gathered whole in memory and
        // decoded as UTF-8, with malformed sequences replaced rather than thrown.
        try (InputStream in = inputStream; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            copy(in, out);
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            RsLog.logDefault("readStreamToString error %s", e.getMessage());
            return "";
        }
    }

    public static String readFileContent(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            // FileInputStream throws FileNotFoundException, an IOException, when the file cannot
            // be opened. Otherwise readStreamToString takes the stream and closes it.
            return readStreamToString(new FileInputStream(file));
        } catch (IOException e) {
            RsLog.logDefault("readFileContent error %s %s", file.getAbsolutePath(), e.getMessage());
            return "";
        }
    }

    public static String readFileContentByPath(String path) {
        return path == null ? "" : readFileContent(new File(path));
    }

    /**
     * readFile, readString and stringFromFilePath forward to the readers above and give their
     * results unchanged.
     */
    public static String readFile(File file) {
        return readFileContent(file);
    }

    public static String readString(String path) {
        return readFileContentByPath(path);
    }

    public static String stringFromFilePath(String path) {
        return readFileContentByPath(path);
    }

    // ---------------------------------------------------------------- write

    private static boolean write(String content, File file, boolean append) {
        if (file == null) {
            return false;
        }
        File parent = file.getParentFile();
        // Missing parent folders are made first. If mkdirs fails, FileOutputStream throws and the
        // call returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // With append false the file is truncated; with true the bytes go after its current end.
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            // Null content writes nothing, so writeStringToFile(null, path) leaves an empty file
            // rather than failing.
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            RsLog.logDefault("write file error %s %s", file.getAbsolutePath(), e.getMessage());
            return false;
        }
    }

    /**
     * Replaces the file's content.
     */
    public static boolean writeStringToFile(String content, String path) {
        return path != null && write(content, new File(path), false);
    }

    public static boolean writeString(String content, String path) {
        return writeStringToFile(content, path);
    }

    public static boolean writeFile(String content, String path) {
        return writeStringToFile(content, path);
    }

    public static boolean appendStringToFile(String content, File file) {
        return write(content, file, true);
    }

    public static boolean appendStringToFileAt(String content, String path) {
        return path != null && write(content, new File(path), true);
    }

    public static boolean appendStringToFileInDir(String content, String dir, String fileName) {
        // Writes to dir/fileName, creating it and its folders if missing.
        return dir != null && write(content, new File(dir, fileName), true);
    }

    /**
     * Copies the stream to the end and closes both streams.
     */
    public static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
        if (inputStream == null || outputStream == null) {
            return false;
        }
        // Both streams are closed here whatever happens, so callers must not use them afterwards.
        // copyAssetToFile relies on this for the output stream it opens.
        try (InputStream in = inputStream; OutputStream out = outputStream) {
            copy(in, out);
            out.flush();
            return true;
        } catch (IOException e) {
            RsLog.logDefault("copyStream error %s", e.getMessage());
            return false;
        }
    }

    /**
     * Returns the bytes copied. A read may return fewer than 8192 bytes, so 20000 bytes take at
     * least three rounds.
     */
    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            total += len;
        }
        return total;
    }

    /**
     * Writes the body to path + ".tmp" first and renames it to path only when the whole body was
     * written, so a broken download never leaves a partial file under the target name.
     */
    public static boolean writeResponseBodyToFileViaTemp(ResponseBody body, String path) {
        if (body == null || path == null) {
            return false;
        }
        File target = new File(path);
        File temp = new File(path + ".tmp");
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The body's byte stream is closed together with the temp file, before the rename.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
            copy(in, out);
            out.flush();
        } catch (IOException e) {
            RsLog.logDefault("writeResponseBodyToFileViaTemp error %s %s", path, e.getMessage());
            // The partial temp file is removed so that a retry starts clean.
            temp.delete();
            return false;
        }
        if (target.exists()) {
            // The old target is removed before renaming, because java.io.File.renameTo onto an
            // existing file depends on the platform.
            target.delete();
        }
        boolean renamed = temp.renameTo(target);
        if (!renamed) {
            RsLog.logDefault("writeResponseBodyToFileViaTemp rename failed %s", path);
            temp.delete();
        }
        return renamed;
    }

    public static boolean saveResponseBody(ResponseBody body, String path) {
        return writeResponseBodyToFileViaTemp(body, path);
    }

    // ---------------------------------------------------------------- copy

    public static boolean copyFile(File source, File target) {
        // Only an existing regular file is copied; a directory source gives false, and
        // copyDirectory handles trees.
        if (source == null || target == null || !source.isFile()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An existing target is truncated and overwritten.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            out.flush();
            return true;
        } catch (IOException e) {
            RsLog.logDefault("copyFile error %s -> %s %s", source.getAbsolutePath(), target.getAbsolutePath(), e.getMessage());
            return false;
        }
    }

    /**
     * Copies only when the source exists and can be read.
     */
    public static boolean copyFileIfReadable(String sourcePath, String targetPath) {
        if (sourcePath == null || targetPath == null) {
            return false;
        }
        File source = new File(sourcePath);
        // canRead is checked as well, so an unreadable source gives false without an error log.
        if (!source.isFile() || !source.canRead()) {
            return false;
        }
        return copyFile(source, new File(targetPath));
    }

    /**
     * Copies source (a directory) with its whole tree to target.
     */
    public static boolean copyDirectory(File source, File target) {
        if (source == null || target == null || !source.isDirectory()) {
            return false;
        }
        // An existing target folder is reused, and files in it with the same names are
        // overwritten.
        if (!target.exists() && !target.mkdirs()) {
            return false;
        }
        // ok &= keeps copying after a child fails, so one bad file does not stop the rest; the
        // result is false if any child failed.
        boolean ok = true;
        // listFiles gives null when the folder cannot be listed, and that counts as empty, giving
        // true.
        File[] children = source.listFiles();
        if (children != null) {
            for (File child : children) {
                File dest = new File(target, child.getName());
                if (child.isDirectory()) {
                    ok &= copyDirectory(child, dest);
                } else {
                    ok &= copyFile(child, dest);
                }
            }
        }
        return ok;
    }

    /**
     * Copies what is inside sourceDir into targetDir.
     */
    public static boolean copyDirectoryContents(String sourceDir, String targetDir) {
        if (sourceDir == null || targetDir == null) {
            return false;
        }
        // Copies the children of sourceDir, so a/x.txt goes to b/x.txt rather than b/a/x.txt.
        return copyDirectory(new File(sourceDir), new File(targetDir));
    }

    // ---------------------------------------------------------------- assets

    /**
     * Copies an asset of the application to target, replacing it.
     */
    public static boolean copyAssetToFile(String assetName, File target) {
        if (target == null) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // A missing asset makes open throw IOException, which gives false.
        try (InputStream in = RsBase.application.getAssets().open(assetName)) {
            // copyStream closes both streams; the try then closes the input again, which Closeable
            // allows as a no-op.
            return copyStream(in, new FileOutputStream(target));
        } catch (IOException e) {
            RsLog.logDefault("copyAssetToFile error %s %s", assetName, e.getMessage());
            return false;
        }
    }

    public static boolean copyAssetToPath(String assetName, String dir, String fileName) {
        return dir != null && copyAssetToFile(assetName, new File(dir, fileName));
    }

    public static boolean copyFromAssets(String assetName, String dir, String fileName) {
        return copyAssetToPath(assetName, dir, fileName);
    }

    /**
     * Copies the asset folder assetDir with its tree into destDir/assetDir.
     */
    public static boolean copyAssetsDir(String assetDir, String destDir) {
        if (destDir == null) {
            return false;
        }
        AssetManager assets = RsBase.application.getAssets();
        try {
            // AssetManager.list gives an empty array for a file, so an empty or missing folder is
            // also treated as a file and fails in open.
            String[] names = assets.list(assetDir);
            // assetDir keeps its full relative path on each call while destDir stays fixed. For
            // models holding a.bin, the recursive call copies models/a.bin to
            // destDir/models/a.bin.
            File target = new File(destDir, assetDir);
            if (names == null || names.length == 0) {
                // A plain file, not a folder.
                return copyAssetToFile(assetDir, target);
            }
            if (!target.exists() && !target.mkdirs()) {
                return false;
            }
            boolean ok = true;
            for (String name : names) {
                ok &= copyAssetsDir(assetDir + "/" + name, destDir);
            }
            return ok;
        } catch (IOException e) {
            RsLog.logDefault("copyAssetsDir error %s %s", assetDir, e.getMessage());
            return false;
        }
    }

    // ---------------------------------------------------------------- delete

    /**
     * Deletes a file, or a directory with its whole tree. A missing file counts as deleted.
     */
    public static boolean deleteFileByFile(File file) {
        if (file == null || !file.exists()) {
            // A null or missing file counts as deleted, so repeated calls succeed.
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are not checked here, but a child left behind makes the final
                    // delete of this folder fail, so the result still shows it.
                    deleteFileByFile(child);
                }
            }
        }
        // File.delete removes only empty directories, which is why the children go first.
        return file.delete();
    }

    public static boolean deletePath(String path) {
        // A null path counts as deleted. deleteDirectory forwards here unchanged.
        return path == null || deleteFileByFile(new File(path));
    }

    public static boolean deleteDirectory(String path) {
        return deletePath(path);
    }

    /**
     * Number of plain files in the tree under file; a plain file counts 1.
     */
    public static int countFiles(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return 1;
        }
        int count = 0;
        File[] children = file.listFiles();
        // A folder that cannot be listed counts as 0, like an empty one.
        if (children != null) {
            for (File child : children) {
                count += countFiles(child);
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- names and uris

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // Gives the part after the last separator: "/a/b/c.txt" gives "c.txt", and "/a/b/" gives
        // "b".
        return new File(path).getName();
    }

    /**
     * The display name of a content uri (for example "project.zip"), or the last path segment.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("content".equals(uri.getScheme())) {
            // Only DISPLAY_NAME is requested, so column 0 holds that name. try-with-resources
            // accepts a null cursor and closes a real one.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    if (name != null) {
                        return name;
                    }
                }
            } catch (Exception e) {
                // Any failure of the query, such as a provider refusing access, falls through to
                // the path below.
                RsLog.logDefault("getFilePathFromUri error %s", e.getMessage());
            }
        }
        String path = uri.getPath();
        return path == null ? "" : path;
    }

    // ---------------------------------------------------------------- images

    public static int getExifRotation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations give 0, as does any unknown value.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read counts as unrotated.
            return 0;
        }
    }

    /**
     * Re-encodes the JPEG at path, lowering the quality until it fits in maxSize bytes (or quality
     * 10 is reached), and writes it back to path.
     */
    public static boolean compressImageToSize(String path, long maxSize) {
        // The whole image is decoded at full size; a file that cannot be decoded gives false.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Each round re-encodes at 10 less. With maxSize 200000, sizes of 500000, 350000, 240000
        // and 190000 at qualities 100, 90, 80 and 70 stop at 70. At quality 10 the loop ends even
        // if the result is still too big.
        while (out.size() > maxSize && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Recycling here is possible because the encoded bytes are already in out.
        bitmap.recycle();
        // The file is rewritten as JPEG under the same name, whatever format it held before.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            out.writeTo(fos);
            // Gives true also when the size limit was not met at quality 10.
            return true;
        } catch (IOException e) {
            RsLog.logDefault("compressImageToSize error %s %s", path, e.getMessage());
            return false;
        }
    }
}
