/*
 * Folds one multiset into another for a collector: counts from the second are added to the first,
 * so {x×1} and {x×2} give {x×3}.
 */
package app.util.collect;

import com.google.common.collect.ImmutableSortedMultiset;
import com.google.common.collect.Multiset;

import java.util.function.BinaryOperator;

public final class SortedMultisetMerger implements BinaryOperator {

    public static final SortedMultisetMerger INSTANCE = new SortedMultisetMerger();

    @Override
    public final Object apply(Object first, Object second) {
        Multiset multiset = (Multiset) first;
        multiset.addAll((Multiset) second);
        return multiset;
    }
}
