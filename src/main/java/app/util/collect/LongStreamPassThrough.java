/*
 * Gives a shared identity Function for LongStream values; a non-null argument of another type
 * fails the cast with ClassCastException.
 */
package app.util.collect;


import java.util.function.Function;
import java.util.stream.LongStream;

public final class LongStreamPassThrough implements Function {

    public static final LongStreamPassThrough INSTANCE = new LongStreamPassThrough();

    @Override
    public final Object apply(Object input) {
        return (LongStream) input;
    }
}
