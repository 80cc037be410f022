/*
 * Loads PLY point clouds into direct, native-order vertex and color buffers wrapped in PlyData.
 * loadPly checks the header and sends ASCII files to parseAsciiPly and binary files to
 * loadBinaryPly. The binary path keeps a cache of three sibling files: raw vertex floats, raw
 * color ints, and a three-line size info file. saveFloats and saveInts write that cache,
 * loadFloatBuffer and loadIntBuffer read it back, and it is deleted and rebuilt when the PLY is
 * newer than the vertex cache. PlyData keeps a global count of live instances, raised on
 * construction and lowered on release.
 */
package com.lansaren.android.render.models;

import com.lansaren.android.Debug;
import com.lansaren.android.log.RsLog;
import com.lansaren.android.utils.CloseUtils;
import com.lansaren.android.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PlyReaderNew {

    /**
     * Writes the floats as raw 4-byte values in the ByteBuffer default big-endian order, the same
     * order loadFloatBuffer decodes them in. Errors are printed and not rethrown, so the caller
     * gets no signal that a write failed.
     */
    public static void saveFloats(float[] data, String filePathString) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length * 4);
        buffer.clear();
        // The float view writes through to the backing bytes without moving this buffer's
        // position, so all data.length * 4 bytes stay ready for the channel write.
        buffer.asFloatBuffer().put(data);
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(filePathString, "rw"); // 文件路径，可读写
            FileChannel outChannel = randomAccessFile.getChannel();
            outChannel.write(buffer); // 将buffer中的数据写入到outChannel中，不保证一次写完
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 为了确保在发生异常时仍然能够关闭文件和通道，这里把资源关闭放到finally块中，并使用异常类型为Exception。
            try {
                if (randomAccessFile != null) {
                    FileChannel outChannel = randomAccessFile.getChannel();
                    outChannel.close();
                    randomAccessFile.close();
                }
            } catch (Exception closeError) {
                Debug.logException(closeError);
            }
        }

    }

    /**
     * Int counterpart of saveFloats, read back by loadIntBuffer. Failures inside are caught and
     * printed rather than rethrown.
     */
    public static void saveInts(int[] data, String filePathString) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length * 4);
        buffer.clear();
        buffer.asIntBuffer().put(data);
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(filePathString, "rw"); // 文件路径，可读写
            FileChannel outChannel = randomAccessFile.getChannel();
            outChannel.write(buffer); // 将buffer中的数据写入到outChannel中，不保证一次写完
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 为了确保在发生异常时仍然能够关闭文件和通道，这里把资源关闭放到finally块中，并使用异常类型为Exception。
            try {
                if (randomAccessFile != null) {
                    FileChannel outChannel = randomAccessFile.getChannel();
                    outChannel.close();
                    randomAccessFile.close();
                }
            } catch (Exception closeError) {
                Debug.logException(closeError);
            }

        }
    }

    /**
     * Reads size floats (size * 4 bytes) from the start of a file written by saveFloats and
     * returns a new direct, native-order buffer positioned at 0. Any exception along the way
     * yields null.
     */
    public static FloatBuffer loadFloatBuffer(String path, int size) throws IOException {
        RandomAccessFile file = null;
        FileChannel fileChannel = null;
        try {
            file = new RandomAccessFile(path, "rw");
            fileChannel = file.getChannel();
            ByteBuffer readBuffer = ByteBuffer.allocateDirect(size * 4);
            readBuffer.clear();
            // This is a single read. If the file is shorter than size * 4 bytes, the rest of the
            // zero-filled direct buffer stays zero, so trailing values come back as 0.
            fileChannel.read(readBuffer);

            float[] tempData = new float[size];
            // The read advanced the position past the data, and asFloatBuffer views from the
            // current position, so without this reset the view would start after the bytes just
            // read.
            readBuffer.position(0); // 将ByteBuffer的位置设置为0
            readBuffer.asFloatBuffer().get(tempData); // 将缓冲区的内容复制到float数组中

            // The values are copied because the read buffer decodes in big-endian, the order the
            // cache was saved in, while the returned buffer must be in native order.
            FloatBuffer floatBuffer = ByteBuffer.allocateDirect(size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(tempData);
            floatBuffer.position(0);
            return floatBuffer;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 为了确保在发生异常时仍然能够关闭文件和通道，这里把资源关闭放到finally块中，并使用异常类型为Exception。
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception closeError) {
                Debug.logException(closeError);
            }

            try {
                if (fileChannel != null) {
                    fileChannel.close();
                }
            } catch (Exception closeError) {
                Debug.logException(closeError);
            }
        }
        return null;
    }

    /**
     * Int counterpart of loadFloatBuffer, used for the color cache: same single read, same zero
     * fill on a short file, and null on any exception.
     */
    public static IntBuffer loadIntBuffer(String path, int size) throws IOException {
        RandomAccessFile file = null;
        FileChannel fileChannel = null;
        try {
            file = new RandomAccessFile(path, "rw");
            fileChannel = file.getChannel();

            ByteBuffer readBuffer = ByteBuffer.allocateDirect(size * 4);
            readBuffer.clear();
            fileChannel.read(readBuffer);

            int[] tempData = new int[size];
            readBuffer.position(0); // 将ByteBuffer的位置设置为0
            readBuffer.asIntBuffer().get(tempData); // 将缓冲区的内容复制到int数组中

            IntBuffer intBuffer = ByteBuffer.allocateDirect(size * 4)
                .order(ByteOrder.nativeOrder())
                .asIntBuffer()
                .put(tempData);
            intBuffer.position(0);
            return intBuffer;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 为了确保在发生异常时仍然能够关闭文件和通道，这里把资源关闭放到finally块中，并使用异常类型为Exception。

            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception closeError) {
                Debug.logException(closeError);
            }

            try {
                if (fileChannel != null) {
                    fileChannel.close();
                }
            } catch (Exception closeError) {
                Debug.logException(closeError);
            }
        }
        return null;
    }

    /**
     * Parses an ASCII PLY whose third line must be "element vertex N" and whose body lines each
     * hold exactly six space-separated fields: x y z r g b. Any deviation rejects the whole file
     * and returns null rather than a partial result: a bad magic or format line, "nan" anywhere, a
     * negative second field, a wrong field count, or a parse error.
     */
    public static PlyData parseAsciiPly(String path) {
        File file;
        BufferedReader bufferedReader = null;
        FileInputStream fileInputStream = null;
        try {
            file = new File(path);
            fileInputStream = new FileInputStream(path);
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
        } catch (Exception e1) {
            e1.printStackTrace();
            CloseUtils.closeQuietly(bufferedReader);
            CloseUtils.closeQuietly(fileInputStream);
            return null;
        }

        try {
            String line = null;
            if (file.exists() && file.isFile()) {//判断文件是否存在
                // readLine returns null at end of file, so an empty or truncated header throws
                // here and ends in the catch below with null.
                if (!bufferedReader.readLine().equals("ply")) {
                    RsLog.log("wrong plyFile");
                    return null;
                }

                if (!bufferedReader.readLine().contains("ascii")) {
                    return null;
                }

                line = bufferedReader.readLine();
                String[] lineArr = line.split(" ");
                int vertexCount = 0;
                // Any other third line leaves vertexCount at 0, which the range check below
                // rejects.
                if (lineArr[0].equals("element") && lineArr[1].equals("vertex")) {
                    vertexCount = Integer.parseInt(lineArr[2]);
                }

                // Caps vertexCount so that vertexCount * 3 * 4 bytes fits in an int. At 12 bytes
                // per vertex the limit is Integer.MAX_VALUE / 12 = 178956970. A count larger than
                // the file's byte length is rejected as well.
                if (vertexCount <= 0 || vertexCount > file.length() || vertexCount > Integer.MAX_VALUE / 12) {
                    return null;
                }

                // Skips the remaining header lines. A file with no end_header reaches null and
                // throws into the catch.
                while (true) {
                    line = bufferedReader.readLine();
                    if (line.contains("end_header")) {
                        break;
                    }
                }

                // Both arrays are sized from the header. If the body has fewer lines, the missing
                // points stay 0 but still count in pointCount. Extra lines past vertexCount are
                // validated but not stored.
                float[] vertexBufferData = new float[vertexCount * 3];
                int[] colorBufferData = new int[vertexCount * 3];

                int i = 0;
                while (true) {
                    line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }

                    if (line.contains("nan")) {
                        return null;
                    }
                    String[] points = line.split(" ");
                    // Example: "1.0 2.0 3.0 255 0 0" passes, while "1.0 -2.0 3.0 255 0 0" fails
                    // the second-field check and rejects the whole file.
                    if (points.length != 6 || Float.parseFloat(points[1]) < 0) {
                        return null;
                    }

                    if (i < vertexCount) {
                        for (int k = 0; k < 3; ++k) {
                            vertexBufferData[i * 3 + k] = Float.parseFloat(points[k]);
                        }

                        for (int k = 0; k < 3; ++k) {
                            // Colors keep one int per channel, so a point takes three ints, not
                            // one packed value.
                            colorBufferData[i * 3 + k] = Integer.parseInt(points[k + 3]);
                        }

                        i++;
                    }
                }




                // vertexBufferData.length is vertexCount * 3, so pointCount equals the header
                // count.
                int pointCount = vertexBufferData.length / 3;
                FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertexBufferData.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
                    .put(vertexBufferData);
                vertexBuffer.position(0);

                // Sized from the vertex array, which has the same length as colorBufferData.
                IntBuffer colorBuffer = ByteBuffer.allocateDirect(vertexBufferData.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asIntBuffer()
                    .put(colorBufferData);
                colorBuffer.position(0);

                return new PlyData(vertexBuffer, colorBuffer, pointCount);
            } else {
                RsLog.log("plyFile wrong");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            //关闭流
            CloseUtils.closeQuietly(bufferedReader);
            CloseUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Loads a binary PLY made of 15-byte records. It prefers the cache beside the PLY when all
     * three cache files exist and the vertex cache is not older than the PLY. After a full parse
     * it writes any cache files that are missing. An IOException yields null; other exceptions,
     * such as a bad number, propagate to the caller.
     */
    public static PlyData loadBinaryPly(String path, float raduis) {

        RandomAccessFile file = null;

        try {
            File plyFile = new File(path);
            // Cache names are the full PLY name plus a suffix, in the PLY's directory. For
            // example, cloud.ply gives cloud.ply_verticesBuffer.data, cloud.ply_colorsBuffer.data
            // and cloud.ply_info.txt.
            File verticesBufferFile =
                new File(new File(path).getParentFile(), plyFile.getName() + "_verticesBuffer.data");
            File colorsBufferFile =
                new File(new File(path).getParentFile(), plyFile.getName() + "_colorsBuffer.data");
            File infoFile = new File(new File(path).getParentFile(), plyFile.getName() + "_info.txt");

            // If the underscore name is absent, the vertex cache is looked up without the
            // underscore.
            if (!verticesBufferFile.exists()) {
                verticesBufferFile =
                    new File(new File(path).getParentFile(), plyFile.getName() + "verticesBuffer.data");
            }

            if (!colorsBufferFile.exists()) {
                colorsBufferFile =
                    new File(new File(path).getParentFile(), plyFile.getName() + "_colorsBuffer.data");
            }

            // The info file falls back to a .data extension.
            if (!infoFile.exists()) {
                infoFile = new File(new File(path).getParentFile(), plyFile.getName() + "_info.data");
            }

            // lastModified is 0 for a missing file. So when there is no vertex cache, any existing
            // PLY counts as newer, and the other two cache files are deleted as well, forcing all
            // three to be rebuilt.
            long sourceModify = plyFile.lastModified();
            long targetModify = verticesBufferFile.lastModified();
            if (sourceModify > targetModify) {
                FileUtils.deleteFileByFile(colorsBufferFile);
                FileUtils.deleteFileByFile(infoFile);
                FileUtils.deleteFileByFile(verticesBufferFile);
            }

            boolean shouldLoadLocal = verticesBufferFile.exists()
                && colorsBufferFile.exists()
                && infoFile.exists();
            if (shouldLoadLocal) {
                String content = FileUtils.readFileContent(infoFile);
                if (content != null && !content.equals("")) {
                    // The info file must have exactly three lines in the order written below, for
                    // example "vertexBuffSize:6", "colorBufferSize:6", "loadCount:2". A line
                    // lacking its key leaves that value at 0, and the check below then falls
                    // through to a full parse.
                    String[] contentList = content.split("\n");
                    if (contentList.length == 3) {
                        int vertexBuffSize = 0;
                        int colorBufferSize = 0;
                        int loadCount = 0;

                        if (contentList[0].contains("vertexBuffSize:")) {
                            vertexBuffSize = Integer.parseInt(contentList[0].split(":")[1].trim());
                        }

                        if (contentList[1].contains("colorBufferSize:")) {
                            colorBufferSize = Integer.parseInt(contentList[1].split(":")[1].trim());
                        }

                        if (contentList[2].contains("loadCount:")) {
                            loadCount = Integer.parseInt(contentList[2].split(":")[1].trim());
                        }

                        // Sizes count 4-byte elements, so each must fit within its file length /
                        // 4. For example, a 24-byte vertex file allows vertexBuffSize up to 6.
                        if (vertexBuffSize > 0 && colorBufferSize > 0 && loadCount != 0
                            && vertexBuffSize <= verticesBufferFile.length() / 4
                            && colorBufferSize <= colorsBufferFile.length() / 4) {
                            FloatBuffer vertices =
                                loadFloatBuffer(verticesBufferFile.getAbsolutePath(), vertexBuffSize);
                            IntBuffer colors =
                                loadIntBuffer(colorsBufferFile.getAbsolutePath(), colorBufferSize);
                            return new PlyData(vertices, colors, loadCount);
                        }
                    }
                }
            }

            int vertexCount = 0;
            // The first two header lines, magic and format, are skipped unchecked because loadPly
            // checks them before calling here. The third line must declare the vertex count.
            file = new RandomAccessFile(path, "r");
            String line = null;
            line = file.readLine();
            line = file.readLine();
            line = file.readLine();
            String[] lineArr = line.split(" ");
            if (lineArr[0].equals("element") && lineArr[1].equals("vertex")) {
                vertexCount = Integer.parseInt(lineArr[2]);
            }

            if (vertexCount <= 0) {
                return null;
            }

            // RandomAccessFile.readLine consumes bytes one by one, so after end_header the file
            // pointer sits exactly at the first binary record.
            while (true) {
                line = file.readLine();
                if (line.contains("end_header")) {
                    break;
                }
            }

            // Initial list capacity is the smaller of the header count and the number of 15-byte
            // records the file could hold, plus 30. For example, vertexCount 1000 with a 9000-byte
            // file gives 600 + 30 = 630. It is only a starting size; the lists grow as needed.
            int storageCapacity = (int) (Math.min(vertexCount, plyFile.length() / 15) + 30);

            List<Float> vertexStorage = new ArrayList<>(storageCapacity);
            List<Integer> colorStorage = new ArrayList<>(storageCapacity);


            // 每个点15字节：x、y、z三个大端float，加上r、g、b三个字节
            byte[] buffer = new byte[15];
            // Records are read until end of file or an incomplete trailing record, not until
            // vertexCount is reached.
            while (file.read(buffer) == buffer.length) {
                // Each coordinate is decoded by wrapping its four bytes. Decoding y before x is
                // harmless because each value uses its own fixed offsets.
                float y = ByteBuffer.wrap(new byte[]{buffer[4], buffer[5], buffer[6], buffer[7]}).getFloat();
                float x = ByteBuffer.wrap(new byte[]{buffer[0], buffer[1], buffer[2], buffer[3]}).getFloat();
                float z = ByteBuffer.wrap(new byte[]{buffer[8], buffer[9], buffer[10], buffer[11]}).getFloat();

                // Masking with 0xFF turns the signed byte into 0..255; for example, byte -1
                // becomes 255.
                int red = buffer[12] & 0xFF;
                int green = buffer[13] & 0xFF;
                int blue = buffer[14] & 0xFF;

                // Points with any coordinate beyond ±99999 are dropped along with their color, so
                // pointCount can be smaller than the header count.
                if (Math.abs(x) > 99999 || Math.abs(y) > 99999 || Math.abs(z) > 99999) {
                    continue;
                }

                vertexStorage.add(x);
                vertexStorage.add(y);
                vertexStorage.add(z);
                colorStorage.add(red);
                colorStorage.add(green);
                colorStorage.add(blue);
            }

            int pointCount = vertexStorage.size() / 3;

            // A file whose records were all dropped, or that ends right after the header, yields
            // null.
            if (vertexStorage.size() == 0) {
                return null;
            }

            // 确保顶点数据和颜色数据的数量是3的倍数
            if (vertexStorage.size() % 3 != 0) {
                return null;
            }

            float[] vertexBufferData = new float[pointCount * 3];
            for (int i = 0; i < vertexBufferData.length; ++i) {
                vertexBufferData[i] = vertexStorage.get(i);
            }

            // Unboxes the colors into an int array with the same length as vertexBufferData, three
            // per point.
            int[] colorBufferData = colorStorage.stream().mapToInt(Integer::valueOf).toArray();

            vertexStorage.clear();
            colorStorage.clear();

            FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertexBufferData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexBufferData);
            vertexBuffer.position(0);
            IntBuffer colorBuffer = ByteBuffer.allocateDirect(colorBufferData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asIntBuffer()
                .put(colorBufferData);
            colorBuffer.position(0);

            // Only cache files that are missing get written. On the next call with an unchanged
            // PLY, these are read back instead of the PLY being parsed again.
            if (!verticesBufferFile.exists()) {
                saveFloats(vertexBufferData, verticesBufferFile.getAbsolutePath());
            }

            if (!colorsBufferFile.exists()) {
                saveInts(colorBufferData, colorsBufferFile.getAbsolutePath());
            }

            // createNewFile leaves the info file empty, so the append produces exactly the three
            // lines the cache reader above expects.
            if (!infoFile.exists() && infoFile.createNewFile()) {
                FileUtils.appendStringToFileInDir(
                    "vertexBuffSize:" + vertexBufferData.length
                        + "\ncolorBufferSize:" + colorBufferData.length
                        + "\nloadCount:" + pointCount,
                    infoFile.getParentFile().getAbsolutePath(),
                    infoFile.getName());
            }

            return new PlyData(vertexBuffer, colorBuffer, pointCount);
        } catch (IOException e) {
            return null;
        } finally {
            CloseUtils.closeQuietly(file);
        }
    }

    /**
     * Entry point. It requires the first line to be exactly "ply" and picks the parser from the
     * second line, testing "ascii" before "binary". For binary files, starRadius is replaced with
     * -0.5 unless the path contains "filter".
     */
    public static PlyData loadPly(String path, float starRadius) {
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {//判断文件是否存在
            RsLog.log("----------------file wrong " + path);
            return null;
        }

        RandomAccessFile fileStream = null;
        try {
            // 1.打开文件，读取一行，判断是否是ply
            fileStream = new RandomAccessFile(file, "r");
            String line = fileStream.readLine();
            if (!"ply".equals(line)) {
                RsLog.log("wrong ply");
                return null;
            }

            // 判断文件类型, 判斷編碼
            line = fileStream.readLine();
            if (line.contains("ascii")) {
                // Closed before delegating because parseAsciiPly opens its own stream from the
                // path. The finally block closes it again quietly.
                fileStream.close();
                return parseAsciiPly(path);
            } else if (line.contains("binary")) {
                if (!path.contains("filter")) {
                    starRadius = -0.5f;
                }
                return loadBinaryPly(path, starRadius);
            } else {
                RsLog.log("not support encoding");
                return null;
            }

        } catch (Exception e) {
            // Catches exceptions from either parser, including those loadBinaryPly lets through,
            // logs the message and returns null.
            RsLog.log("----------------readPlyPath " + e.getMessage());
            return null;
        } finally {
            // 关闭流
            CloseUtils.closeQuietly(fileStream);
        }
    }

    /**
     * Holds one loaded cloud: vertices as x,y,z floats and colors as r,g,b ints, three values per
     * point, for vertexCount points.
     */
    public static class PlyData {

        /**
         * Counts PlyData objects created minus those released, across all threads. Every change is
         * logged.
         */
        public static AtomicInteger instanceCount = new AtomicInteger(0);

        public volatile FloatBuffer vertices;
        public volatile IntBuffer colors;
        public volatile int vertexCount = 0;
        /**
         * Becomes positive on the first release, so a later release returns early without
         * decrementing instanceCount again.
         */
        public volatile AtomicInteger released = new AtomicInteger(0);

        public PlyData(FloatBuffer vertices, IntBuffer colors, int vertexCount) {
            int count = instanceCount.incrementAndGet();
            RsLog.log("----------------incrementAndGet=" + count);
            this.vertices = vertices;
            this.colors = colors;
            this.vertexCount = vertexCount;
        }
        public void release(String message) {

            if (released.get() > 0) {
                return;
            }

            int count = instanceCount.decrementAndGet();
            released.incrementAndGet();
            RsLog.log("----------------decrementAndGet=" + count + " " +message);

            // Setting the limit to 0 leaves nothing readable for other holders of the same buffer
            // object before the field is dropped.
            if (colors != null) {
                colors.limit(0);
                colors = null;
            }
            if (vertices != null) {
                vertices.limit(0);
                vertices = null;
            }
        }
        /**
         * Releases on garbage collection, so an instance never released explicitly still
         * decrements instanceCount. The released flag stops an earlier release from being counted
         * twice.
         */
        @Override public void finalize() throws Throwable {
            release("finalize");
            super.finalize();
        }
    }
}
