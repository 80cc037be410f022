/*
 * Provides a shared Function returning the given Spliterator unchanged; a non-null value of any
 * other type throws ClassCastException.
 */
package app.util.collect;


import java.util.Spliterator;
import java.util.function.Function;

public final class SpliteratorPassThrough implements Function {

    public static final SpliteratorPassThrough INSTANCE = new SpliteratorPassThrough();

    @Override
    public final Object apply(Object input) {
        return (Spliterator) input;
    }
}
