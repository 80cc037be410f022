/*
 * Supplies the captured Iterable on each get, first passing it to
 * Iterables$1._lambda$spliterator$0 and ignoring what that call returns.
 */
package app.util.collect;

import com.google.common.collect.Iterables$1;

import java.util.function.Supplier;

public final class IterableSupplier implements Supplier {

    public final Iterable iterable;

    public IterableSupplier(Iterable iterable) {
        this.iterable = iterable;
    }

    @Override
    public final Object get() {
        Iterable iterable = this.iterable;
        Iterables$1._lambda$spliterator$0(iterable);
        return iterable;
    }
}
