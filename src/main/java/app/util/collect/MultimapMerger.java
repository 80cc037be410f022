/*
 * Joins two multimaps by putting every key-value pair of the second into the first, then returning
 * that first multimap, which must accept additions.
 */
package app.util.collect;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.function.BinaryOperator;

public final class MultimapMerger implements BinaryOperator {

    public static final MultimapMerger INSTANCE = new MultimapMerger();

    @Override
    public final Object apply(Object first, Object second) {
        Multimap multimap = (Multimap) first;
        multimap.putAll((Multimap) second);
        return multimap;
    }
}
