/*
 * Resolves reflective Type values into usable forms: one method picks a type argument out of a
 * parameterized type, widening a wildcard to its upper bound, and the other maps any Type to the
 * raw Class it erases to. getRawType calls itself on array components and wildcard bounds until it
 * reaches a Class or a parameterized type. Both methods pair each AppMethodBeat.i with an
 * AppMethodBeat.o on every exit, including just before a throw.
 */
package com.cydetec.ljdataunion.utils;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Arrays;

public class Types {

    /**
     * Returns the type argument at {@code index} of {@code type}, or its upper bound if it is a wildcard.
     */
    public static Type getParameterUpperBound(int index, ParameterizedType type) {
        AppMethodBeat.i(39627);
        Type[] types = type.getActualTypeArguments();
        // The index is zero-based, so List<String> with one argument fails for index 1 (1 <= 1),
        // while Map<String, ? extends Number> at index 1 passes and yields Number.
        if (types.length <= index) {
            IllegalArgumentException e = new IllegalArgumentException(
                "Expected at least " + index + " type argument(s) but got: " + Arrays.toString(types));
            AppMethodBeat.o(39627);
            throw e;
        }
        Type paramType = types[index];
        if (paramType instanceof WildcardType) {
            // A wildcard always reports at least one upper bound, Object when none is written, so
            // element 0 exists; a bare ? or a ? super T therefore gives Object.
            Type type2 = ((WildcardType) paramType).getUpperBounds()[0];
            AppMethodBeat.o(39627);
            return type2;
        }
        AppMethodBeat.o(39627);
        return paramType;
    }

    public static Class<?> getRawType(Type type) {
        AppMethodBeat.i(39616);
        if (type instanceof Class) {
            // type is a normal class.
            Class c = (Class) type;
            AppMethodBeat.o(39616);
            return c;

        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;

            // getRawType() returns Type instead of Class, so the result has to be checked.
            Type rawType = parameterizedType.getRawType();
            if (!(rawType instanceof Class)) {
                IllegalArgumentException e = new IllegalArgumentException();
                AppMethodBeat.o(39616);
                throw e;
            }
            Class c = (Class) rawType;
            AppMethodBeat.o(39616);
            return c;

        } else if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            // create a component class
            Class c = Array.newInstance(getRawType(componentType), 0).getClass();
            AppMethodBeat.o(39616);
            return c;

        } else if (type instanceof TypeVariable) {
            // we could use the variable's bounds, but that won't work if there are multiple. having a raw
            // type that's more general than necessary is okay
            AppMethodBeat.o(39616);
            return Object.class;

        } else if (type instanceof WildcardType) {
            // A wildcard erases like its first upper bound, so ? extends Number becomes Number.
            Class raw = getRawType(((WildcardType)type).getUpperBounds()[0]);
            AppMethodBeat.o(39616);
            return raw;
        } else {
            // Null and any other Type implementation end up here, and the message names the class
            // of the value that was passed.
            String className = type == null ? "null" : type.getClass().getName();
            IllegalArgumentException e = new IllegalArgumentException("Expected a Class, ParameterizedType, or "
                + "GenericArrayType, but <" + type + "> is of type " + className);
            AppMethodBeat.o(39616);
            throw e;
        }
    }
}
