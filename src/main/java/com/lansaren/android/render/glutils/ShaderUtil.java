package com.lansaren.android.render.glutils;

import android.content.Context;
import android.opengl.GLES20;

import com.lansaren.android.base.RsBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Compiles and links shader programs from asset files, caching program ids by path pair.
 */
public class ShaderUtil {

    /**
     * Program ids by vertexPath + fragmentPath. Clear it when a new GL context is created.
     */
    public static HashMap<String, Integer> programCache = new HashMap<>();

    /**
     * Returns 0 when either shader cannot be read or compiled, or when linking fails.
     */
    public static int createProgram(String vertexPath, String fragmentPath) {
        Integer cached = programCache.get(vertexPath + fragmentPath);
        if (cached != null) {
            return cached;
        }
        Context context = RsBase.application;
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, readShaderSource(context, vertexPath));
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, readShaderSource(context, fragmentPath));
        if (fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteProgram(program);
                program = 0;
            }
            programCache.put(vertexPath + fragmentPath, program);
        }
        return program;
    }

    /**
     * Reads an asset as UTF-8 with CRLF turned into LF; null when it cannot be read.
     */
    public static String readShaderSource(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            return new String(bos.toByteArray(), "UTF-8").replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns 0 for a null source or when compilation fails; a failed shader is deleted.
     */
    public static int compileShader(int shaderType, String source) {
        if (source == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }
}
