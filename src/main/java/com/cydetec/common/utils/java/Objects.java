/*
 * Provides static null-tolerant helpers for comparison, equality, hashing, null checks and string
 * conversion, built on java.util.Arrays and on each object's own equals, hashCode and toString.
 * The methods share no state, and each one brackets its work with a matching AppMethodBeat i and o
 * call, including before every throw.
 */
package com.cydetec.common.utils.java;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Arrays;
import java.util.Comparator;

@SuppressWarnings("unused")
public final class Objects {
    /**
     * Unlike the other utility classes, this constructor does not throw; it is private, so only
     * code inside this class can create an instance.
     */
    private Objects() {
    }

    /**
     * 使用比较器比较两个对象，引用相同时直接返回 0
     */
    public static <T> int compare(T a, T b, Comparator<? super T> c) {
        AppMethodBeat.i(85652);
        // Identity short-circuits, so the comparator is not called when both arguments are the
        // same reference or both are null; if only one is null, the comparator receives it and
        // must handle it.
        if (a == b) {
            AppMethodBeat.o(85652);
            return 0;
        }

        int result = c.compare(a, b);
        AppMethodBeat.o(85652);
        return result;
    }

    /**
     * Returns true if the arguments are deeply equal to each other and false otherwise.
     */
    public static boolean deepEquals(Object a, Object b) {
        AppMethodBeat.i(85707);
        // When at least one argument is null, the result is true only if both are null.
        if (a == null || b == null) {
            boolean equals = (a == b);
            AppMethodBeat.o(85707);
            return equals;
        } else if (a instanceof Object[] && b instanceof Object[]) {
            // Any pair of reference-type arrays, such as String[] against Integer[][], goes
            // through Arrays.deepEquals, which recurses into nested arrays, including nested
            // primitive arrays.
            boolean equals = Arrays.deepEquals((Object[]) a, (Object[]) b);
            AppMethodBeat.o(85707);
            return equals;
        } else if (a instanceof boolean[] && b instanceof boolean[]) {
            boolean equals = Arrays.equals((boolean[]) a, (boolean[]) b);
            AppMethodBeat.o(85707);
            return equals;
        } else if (a instanceof byte[] && b instanceof byte[]) {
            boolean equals = Arrays.equals((byte[]) a, (byte[]) b);
            AppMethodBeat.o(85707);
            return equals;
        } else if (a instanceof char[] && b instanceof char[]) {
            boolean equals = Arrays.equals((char[]) a, (char[]) b);
            AppMethodBeat.o(85707);
            return equals;
        } else if (a instanceof double[] && b instanceof double[]) {
            // Arrays.equals for doubles compares values the way Double.equals does, so NaN equals
            // NaN but 0.0 and -0.0 differ.
            boolean equals = Arrays.equals((double[]) a, (double[]) b);
            AppMethodBeat.o(85707);
            return equals;
        } else if (a instanceof float[] && b instanceof float[]) {
            boolean equals = Arrays.equals((float[]) a, (float[]) b);
            AppMethodBeat.o(85707);
            return equals;
        } else if (a instanceof int[] && b instanceof int[]) {
            boolean equals = Arrays.equals((int[]) a, (int[]) b);
            AppMethodBeat.o(85707);
            return equals;
        } else if (a instanceof long[] && b instanceof long[]) {
            boolean equals = Arrays.equals((long[]) a, (long[]) b);
            AppMethodBeat.o(85707);
            return equals;
        } else if (a instanceof short[] && b instanceof short[]) {
            boolean equals = Arrays.equals((short[]) a, (short[]) b);
            AppMethodBeat.o(85707);
            return equals;
        } else {
            // This branch is also reached for arrays of different element types, such as int[]
            // against long[]; array equals is identity there, so the result is false.
            boolean equals = a.equals(b);
            AppMethodBeat.o(85707);
            return equals;
        }
    }

    /**
     * Returns true if the arguments are equal to each other and false otherwise.
     * Consequently, if both arguments are null, true is returned and if exactly one argument is
     * null, false is returned. Otherwise, equality is determined by using the
     * {@link Object#equals equals} method of the first argument.
     */
    public static boolean equals(Object a, Object b) {
        AppMethodBeat.i(85713);
        // Only a's equals is consulted, so an asymmetric equals can make equals(a, b) differ from
        // equals(b, a).
        boolean equals = a == null ? b == null : a.equals(b);
        AppMethodBeat.o(85713);
        return equals;
    }

    /**
     * Generates a hash code for a sequence of input values. The hash code is generated as if all
     * the input values were placed into an array, and that array were hashed by calling
     * {@link Arrays#hashCode(Object[])}.
     * <p>
     * <p>This method is useful for implementing {@link Object#hashCode()} on objects containing
     * multiple fields. For example, if an object that has three fields, {@code x}, {@code y}, and
     * {@code z}, one could write:
     * <blockquote><pre>
     * &#064;Override public int hashCode() {
     * return Objects.hash(x, y, z);
     * }
     * </pre></blockquote>
     * <p>
     * <p><b>Warning: When a single object reference is supplied, the returned value will differ from
     * that returned by {@link #hashCode(Object)}.</b> This value should not be used as a key for a
     * persistent data store.
     */
    public static int hash(Object... o) {
        AppMethodBeat.i(85717);
        // Arrays.hashCode starts at 1 and folds in each element as 31 * h + hashCode, with null
        // counting as 0. So hash("a") is 31 + 97 = 128, while hashCode("a") is 97, and hash() with
        // no arguments is 1.
        int hash = Arrays.hashCode(o);
        AppMethodBeat.o(85717);
        return hash;
    }

    /**
     * Null-safe version of {@code obj.hashCode()}.
     */
    public static int hashCode(Object o) {
        AppMethodBeat.i(85721);
        int hash = o == null ? 0 : o.hashCode();
        AppMethodBeat.o(85721);
        return hash;
    }

    /**
     * Checks that the specified object reference is not {@code null}.
     */
    public static <T> T requireNonNull(T obj) {
        AppMethodBeat.i(85727);
        // The argument is returned so the check can be used inline, for example in an assignment.
        if (obj == null) {
            NullPointerException e = new NullPointerException();
            AppMethodBeat.o(85727);
            throw e;
        }

        AppMethodBeat.o(85727);
        return obj;
    }

    /**
     * Checks that the specified object reference is not {@code null} and throws a customized
     * {@link NullPointerException} if it is.
     */
    public static <T> T requireNonNull(T obj, String message) {
        AppMethodBeat.i(85732);
        if (obj == null) {
            NullPointerException e = new NullPointerException(message);
            AppMethodBeat.o(85732);
            throw e;
        }

        AppMethodBeat.o(85732);
        return obj;
    }

    /**
     * Returns the result of calling {@code toString} for a non-{@code null} argument and
     * {@code "null"} for a {@code null} argument.
     */
    public static String toString(Object o) {
        AppMethodBeat.i(85738);
        // A null argument yields the four-character string "null", not a null reference.
        String string = o == null ? "null" : o.toString();
        AppMethodBeat.o(85738);
        return string;
    }

    /**
     * Returns the result of calling {@code toString} on the first argument if the first argument is
     * not {@code null} and returns the second argument otherwise.
     */
    public static String toString(Object o, String nullDefault) {
        AppMethodBeat.i(85745);
        // If nullDefault is itself null, this method can return null.
        String string = (o != null) ? o.toString() : nullDefault;
        AppMethodBeat.o(85745);
        return string;
    }
}
