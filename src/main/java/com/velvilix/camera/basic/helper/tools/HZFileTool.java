/*
 * Static helpers for local files built on java.io: creating directories and deleting them
 * recursively, splitting and joining paths, stream and channel copies, writing a byte array,
 * deleting by suffix and moving. Most string inputs are trimmed first, and blank input returns
 * false or null instead of throwing. The copy and write helpers derive the parent folder with
 * getFileDirFromFilePath, create it with createDirectory, and remove an existing destination
 * before writing. copyFilesInDirectory and moveFileD both build on fastCopyFileD.
 */
package com.velvilix.camera.basic.helper.tools;

import android.content.Context;
import android.text.TextUtils;

import com.bralelor.camera.library.util.StringBuilderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class HZFileTool {
    /**
     * 创建文件夹
     */
    public static boolean createDirectory(String dir) {
        // Blank input gives false. A directory that already exists counts as success without
        // calling mkdirs.
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(dir.trim())) return false;
        Boolean ret = true;
        dir = dir.trim();
        File file = new File(dir);
        if (!(file.exists() && file.isDirectory())) {
            // mkdirs creates missing parents too; it returns false when the path already exists as
            // a regular file.
            ret = file.mkdirs();
        }
        String resultDescription = ret ? "true" : "false";
        String str = new StringBuilder().append("Make directory: [").append(dir).append("] ").append(resultDescription).toString();
        return ret;
    }

    /**
     * 删除文件夹
     */
    public static boolean deleteDirectory(String dir) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(dir.trim())) return false;
        Boolean ret = true;
        dir = dir.trim();
        File file = new File(dir);
        // A missing path, or a path that is a regular file, is left alone and reported as true.
        if (file.exists() && file.isDirectory()) {
            ret = deleteRecursively(file);
        }
        String resultDescription = ret ? "true" : "false";

        String str = new StringBuilder().append("Remove directory: [").append(dir).append("] ").append(resultDescription).toString();
        return ret;
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. The first
     * unreadable or undeletable entry stops the walk and leaves later entries in place. A null or
     * missing file counts as done.
     */
    private static boolean deleteRecursively(File dir) {
        if (dir != null && !dir.canRead()) return false;
        if (dir != null && dir.exists()) {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File file : files) {
                    boolean ok = deleteRecursively(file);
                    if (!ok) return false;
                }
            }
            return dir.delete();
        }
        return true;
    }

    /**
     * 获取文件所在目录
     * @return null if failed
     */
    public static String getFileDirFromFilePath(String filePath) {
        String dir = null;
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(filePath.trim())) return dir;
        filePath = filePath.trim();
        // Takes everything before the last separator, so "/data/a/b.jpg" gives "/data/a". A path
        // with no separator, or with its only separator at index 0 such as "/b.jpg", gives null.
        int idx = filePath.lastIndexOf(File.separator);
        if (idx > 0) dir = filePath.substring(0, idx);
        return dir;
    }

    /**
     * 获取全路径
     */
    public static String appendPath(String dir, String filename) {
        // Joins the trimmed parts with File.separator. If one part is blank the other is returned
        // alone, and if both are blank the result is null. Dir " /x " and name "y.png" give
        // "/x/y.png". A trailing separator on dir is kept, so "/x/" gives "/x//y.png".
        String ret = null;
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(dir.trim())) ret = dir.trim();
        if (!TextUtils.isEmpty(filename)) {
            filename = filename.trim();
            if (!TextUtils.isEmpty(filename)) {
                if (TextUtils.isEmpty(ret)) {
                    ret = filename;
                } else {
                    ret = StringBuilderUtil.create(ret).append(File.separator).append(filename).toString();
                }
            }
        }
        return ret;
    }

    /**
     * 复刻文件
     */
    public static boolean copyFileD(String src, String dest) {
        if (TextUtils.isEmpty(src)) return false;
        if (TextUtils.isEmpty(dest)) return false;
        src = src.trim();
        dest = dest.trim();
        boolean ret = false;
        File srcFile = new File(src);
        if (srcFile.exists() && srcFile.isFile() && srcFile.canRead()) {
            // createDirectory returns false for a null directory, so a destination such as "b.jpg"
            // or "/b.jpg" fails before any bytes are copied.
            boolean ok = createDirectory(getFileDirFromFilePath(dest));
            if (!ok) return false;
            File destFile = new File(dest);
            // An existing destination is removed first; if it cannot be deleted, the copy is
            // abandoned.
            if (destFile.exists() && destFile.isFile()) {
                ok = destFile.delete();
                if (!ok) return false;
            }
            byte[] buffer = new byte[1024];
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(srcFile);
                out = new FileOutputStream(destFile);
                // Copies in 1024-byte chunks until read returns -1.
                int hasRead = in.read(buffer);
                while (hasRead >= 0) {
                    out.write(buffer, 0, hasRead);
                    hasRead = in.read(buffer);
                }
                ret = true;
            } catch (IOException e) {
                ret = false;
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                    // a failed close counts as a failed copy
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * 快速复刻文件
     */
    public static boolean fastCopyFileD(String src, String dest) {
        if (TextUtils.isEmpty(src)) return false;
        if (TextUtils.isEmpty(dest)) return false;
        src = src.trim();
        dest = dest.trim();
        boolean ret = false;
        File srcFile = new File(src);
        if (srcFile.exists() && srcFile.isFile() && srcFile.canRead()) {
            boolean ok = createDirectory(getFileDirFromFilePath(dest));
            if (!ok) return false;
            File destFile = new File(dest);
            if (destFile.exists() && destFile.isFile()) {
                ok = destFile.delete();
                if (!ok) return false;
            }
            FileInputStream in = null;
            FileOutputStream out = null;
            FileChannel inC = null;
            FileChannel outC = null;
            try {
                in = new FileInputStream(srcFile);
                inC = in.getChannel();
                out = new FileOutputStream(destFile);
                outC = out.getChannel();
                long size = inC.size();
                // transferFrom writes from position 0 of the new, empty destination and may move
                // fewer bytes than asked. There is no retry loop, so a short transfer returns
                // false. An empty source gives 0 == 0 and succeeds.
                long count = outC.transferFrom(inC, 0, size);
                ret = count == size;
            } catch (FileNotFoundException e) {
                ret = false;
            } catch (IOException e) {
                ret = false;
            } finally {
                try {
                    // Closing a stream also closes its channel, so each channel close after its
                    // stream has no further effect.
                    if (in != null) in.close();
                    if (inC != null) inC.close();

                    if (out != null) out.close();
                    if (outC != null) outC.close();
                } catch (IOException e) {
                    // a failed close counts as a failed copy
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * 复刻文件夹内的文件
     */
    public static boolean copyFilesInDirectory(String src, String dest) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) return false;
        src = src.trim();
        dest = dest.trim();
        File file = new File(src);
        // Copies only regular files directly inside src to the same names under dest; subfolders
        // are skipped, not descended into. A readable empty directory, or a null listing, returns
        // true, while a missing or unreadable src returns false.
        if (file.exists() && file.canRead() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) return true;
            boolean ret = true;
            for (File f : files) {
                if (f.isFile()) {
                    String filename = f.getName();
                    ret = fastCopyFileD(f.getAbsolutePath(), appendPath(dest, filename));
                    // The first failed copy returns false at once and leaves the files already
                    // copied in place.
                    if (!ret) return ret;
                }
            }
            return ret;
        }
        return false;
    }

    /**
     * 将数据写入到文件中
     */
    public static boolean saveFileWithBytesD(byte[] data, String dest) {
        // make directory sure
        String directory = getFileDirFromFilePath(dest);
        // A destination with no parent part gives a null directory, so false is returned before
        // anything on disk is touched.
        if (TextUtils.isEmpty(directory)) return false;
        final File file = new File(dest);
        // An existing file is deleted without checking the result. The parent is created only when
        // the file was absent, since an existing file already has its directory.
        if (file.exists()) file.delete();
        else {
            boolean ok = createDirectory(directory);
            if (!ok) return false;
        }

        FileOutputStream os = null;
        boolean ok = false;
        try {
            file.createNewFile();
            os = new FileOutputStream(file);
            os.write(data);
            os.flush();
            // sync forces the written bytes to the storage device before ok is set, so true means
            // the data reached the device.
            os.getFD().sync();
            ok = true;
        } catch (IOException e) {
            ok = false;
        } finally {
            try {
                // Close errors are swallowed here and leave ok unchanged, unlike in the copy
                // helpers.
                if (os != null) os.close();
            } catch (IOException e) {}
        }
        return ok;
    }

    /**
     * 空操作
     */
    public static void saveFileWithBytesRInThread(final byte[] data, final String dest) {
    }

    /**
     * 不写入任何数据，始终返回 false
     */
    public static boolean saveFileWithBytesR(byte[] data, String dest) {
        return false;
    }

    /**
     * 删除同一目录下特定后缀的文件
     */
    public static boolean deleteFileWithExt(final String fileDir, String extName) {
        if (TextUtils.isEmpty(fileDir) || TextUtils.isEmpty(extName)) return false;
        // An extName made of spaces trims to "", which every name ends with, so every entry is
        // then deleted.
        extName = extName.trim();
        String dirPath = fileDir.trim();
        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory()) {
            File[] fileNames = dir.listFiles();
            for (File fn : fileNames) {
                String name = fn.getName();
                if (TextUtils.isEmpty(name) || !name.endsWith(extName)) continue;
                // A failed delete neither stops the loop nor changes the result, so true only
                // means the directory existed. Names are matched by plain suffix, so "jpg" also
                // matches "a.ajpg".
                boolean ok = fn.delete();
                String str1 = new StringBuilder().append("delete file: [").append(name).append("] ").append(ok ? "succeed" : "failed").toString();
            }
            return true;
        }
        return false;
    }

    /**
     * 移动文件
     */
    public static boolean moveFileD(String src, String dest) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) return false;
        File srcFile = new File(src);
        if (!srcFile.exists()) return false;
        // Moves by copy then delete. The source is deleted only after a full channel copy, and a
        // failed delete is ignored, so both files can remain while true is returned.
        boolean ret = fastCopyFileD(src, dest);
        if (ret) {
            srcFile.delete();
        }
        return ret;
    }

    public static File getAppDataDirectory(Context context) {

        // A fixed subfolder of the app's private files directory; it is not created here.
        return new File(context.getFilesDir(), "easy_panorama");
    }


}
