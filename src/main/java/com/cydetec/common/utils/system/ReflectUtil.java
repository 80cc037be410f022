/*
 * Wraps Java reflection to read fields, call methods and create instances by class name. Most
 * helpers catch failures, log them and return null. invokeStaticMethod and the ClassLoader
 * overload of invokeMethod instead pass the checked reflection exceptions to the caller, and the
 * Class-based getInstance turns failure into a RuntimeException. Lookups differ in reach:
 * getDeclaredField sees any field declared by the named class itself, while getField,
 * getStaticField and the method helpers use public lookups that include inherited members.
 */
package com.cydetec.common.utils.system;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydetec.common.utils.base.LogUtil;
import com.cydetec.common.utils.base.StringUtil;
import com.cydetec.common.utils.java.Objects;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Java反射:字段Field，方法Method
 */
public class ReflectUtil {
    private static final String TAG = ReflectUtil.class.getSimpleName();

    /**
     * Blocks instantiation, including reflective calls to this constructor.
     */
    private ReflectUtil() {
        throw new IllegalStateException("Do not need instantiate!");
    }

    /**
     * 获取对象字段值（BaseField）
     *
     * @param className     类名
     * @param baseObjectKey object key
     * @param fieldName     字段名称
     * @return field object
     */
    public static final Object getDeclaredField(String className, Object baseObjectKey, String fieldName) {
        // A null target returns null before the class is loaded.
        if (null == baseObjectKey) {
            return null;
        }
        try {
            Class<?> localClass = Class.forName(className);
            Field localField = localClass.getDeclaredField(fieldName);
            // setAccessible lets private fields be read; any exception, such as an unknown class
            // or field, is logged and gives null.
            localField.setAccessible(true);
            return localField.get(baseObjectKey);
        } catch (Exception e) {
            LogUtil.e(TAG, "getDeclaredField got Exception:", e);
        }
        return null;
    }

    /**
     * 获取类的对象属性值
     *
     * @param className     类名
     * @param baseObjectKey 目标对象，为 null 时返回 null
     * @param fieldName     属性变量名
     * @return 属性值
     */
    @Nullable
    public static final Object getField(String className, Object baseObjectKey, String fieldName) {
        if (null == baseObjectKey) {
            return null;
        }
        try {
            Class<?> localClass = Class.forName(className);
            // Only public fields, declared or inherited, are found; a non-public name throws
            // NoSuchFieldException, which is caught and logged, and null is returned.
            Field localField = localClass.getField(fieldName);
            if (null != localField) {
                return localField.get(baseObjectKey);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getStaticField got Exception:", e);
        }
        return null;
    }

    /**
     * 创建任意Java对象
     *
     * @param tClass 类名
     * @return 创建的对象
     */
    public static <T> T getInstance(@NonNull Class<T> tClass) {
        // Delegates with null types, so the no-argument constructor is used.
        return getInstance(tClass, null, null);
    }

    /**
     * 获取静态字段值（BaseField）
     *
     * @param className 类名
     * @param fieldName 字段名
     * @return field object
     */
    public static final Object getStaticField(String className, String fieldName) {
        try {
            Class<?> localClass = Class.forName(className);
            Field localField = localClass.getField(fieldName);
            if (null != localField) {
                // The receiver is ignored for a static field, so any object works here; a
                // non-static field needs an instance of the class, so reading one fails with a
                // logged exception.
                return localField.get("");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getStaticField got Exception:", e);
        }
        return null;
    }

    /**
     * 执行任意Java方法
     *
     * @param classLoader       ClassLoader
     * @param className         类名
     * @param methodName        方法名
     * @param targetObj         调用方法的对象
     * @param parameterTypes    参数类型列表
     * @param parameterValues   传入的参数
     */
    public static Object invokeMethod(ClassLoader classLoader, String className, String methodName, Object targetObj, Class<?>[] parameterTypes, Object... parameterValues) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (null == targetObj) {
            return null;
        }
        // Loads the class through the given loader without initializing it at load time.
        Class staticClass = Class.forName(className, false, classLoader);
        if (null != staticClass) {
            // getMethod finds only public methods, including inherited ones. Lookup and invocation
            // errors propagate to the caller, and exceptions thrown by the target arrive wrapped
            // in InvocationTargetException.
            Method method = staticClass.getMethod(methodName, parameterTypes);
            if (null != method) {
                method.setAccessible(true);
                return method.invoke(targetObj, parameterValues);
            }
        }
        return null;
    }

    /**
     * 执行任意Java静态方法
     *
     * @param className       类名
     * @param methodName      方法名
     * @param parameterTypes  参数类型列表
     * @param parameterValues 传入的参数
     */
    public static Object invokeStaticMethod(@NonNull String className, @NonNull String methodName, Class<?>[] parameterTypes, Object... parameterValues) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Both names are required; these checks throw before any class is loaded.
        Objects.requireNonNull(className, "class name can not be null!");
        Objects.requireNonNull(methodName, "method name can not be null!");

        Class<?> staticClass = Class.forName(className);
        Method method = staticClass.getMethod(methodName, parameterTypes);
        if (null != method) {
            method.setAccessible(true);
            // Invokes with a null receiver, which works only for static methods; an instance
            // method throws NullPointerException.
            return method.invoke(null, parameterValues);
        }
        return null;
    }

    /**
     * 创建任意Java对象
     *
     * @param tClass     类名
     * @param paramTypes 构造函数类型
     * @param args       构造函数输入参数
     * @return 创建的对象
     */
    public static <T> T getInstance(@NonNull Class<T> tClass, Class<?>[] paramTypes, Object[] args) {
        T t = null;

        try {
            // A null paramTypes selects the no-argument constructor and args is then unused;
            // otherwise the constructor matching paramTypes receives args.
            if (null == paramTypes) {
                Constructor<T> c = tClass.getDeclaredConstructor();
                c.setAccessible(true);
                t = c.newInstance();
            } else {
                Constructor<T> c = tClass.getDeclaredConstructor(paramTypes);
                c.setAccessible(true);
                t = c.newInstance(args);
            }
        } catch (NoSuchMethodException e) {
            String err = Log.getStackTraceString(e);
        } catch (InstantiationException e) {
            String err = Log.getStackTraceString(e);
        } catch (IllegalAccessException e) {
            String err = Log.getStackTraceString(e);
        } catch (IllegalArgumentException e) {
            String err = Log.getStackTraceString(e);
        } catch (InvocationTargetException e) {
            String err = Log.getStackTraceString(e);
        }

        // Every caught failure leaves t null and ends here as a RuntimeException; exceptions not
        // in the catch list propagate unchanged.
        if (null == t) {
            throw new RuntimeException("can't instantiate " + tClass + "whether it is not static");
        }

        return t;
    }

    /**
     * 反射调用方法
     *
     * @param className       类名
     * @param methodName      方法名
     * @param targetObj       调用方法的对象
     * @param parameterTypes  参数类型列表
     * @param parameterValues 传入的参数
     */
    public static Object invokeMethod(String className, String methodName, Object targetObj, Class<?>[] parameterTypes, Object... parameterValues) {
        if (null == targetObj) {
            return null;
        }
        try {
            // Unlike the ClassLoader overload, this one loads with the default loader and
            // initializes the class. It also catches every exception, logs it and returns null.
            Class<?> localClass = Class.forName(className);
            Method localMethod = localClass.getMethod(methodName, parameterTypes);
            if (null != localMethod) {
                localMethod.setAccessible(true);
                return localMethod.invoke(targetObj, parameterValues);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "invokeStaticMethod got Exception:", e);
        }
        return null;
    }

    /**
     * 反射实例化class
     *
     * @param clsName 类名
     * @return 新建的实例
     */
    public static Object getInstance(@NonNull String clsName) {
        Object object = null;
        ReflectiveOperationException operationException = null;
        try {
            // The name passes through StringUtil.trim first. The constructor is not made
            // accessible, so a non-public one fails with IllegalAccessException, which is logged,
            // and null is returned.
            object = Class.forName(StringUtil.trim(clsName)).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InstantiationException | InvocationTargetException e) {
            operationException = e;
        }

        if (null == object) {
            LogUtil.e(TAG, "getInstance got Exception:", operationException);
        }

        return object;
    }
}
