package app.util.collect;

import com.google.common.collect.Streams;

import java.util.Spliterator;
import java.util.function.Function;

public final class SpliteratorPassThrough implements Function {

    public static final SpliteratorPassThrough INSTANCE = new SpliteratorPassThrough();

    @Override
    public final Object apply(Object input) {
        Spliterator spliterator = (Spliterator) input;
        Streams._lambda$concat$0(spliterator);
        return spliterator;
    }
}
