/*
 * Adds the second multiset into the first and returns the first; for example, {a×2} merged with
 * {a, b} gives {a×3, b×1}.
 */
package app.util.collect;

import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;

import java.util.function.BinaryOperator;

public final class MultisetMerger implements BinaryOperator {

    public static final MultisetMerger INSTANCE = new MultisetMerger();

    @Override
    public final Object apply(Object first, Object second) {
        Multiset multiset = (Multiset) first;
        multiset.addAll((Multiset) second);
        return multiset;
    }
}
