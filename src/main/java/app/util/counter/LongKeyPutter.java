/*
 * Acts as a LongUnaryOperator that ignores its input and yields the long fixed at construction;
 * built with 5, applying it to 42 returns 5.
 */
package app.util.counter;

import com.google.common.util.concurrent.AtomicLongMap;

import java.util.function.LongUnaryOperator;

public final class LongKeyPutter implements LongUnaryOperator {

    public final long key;

    public LongKeyPutter(long key) {
        this.key = key;
    }

    @Override
    public final long applyAsLong(long value) {
        long key = this.key;
        return key;
    }
}
