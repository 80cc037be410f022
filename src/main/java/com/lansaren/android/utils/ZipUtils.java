/*
 * Builds and extracts zip archives on the local file system. zipFile(String, String) walks a file
 * or folder through zipRecursively with its own entry-naming scheme. The File-based zipFile,
 * zipFileWithComment and zipFilesWithComment share zipEntryRecursively, which names entries by
 * their path below the given source and can attach a comment to each entry. unzipFile reads the
 * entries of a ZipFile, optionally keeping only names that contain a filter string. It hands each
 * entry to unzipEntry, which checks that the target stays inside the output folder, records it in
 * the caller's list and writes it, using createOrExistsDir and createOrExistsFile to prepare
 * paths.
 */
package com.lansaren.android.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.lansaren.android.log.RsLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    /**
     * Instantiation is refused at run time; every member is used statically.
     */
    public ZipUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * A file's entry is named by entryName alone: the top call passes the full source path, and
     * recursive calls pass the child's path below the source folder, so the folder's own files sit
     * at the archive root. Empty directories instead get the relative filePath plus a separator.
     */
    public static void zipRecursively(String entryName, String filePathPrefix, String filePath, ZipOutputStream zipOutputSteam) throws IOException {
        InputStream is = null;
        try {
            if (zipOutputSteam == null) {
                throw new IOException("zipOutputSteam为空");
            }
            // filePathPrefix is the source's parent folder plus a separator, and filePath grows by
            // one name per level. For a source /a/b, their join gives the current file, e.g. /a/ +
            // b/c.txt.
            File file = new File(filePathPrefix + filePath);
            if (file.isFile()) {
                ZipEntry zipEntry = new ZipEntry(entryName);
                //zipEntry校验
                String zipEntryPath = zipEntry.getName().replaceAll("\\\\+", "/");
                if (zipEntryPath.contains("../")) {
                    throw new IOException("invalid path ../");
                }
                is = new FileInputStream(file);
                zipOutputSteam.putNextEntry(zipEntry);
                byte[] buffer = new byte[1024 * 4];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                }
                zipOutputSteam.closeEntry();
            } else {
                // list returns null when the path is not a listable folder, for example a path
                // that does not exist, since isFile was false; this is reported as an IOException.
                String fileList[] = file.list();
                if (fileList == null) {
                    throw new IOException("cannot list " + file.getPath());
                }
                // 若file是空文件夹
                if (fileList.length <= 0) {
                    // An empty folder still gets an entry ending in a separator, so it is kept in
                    // the archive as a folder.
                    ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
                    //zipEntry校验
                    String zipEntryPath = zipEntry.getName().replaceAll("\\\\+", "/");
                    if (zipEntryPath.contains("../")) {
                        throw new IOException("invalid path ../");
                    }
                    zipOutputSteam.putNextEntry(zipEntry);
                    zipOutputSteam.closeEntry();
                }
                // 若file是文件夹
                for (int i = 0; i < fileList.length; i++) {
                    // At the top level filePath is a bare name with no separator, so direct
                    // children get only their own name; deeper down, the child name is appended to
                    // the parent's entryName. For a source b holding c/d.txt, c gets entry c and
                    // d.txt gets c/d.txt.
                    String childEntryName = filePath.contains(File.separator) ? entryName + File.separator + fileList[i] : fileList[i];
                    zipRecursively(childEntryName, filePathPrefix, filePath + File.separator + fileList[i], zipOutputSteam);
                }
            }
        } finally {
            CloseUtils.closeQuietly(is);
        }
    }

    /**
     * 压缩文件
     *
     * @param sourceFilePath  压缩的源路径
     * @param zipFilePath     压缩后的.zip文件
     * @throws IOException
     */
    public static void zipFile(String sourceFilePath, String zipFilePath) throws IOException {
        RsLog.logDefault("开始压缩文件 " + sourceFilePath);
        ZipOutputStream zipOutputSteam = null;
        try {
            zipOutputSteam = new ZipOutputStream(new FileOutputStream(zipFilePath));

            File sourceFile = new File(sourceFilePath);
            String filePathPrefix = sourceFile.getParent() + File.separator;
            String filePath = sourceFile.getName();
            // Because the full source path is the top entryName, a single-file source is stored
            // under that whole path, while a folder source contributes only the relative names of
            // its children.
            zipRecursively(sourceFilePath, filePathPrefix, filePath, zipOutputSteam);

            // The close in finally covers the case where zipRecursively throws before this point.
            zipOutputSteam.finish();
            zipOutputSteam.close();
        } finally {
            CloseUtils.closeQuietly(zipOutputSteam);
            RsLog.logDefault("结束压缩文件 " + sourceFilePath);
        }
    }


    /****上面两个函数是压缩文件相关函数****/

    /**
     * 创建文件夹
     *
     * @param dirPath 需要创建的完整文件路径
     * @return 如果文件夹存在则返回true（文件夹不存在，则创建后返回true）
     */
    public static boolean createOrExistsDir(File dirPath) {
        // Returns true for any existing path, even a regular file with that name.
        if (dirPath.exists()) {
            return true;
        }
        return dirPath.mkdirs();
    }

    /**
     * 创建文件，如果文件所属文件夹不存在，创建文件所属文件夹
     *
     * @param filePath 需要创建的完整文件路径
     * @return 如果（文件）创建成功则返回true
     */
    public static boolean createOrExistsFile(File filePath) {
        if (filePath.exists()) {
            return true;
        }
        try {
            File parent = filePath.getParentFile();
            // Missing parent folders are created first. The mkdirs result is ignored, so a failure
            // surfaces as an IOException from createNewFile, which is logged and reported as
            // false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return filePath.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            RsLog.logDefault("createOrExistsFile e = " + e.getMessage());
            return false;
        }
    }

    /**
     * 解压目录里面的一个文件
     *
     * @param unZipFolderPath    需要解压到的位置
     * @param unZipExtractedFile 用来记录解压后的文件
     * @param zipFile            需要解压的目录
     * @param zipEntry           需要解压的文件
     * @throws IOException throw if unZip error
     */
    public static boolean unzipEntry(final File unZipFolderPath,
                                     final List<File> unZipExtractedFile,
                                     final ZipFile zipFile,
                                     final ZipEntry zipEntry) throws IOException {
        // The entry name is resolved against the target folder and canonicalised in isInsideDir,
        // so a name like a/../../x that escapes the folder is refused before anything is recorded
        // or written.
        File unZipExtractedFileTempPath = new File(unZipFolderPath, zipEntry.getName());
        if (!isInsideDir(unZipFolderPath, unZipExtractedFileTempPath)) {
            throw new IOException("invalid zip entry path: " + zipEntry.getName());
        }
        // The path is recorded before creation, so a failed directory or file creation still
        // leaves it in the caller's list.
        unZipExtractedFile.add(unZipExtractedFileTempPath);
        if (zipEntry.isDirectory()) {
            return createOrExistsDir(unZipExtractedFileTempPath);
        }
        // A false here makes unzipFile stop and return the list gathered so far.
        if (!createOrExistsFile(unZipExtractedFileTempPath)) {
            return false;
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(zipFile.getInputStream(zipEntry));
            // FileOutputStream truncates a file that createOrExistsFile found already present, so
            // existing files are overwritten.
            out = new BufferedOutputStream(new FileOutputStream(unZipExtractedFileTempPath));

            byte data[] = new byte[8192];
            int count = -1;
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
        return true;
    }

    private static boolean isInsideDir(final File dir, final File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is added before the prefix test, so a sibling such as /data/outX is not
        // taken as inside /data/out.
        String dirPrefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(dirPrefix);
    }

    /**
     * 解压zip优化
     *
     * @param zipFile  待解压的zip文件
     * @param unZipDir 指定解压的目录
     * @param filter 过滤器
     * @return 返回文件列表List<File> or null
     * @throws IOException throw if unZip error
     */
    public static List<File> unzipFile(final File zipFile, final File unZipDir, String filter)
            throws IOException {
        // Null arguments return null rather than an empty list.
        if (zipFile == null || unZipDir == null) return null;

        List<File> files = new ArrayList<>();
        ZipFile               zip = new ZipFile(zipFile);
        Enumeration<?> entries     = zip.entries();
        try {
            // 过滤空
            if (TextUtils.isEmpty(filter)) {
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    // A name containing "../" ends the loop, so that entry and every later one are
                    // skipped and the files extracted so far are returned.
                    if (entry.getName().contains("../")) {
                        // fix Zip Path Traversal Vulnerability
                        break;
                    }
                    if (!unzipEntry(unZipDir, files, zip, entry)) {
                        return files;
                    }
                }
            } else {
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String name = entry.getName();
                    // This check runs before the filter test, so a "../" name ends extraction even
                    // when it would not match the filter.
                    if (name.contains("../")) {
                        // fix Zip Path Traversal Vulnerability
                        break;
                    }
                    if(!name.contains(filter)) {
                        continue;
                    }
                    if (!unzipEntry(unZipDir, files, zip, entry)) {
                        return files;
                    }

                }
            }
        } finally {
            // The ZipFile is closed on every exit, including the early return when unzipEntry
            // reports false.
            zip.close();
        }
        return files;
    }

    public static boolean zipFile(final File srcFile, final File zipFile) throws IOException {
        return zipFileWithComment(srcFile, zipFile, null);
    }

    public static boolean zipFileWithComment(final File srcFile, final File zipFile, String comment)
            throws IOException {
        if (srcFile == null || zipFile == null) return false;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            // The empty root makes the source's own name the first path component: a folder logs
            // holding a.txt gives the entry logs/a.txt.
            return zipEntryRecursively(srcFile, "", zos, comment);
        } finally {
            if (zos != null) {
                zos.close();
            }
        }
    }

    /**
     * 将srcFile（目录则递归）以rootPath为前缀写入zos
     *
     * @return 全部写入成功则返回true
     */
    public static boolean zipEntryRecursively(final File srcFile,
                                              final String rootPath,
                                              final ZipOutputStream zos,
                                              final String comment) throws IOException {
        String filePath = rootPath + (StringUtil.isEmpty(rootPath) ? "" : File.separator)
                + srcFile.getName();
        if (srcFile.isDirectory()) {
            File[] fileList = srcFile.listFiles();
            // listFiles returns null when the folder cannot be read, and that case is also written
            // as an empty folder entry.
            if (fileList != null && fileList.length > 0) {
                for (File file : fileList) {
                    // A false from any child stops the walk and is returned up to the caller.
                    if (!zipEntryRecursively(file, filePath, zos, comment)) {
                        return false;
                    }
                }
            } else {
                // Folder entries end in "/", the zip marker for directories, while file entries
                // keep the File.separator joins built into filePath.
                ZipEntry entry = new ZipEntry(filePath + "/");
                entry.setComment(comment);
                zos.putNextEntry(entry);
                zos.closeEntry();
            }
        } else {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(srcFile));
                ZipEntry entry = new ZipEntry(filePath);
                //zipEntry校验
                String zipEntryPath = entry.getName().replaceAll("\\\\+", "/");
                if (zipEntryPath.contains("../")) {
                    throw new IOException("invalid path ../");
                }
                entry.setComment(comment);
                zos.putNextEntry(entry);
                byte buffer[] = new byte[8192];
                int len;
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
        return true;
    }

    public static boolean zipFileByPath(final String srcFilePath, final String zipFilePath) throws IOException {
        return zipFile(new File(srcFilePath), new File(zipFilePath));
    }

    public static boolean zipFiles(Collection<File> fileCollection,File zipFile) {
        try {
            return zipFilesWithComment(fileCollection, zipFile, null);
        } catch (IOException e) {
            e.printStackTrace();
            RsLog.logDefault("zipFiles error e = " + Log.getStackTraceString(e));
            return false;
        }
    }

    public static boolean zipFilesWithComment(final Collection<File> srcFileCollection,
                                              final File zipFile,
                                              String comment) throws IOException {
        if (srcFileCollection == null || zipFile == null) return false;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            for (File srcFile : srcFileCollection) {
                // Every source is placed at the archive root under its own name. Two sources with
                // the same name give a duplicate entry, which ZipOutputStream rejects with a
                // ZipException.
                if (!zipEntryRecursively(srcFile, "", zos, comment)) return false;
            }
            return true;
        } finally {
            if (zos != null) {
                // finish runs before close even after a false return, so the archive written up to
                // that point is completed.
                zos.finish();
                zos.close();
            }
        }
    }

    @Nullable
    public static Exception zipFilesReturnError(Collection<File> fileCollection, File zipFile){
        Exception exception = null;
        try {
            if(!zipFilesWithComment(fileCollection,zipFile,null)){
                exception = new Exception("zip error");
            }
        }catch (IOException e){
            e.printStackTrace();
            RsLog.logDefault("zipFiles error e = " + Log.getStackTraceString(e));
            exception = e;
        }
        return exception;
    }
}
