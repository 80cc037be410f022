/*
 * Reads a whole InputStream either as text or as raw bytes, and returns null for a null stream.
 * Text reading swallows any failure and returns whatever was read so far, while byte reading
 * returns null on IOException. Each AppMethodBeat.i call is paired with an o call with the same id
 * on every exit path.
 */
package com.cydetec.common.utils.io;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressWarnings("unused")
public final class IoStreamUtil {
    private static final String TAG;

    static {
        AppMethodBeat.i(78932);
        TAG = IoStreamUtil.class.getSimpleName();
        AppMethodBeat.o(78932);
    }

    private IoStreamUtil() {
        AppMethodBeat.i(78873);
        IllegalStateException e = new IllegalStateException("No instance");
        AppMethodBeat.o(78873);
        throw e;
    }

    /**
     * 将io转化成字符串
     *
     * @param inputStream 文件流对象
     * @return 字符串
     */
    public static final String readStringFromStream(InputStream inputStream) {
        AppMethodBeat.i(78901);
        if (inputStream == null) {
            AppMethodBeat.o(78901);
            return null;
        }

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        try {
            // The reader uses the platform default charset, and closing it in the finally block
            // also closes the caller's stream.
            br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                // Every line gets a CRLF ending, including the last one, so input a\nb yields
                // a\r\nb\r\n and the original line endings are not kept.
                sb.append("\r\n");
            }
        } catch (Throwable e) {
            // 读取出错时返回已读到的内容
        } finally {
            CloseableUtil.closeSilently(br);
        }

        String resultString = sb.toString();
        AppMethodBeat.o(78901);
        return resultString;
    }

    /**
     * IO流转换成byte[]
     *
     * @param inStream 输入流
     * @return 转换后的
     */
    public static byte[] streamToBytes(InputStream inStream) {
        AppMethodBeat.i(78928);
        if (inStream == null) {
            AppMethodBeat.o(78928);
            return null;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int length = 0;
        try {
            // read returns -1 only at end of stream, which stops the loop; the input stream itself
            // is left open for the caller to close.
            while ((length = inStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, length);
            }
            buffer = outputStream.toByteArray();
            outputStream.flush();
            return buffer;
        } catch (IOException e) {
            return null;
        } finally {
            CloseableUtil.closeSilently(outputStream);
            AppMethodBeat.o(78928);
        }

    }
}
