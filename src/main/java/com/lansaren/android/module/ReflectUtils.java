/*
 * Creates an object by calling the constructor of cClass whose parameter types match tClass,
 * passing args, even when that constructor is not public.
 */
package com.lansaren.android.module;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReflectUtils {


    public static Object createInstance(Class cClass, Class[] tClass, Object[] args) throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {

        Class constructParam[] = tClass;
        Constructor c;
        Object object = null;
        try {
            c = cClass.getDeclaredConstructor(constructParam);
            // setAccessible lets a private constructor be invoked; any exception propagates
            // unchanged to the caller.
            c.setAccessible(true);
            object = c.newInstance(args);
        } catch (Exception e) {
            throw e;
        }
        return object;
    }

}
