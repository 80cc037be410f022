// Stand-in for the carrier one-login SDK's BeanFormatter (com.sdk.util), which no registry
// serves: renders a bean's declared fields for its toString.
package com.sdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class BeanFormatter {

    private BeanFormatter() {
    }

    /**
     * "SimpleName{field=value, ...}" over the object's own non-static fields.
     */
    public static String format(Object bean) {
        if (bean == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bean.getClass().getSimpleName()).append('{');
        boolean first = true;
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(bean);
                if (!first) {
                    sb.append(", ");
                }
                sb.append(field.getName()).append('=').append(value);
                first = false;
            } catch (IllegalAccessException | RuntimeException e) {
                // fields that cannot be read are left out
            }
        }
        return sb.append('}').toString();
    }
}
