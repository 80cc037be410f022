/*
 * Reads the build ID of a bundled native library by running the shell file command on its path in
 * the app's native library directory and scanning the command output. The result is an empty
 * string when the command or the reading throws, and null when no field contains BuildID.
 */
package com.ke.non_fatal_error;

import android.content.Context;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Helper {

    public static String getSOBuildId(Context context, String so) {
        AppMethodBeat.i(110028);
        Process process = null;
        String res = "";
        // so文件路径
        File f = new File(context.getApplicationInfo().nativeLibraryDir, so);
        try {
            // 执行 file 命令读取 so 信息
            process = Runtime.getRuntime().exec(String.format("file %s", f.toString()));
            res = parseBuildId(process.getInputStream());
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        AppMethodBeat.o(110028);
        return res;
    }

    private static String parseBuildId(InputStream resultStream) throws IOException {
        AppMethodBeat.i(110054);
        String buildId = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(resultStream));
        String outputArray;
        String line;
        while ((line = reader.readLine()) != null) {
            outputArray = line;
            String[] output = outputArray.split(",");
            for (int i = 0; i < output.length; i++) {
                if (output[i].contains("BuildID")) {
                    // After the comma split, a field usually starts with one space, but the '='
                    // index is taken from the untrimmed field. With exactly one leading space, the
                    // substring therefore starts just past '=': for example, " BuildID[sha1]=ab12"
                    // gives "ab12".
                    buildId = output[i].trim().substring(output[i].indexOf("="));
                    AppMethodBeat.o(110054);
                    return buildId;
                }
            }
        }
        AppMethodBeat.o(110054);
        return buildId;
    }

}
