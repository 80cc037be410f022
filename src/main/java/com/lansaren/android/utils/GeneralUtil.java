/*
 * Converts 16-float matrices to and from text and back again. The text holds four values per line,
 * separated by single spaces, with a newline after every fourth value. The plain parser keeps the
 * text rows in array order. The transposed parser and reformatMatrixString swap rows and columns.
 * The remaining public methods are aliases that delegate to these.
 */
package com.lansaren.android.utils;

import android.opengl.Matrix;

public class GeneralUtil {



    /**
     * The writer and all three parsers share these separators. Changing either one stops older
     * text from parsing.
     */
    private static final String LINE_TAGS = "\n";

    private static final String ITEM_TAGS = " ";

    /**
     * A null array gives "". For 16 values the output ends with a newline. A length that is not a
     * multiple of four ends with a space instead.
     */
    public static String matrixToString(float[] matrix) {
        if (matrix == null) return "";
        String tempString = "";
        for (int i = 0; i < matrix.length; i++) {
            tempString += matrix[i];
            if ((i + 1) % 4 == 0) tempString += LINE_TAGS;
            else tempString += ITEM_TAGS;
        }
        return tempString;
    }

    public static float[] stringToMatrix(String matrixString) {
        // Null or empty text gives the identity matrix, whereas the transposed variant returns
        // null.
        if (matrixString == null || "".equals(matrixString)) {
            float[] identity = new float[16];
            Matrix.setIdentityM(identity, 0);
            return identity;
        }
        float[] matrix = new float[16];
        // More than four lines, or more than four values on a line, overflows this array and
        // throws. Fewer leaves zeros. An empty item, caused by doubled or leading spaces, makes
        // parseFloat throw.
        float[][] tempMatrix = new float[4][4];

        // split drops trailing empty strings, so the final newline written by matrixToString adds
        // no fifth line.
        String[] lineTags = matrixString.split(LINE_TAGS);
        for (int i = 0; i < lineTags.length; i++) {
            String[] itemTags = lineTags[i].split(ITEM_TAGS);
            for (int j = 0; j < itemTags.length; j++) {
                tempMatrix[i][j] = Float.parseFloat(itemTags[j]);
            }
        }

        for (int i = 0; i < tempMatrix.length; i++) {
            float[] matrixLine = tempMatrix[i];
            for (int j = 0; j < matrixLine.length; j++) {
                // Text line i fills indices 4i to 4i + 3. This makes the method the inverse of
                // matrixToString for a 16-value array.
                matrix[i * 4 + j] = tempMatrix[i][j];
            }
        }

        return matrix;
    }

    public static float[] stringToMatrixTransposed(String matrixString) {
        // Returns null when StringUtil.isEmpty reports the text as empty.
        if (StringUtil.isEmpty(matrixString)) return null;
        float[] matrix = new float[16];
        float[][] tempMatrix = new float[4][4];

        String[] lineTags = matrixString.split(LINE_TAGS);
        for (int i = 0; i < lineTags.length; i++) {
            String[] itemTags = lineTags[i].split(ITEM_TAGS);
            for (int j = 0; j < itemTags.length; j++) {
                // Storing at [j][i] transposes the matrix. For example, the second value on the
                // first line (i = 0, j = 1) ends up at array index 4.
                tempMatrix[j][i] = Float.parseFloat(itemTags[j]);
            }
        }

        for (int i = 0; i < tempMatrix.length; i++) {
            float[] matrixLine = tempMatrix[i];
            for (int j = 0; j < matrixLine.length; j++) {
                matrix[i * 4 + j] = tempMatrix[i][j];
            }
        }

        return matrix;
    }

    /**
     * Parses the text transposed and writes it back out, giving the text of the transposed matrix.
     * Empty input gives "".
     */
    public static String reformatMatrixString(String matrixString) {
        if (StringUtil.isEmpty(matrixString)) return "";
        float[] matrix = new float[16];
        float[][] tempMatrix = new float[4][4];

        String[] lineTags = matrixString.split(LINE_TAGS);
        for (int i = 0; i < lineTags.length; i++) {
            String[] itemTags = lineTags[i].split(ITEM_TAGS);
            for (int j = 0; j < itemTags.length; j++) {
                tempMatrix[j][i] = Float.parseFloat(itemTags[j]);
            }
        }

        for (int i = 0; i < tempMatrix.length; i++) {
            float[] matrixLine = tempMatrix[i];
            for (int j = 0; j < matrixLine.length; j++) {
                matrix[i * 4 + j] = tempMatrix[i][j];
            }
        }

        return matrixToString(matrix);
    }

    public enum RotSeq {
        zyx, zyz, zxy, zxz, yxz, yxy, yzx, yzy, xyz, xyx, xzy, xzx
    }

    /**
     * Matrix2String, String2Matrix and parseMatrix are plain aliases for matrixToString and
     * stringToMatrix.
     */
    public static String Matrix2String(float[] matrix) {
        return matrixToString(matrix);
    }

    public static float[] String2Matrix(String matrixString) {
        return stringToMatrix(matrixString);
    }

    public static float[] parseMatrix(String matrixString) {
        return stringToMatrix(matrixString);
    }

    /**
     * The transpose of the matrix text, as reformatMatrixString.
     */
    public static String reverseMatrix(String matrixString) {
        return reformatMatrixString(matrixString);
    }
}
