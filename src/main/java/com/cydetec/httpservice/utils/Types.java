/*
 * Resolves any reflective Type to the Class it erases to, recursing through generic array
 * components and wildcard upper bounds. Class and ParameterizedType map directly, and type
 * variables always become Object. Any other Type implementation raises IllegalArgumentException.
 * Every return and throw path calls AppMethodBeat.o with the same id that was passed to
 * AppMethodBeat.i on entry.
 */
package com.cydetec.httpservice.utils;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Type类构造工具
 */
public class Types {

    /**
     * get Class instance.
     *
     * @param type input type
     *
     * @return result
     */
    public static Class<?> getRawType(Type type) {
        AppMethodBeat.i(51962);
        // The null check comes first, so none of the instanceof branches ever sees null.
        Util.checkNotNull(type, "type == null");

        if (type instanceof Class<?>) {
            // Type is a normal class.
            Class<?> clazz = (Class<?>) type;
            AppMethodBeat.o(51962);
            return clazz;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;

            Type rawType = parameterizedType.getRawType();
            // A parameterized type whose raw type is not a Class throws an
            // IllegalArgumentException that carries no message.
            if (!(rawType instanceof Class)) {
                IllegalArgumentException exception = new IllegalArgumentException();
                AppMethodBeat.o(51962);
                throw exception;
            }
            Class<?> clazz = (Class<?>) rawType;
            AppMethodBeat.o(51962);
            return clazz;
        }
        if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();

            // For example, List<String>[] has component List<String>, which resolves to
            // List.class. A zero-length List array is created only to obtain List[].class. A T[][]
            // resolves to Object[][].
            Class<?> clazz = Array.newInstance(getRawType(componentType), 0).getClass();
            AppMethodBeat.o(51962);
            return clazz;
        }
        // Bounds are ignored here, so <T extends Number> T still returns Object.class.
        if (type instanceof TypeVariable) {
            AppMethodBeat.o(51962);
            return Object.class;
        }
        if (type instanceof WildcardType) {
            // Only the first upper bound is used. "? extends Number" gives Number, and "? super
            // Integer" has upper bound Object, so it gives Object.class.
            Class<?> clazz = getRawType(((WildcardType) type).getUpperBounds()[0]);
            AppMethodBeat.o(51962);
            return clazz;
        }

        // This is reached only by Type implementations outside the four reflective interfaces and
        // Class.
        IllegalArgumentException exception = new IllegalArgumentException("Expected a Class, ParameterizedType, or " +
                "GenericArrayType, but <" + type + "> is of type " + type.getClass().getName());
        AppMethodBeat.o(51962);
        throw exception;
    }

}
