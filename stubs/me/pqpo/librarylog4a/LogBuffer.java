/*
 * Stand-in for Log4a's LogBuffer (me.pqpo.librarylog4a, served only by JitPack). The library keeps
 * lines in an mmap'd buffer file through its native part; this stand-in appends each line straight
 * to the log file, so the buffer file only marks that the printer is set up.
 */
package me.pqpo.librarylog4a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class LogBuffer {

    private final String bufferPath;
    private final int capacity;
    private final boolean compress;
    private String logPath;
    private OutputStream out;

    public LogBuffer(String bufferPath, int capacity, String logPath, boolean compress) throws IOException {
        this.bufferPath = bufferPath;
        this.capacity = capacity;
        this.compress = compress;
        File buffer = new File(bufferPath);
        if (!buffer.exists()) {
            File parent = buffer.getParentFile();
            if (parent != null) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            //noinspection ResultOfMethodCallIgnored
            buffer.createNewFile();
        }
        this.logPath = logPath;
    }

    public synchronized String getLogPath() {
        return logPath;
    }

    public String getBufferPath() {
        return bufferPath;
    }

    public int getBufferSize() {
        return capacity;
    }

    public synchronized void write(String log) {
        try {
            if (out == null) {
                out = new FileOutputStream(logPath, true);
            }
            out.write(log.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            closeQuietly();
        }
    }

    public synchronized void flushAsync() {
        if (out != null) {
            try {
                out.flush();
            } catch (IOException e) {
                closeQuietly();
            }
        }
    }

    public synchronized void changeLogPath(String logPath) {
        closeQuietly();
        this.logPath = logPath;
    }

    public synchronized void release() {
        closeQuietly();
    }

    private void closeQuietly() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                // ignored
            }
            out = null;
        }
    }
}
