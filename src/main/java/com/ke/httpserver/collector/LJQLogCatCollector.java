/*
 * Runs the logcat command as a child process and reads back at most a given number of lines from
 * its dump. The lines come back either as a list or as one newline-joined string. Both collectors
 * build the same arguments: logcat, an optional -b buffer, the *:D filter, then the tail arguments
 * from logcatArguments. If the process fails to start, the failure is logged and the collector
 * returns null. A read failure is appended to the output as an [error:...] entry, and the process
 * is destroyed once reading ends.
 */
package com.ke.httpserver.collector;

import androidx.annotation.Nullable;

import com.ke.httpserver.LJQTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LJQLogCatCollector {

    /**
     * Substituted by the collectors for any count of zero or less before they build arguments.
     */
    public static final int DEFAULT_LOG_LINES = 400;

    public static List<String> collectLogCat(int logLines) {
        // Passing no buffer name leaves out -b, so logcat reads its default buffers.
        return collectLogCat(null, logLines);
    }

    @Nullable
    public static String collectLogCatRStr(@Nullable String bufferName, int logLines) {
        List<String> commandLine = new ArrayList<>();
        commandLine.add("logcat");
        if (!LJQTools.isEmpty(bufferName)) {
            commandLine.add("-b");
            commandLine.add(bufferName);
        }
        commandLine.add("*:D");

        // Replacing non-positive counts here keeps both the -t value and the read-loop bound above
        // zero.
        if (logLines <= 0) {
            logLines = DEFAULT_LOG_LINES;
        }
        commandLine.addAll(logcatArguments(logLines));
        Process process = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder();
            // Merging stderr into stdout makes any logcat error text arrive as ordinary lines in
            // the result.
            process = processBuilder.command(commandLine).redirectErrorStream(true).start();
        } catch (Throwable e) {
            LJQTools.w("collectLogCat exception: %s", e.toString());
        }
        if (process == null) {
            return null;
        }
        LJQTools.i("Retrieving logcat output (buffer:" + (bufferName == null ? "default" : bufferName) + ")...");
        StringBuilder stringBuilder=new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Counting logLines down caps the kept lines at the requested number; a null line
            // means the dump ended first.
            for (; logLines > 0; --logLines) {
                line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                stringBuilder.append(line).append("\n");
            }
        } catch (Throwable error) {
            stringBuilder.append("\n[error:" + error.toString() + "]");
        } finally {
            process.destroy();
        }
        return stringBuilder.toString();
    }

    /**
     * Splits a comma-joined string, so 50 gives [-t, 50, -d, -v, threadtime]: the last 50 entries,
     * dump then exit, thread-time format. A negative count becomes DEFAULT_LOG_LINES, but zero
     * passes through. Arrays.asList gives a fixed-size list, so callers copy it with addAll.
     */
    public static List<String> logcatArguments(int logLines) {
        List<String> commandLine = Arrays.asList(
                ("-t,"
                        + (logLines < 0 ? DEFAULT_LOG_LINES : logLines)
                        + ",-d,-v,threadtime"
                ).split(","));

        return commandLine;
    }

    public static List<String> collectLogCat(@Nullable String bufferName, int logLines) {
        List<String> commandLine = new ArrayList<>();
        commandLine.add("logcat");
        if (!LJQTools.isEmpty(bufferName)) {
            commandLine.add("-b");
            commandLine.add(bufferName);
        }
        commandLine.add("*:D");

        if (logLines <= 0) {
            logLines = DEFAULT_LOG_LINES;
        }
        commandLine.addAll(logcatArguments(logLines));
        Process process = null;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder();
            process = processBuilder.command(commandLine).redirectErrorStream(true).start();
        } catch (Throwable e) {
            LJQTools.w("collectLogCat exception: %s", e.toString());
        }
        if (process == null) {
            return null;
        }
        LJQTools.i("Retrieving logcat output (buffer:" + (bufferName == null ? "default" : bufferName) + ")...");
        List<String> output = new ArrayList<>();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            for (; logLines > 0; --logLines) {
                line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                output.add(line);
            }
        } catch (Throwable error) {
            // The error entry shares the list with log lines, so callers see it as the last
            // element.
            output.add("\n[error:" + error.toString() + "]");
        } finally {
            process.destroy();
        }
        return output;
    }
}
