/*
 * Acts as a merge function that rejects any collision: apply always throws IllegalStateException
 * naming both values, so it never yields a result.
 */
package app.util.collect;

import com.google.common.collect.Tables;

import java.util.function.BinaryOperator;

public final class TableMergeStub implements BinaryOperator {

    public static final TableMergeStub INSTANCE = new TableMergeStub();

    @Override
    public final Object apply(Object first, Object second) {
        throw new IllegalStateException("Conflicting values " + first + " and " + second);
    }
}
