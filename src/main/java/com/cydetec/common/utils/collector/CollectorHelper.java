package com.cydetec.common.utils.collector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Reflection helpers for the collectors: dump a class's constants or static getters as
 * "name=value" lines.
 */
public final class CollectorHelper {

    public static final String SEPARATOR = "\n";

    private CollectorHelper() {
    }

    /**
     * @return the collected content, Collector.NOT_AVAILABLE when a collector gave nothing
     */
    public static String translate(String id, String content) {
        if (content == null || content.length() == 0) {
            return Collector.NOT_AVAILABLE;
        }
        return content;
    }

    /**
     * One "prefix.NAME=value" line per public static field of cls.
     */
    public static String collectConstants(Class<?> cls, String prefix) {
        StringBuilder result = new StringBuilder();
        for (Field field : cls.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (prefix != null && prefix.length() > 0) {
                result.append(prefix).append('.');
            }
            result.append(field.getName()).append('=');
            try {
                Object value = field.get(null);
                if (value != null) {
                    if (value.getClass().isArray()) {
                        String text = Arrays.deepToString(new Object[] {value});
                        result.append(text, 1, text.length() - 1);
                    } else {
                        result.append(value);
                    }
                }
            } catch (Exception e) {
                result.append(Collector.NOT_AVAILABLE);
            }
            result.append(SEPARATOR);
        }
        return result.toString();
    }

    /**
     * One "getterName=value" line per public static no-argument get* method of cls.
     */
    public static String collectStaticGettersResults(Class<?> cls) {
        StringBuilder result = new StringBuilder();
        for (Method method : cls.getMethods()) {
            if (method.getParameterTypes().length == 0
                    && Modifier.isStatic(method.getModifiers())
                    && (method.getName().startsWith("get") || method.getName().startsWith("is"))
                    && !"getClass".equals(method.getName())) {
                try {
                    Object value = method.invoke(null);
                    result.append(method.getName()).append('=').append(value).append(SEPARATOR);
                } catch (Exception ignored) {
                    // a getter that needs a permission or fails is left out
                }
            }
        }
        return result.toString();
    }
}
