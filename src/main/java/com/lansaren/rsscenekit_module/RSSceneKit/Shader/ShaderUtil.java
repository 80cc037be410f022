/*
 * Builds OpenGL ES 2.0 programs from vertex and fragment shader sources read out of the app's
 * assets. createProgram loads and compiles each shader, links them, and caches the resulting id
 * per path pair. The cache is tied to the EGL context that is current during the call.
 * createProgram must therefore run on a thread with a current GL context. Every step reports
 * failure by returning 0 rather than throwing, except GL errors found by checkGlError.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Shader;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class ShaderUtil {

    /**
     * 存放编译好的shader Map<vertexPath+fragmentPath, programId>
     */
    public static HashMap<String, Integer> programCache = new HashMap<>();

    /**
     * The EGL context the cached program ids belong to.
     */
    private static EGLContext cacheContext;

    /**
     * Drains the GL error queue, but throws a RuntimeException tagged with op as soon as any error
     * is found.
     */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError " + error;
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * 创建shader句柄
     *
     * @param context      上下文
     * @param vertexPath   顶点着色器
     * @param fragmentPath 片段着色器
     * @return OpenGL ES执行程序
     */
    public static int createProgram(final Context context, final String vertexPath,
            final String fragmentPath) {
        int program = 0;
        // A cache hit in the same EGL context returns the stored id without any GL calls.
        final EGLContext currentContext = EGL14.eglGetCurrentContext();
        // Program ids are only meaningful in the context that created them, so a switch to another
        // context discards every cached id before lookup.
        if (!currentContext.equals(cacheContext)) {
            programCache.clear();
            cacheContext = currentContext;
        }
        if (programCache.containsKey(vertexPath + fragmentPath)) {
            return programCache.get(vertexPath + fragmentPath);
        }
        final int vertexShader = loadVertexShader(context, vertexPath);
        if (vertexShader == 0) {
            return 0;
        }
        final int fragmentShader = loadFragmentShader(context, fragmentPath);
        // The compiled vertex shader is deleted here so that a failed fragment compile does not
        // leave it behind.
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fragmentShader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // On a failed link the program is deleted and 0 is stored under the same key, so later
            // calls for this path pair return 0 from the cache without relinking.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                String info = GLES20.glGetProgramInfoLog(program);
                GLES20.glDeleteProgram(program);
                program = 0;
            }
            programCache.put(vertexPath + fragmentPath, program);
        }

        return program;
    }

    public static int loadFragmentShader(final Context context, final String fragmentPath) {
        final String fragmentShaderSource = readShaderSource(context, fragmentPath);
        final int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderSource);
        return fragmentShader;
    }

    /**
     * Returns the asset's text decoded as UTF-8, or null if opening or reading fails, since any
     * exception is swallowed; compileShader then turns that null into 0.
     */
    public static String readShaderSource(Context context, String shaderFileName) {
        String sShaderSource = null;
        InputStream shaderFile;
        try {
            shaderFile = context.getAssets().open(shaderFileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int nextByte;
            // Reads one byte at a time until read() returns -1 at end of stream.
            while ((nextByte = shaderFile.read()) != -1) {
                bos.write(nextByte);
            }
            byte[] data = bos.toByteArray();
            bos.close();
            shaderFile.close();
            sShaderSource = new String(data, "UTF-8");
            // Windows line endings are normalised to plain newlines before the source reaches the
            // GL compiler.
            sShaderSource = sShaderSource.replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
        }
        return sShaderSource;
    }

    public static int compileShader(int shaderType, String source) {
        int shader = 0;
        // A null source, such as one from a failed asset read, returns 0 without creating a GL
        // shader object.
        if (source == null) {
            return 0;
        }
        shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // On a compile failure the shader object is deleted and 0 is returned, so callers only
            // ever receive a usable id or 0.
            if (compiled[0] == 0) {
                String msg = "Could not compile shader " + shaderType + ":";
                String info = GLES20.glGetShaderInfoLog(shader);
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    public static int loadVertexShader(final Context context, final String vertexPath) {
        final String vertexShaderSource = readShaderSource(context, vertexPath);
        return compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
    }
}
