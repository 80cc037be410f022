/*
 * Combines two multisets as a reduction step: every occurrence in the second is added to the
 * first, which is changed in place and returned, so the first must accept additions.
 */
package app.util.collect;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Multiset;

import java.util.function.BinaryOperator;

public final class ImmutableMultisetMerger implements BinaryOperator {

    public static final ImmutableMultisetMerger INSTANCE = new ImmutableMultisetMerger();

    @Override
    public final Object apply(Object first, Object second) {
        Multiset multiset = (Multiset) first;
        multiset.addAll((Multiset) second);
        return multiset;
    }
}
