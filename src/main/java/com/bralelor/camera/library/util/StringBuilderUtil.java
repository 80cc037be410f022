/*
 * Builds a new StringBuilder that starts with the given text; a null argument appends the text
 * "null".
 */
package com.bralelor.camera.library.util;

public class StringBuilderUtil {
    public static StringBuilder create(String str){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str);
        return stringBuilder;
    }
}
