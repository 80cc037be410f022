/*
 * Accumulates multimaps pairwise: all entries of the second are put into the first, which is
 * returned, so the first's own rules decide whether duplicate pairs are kept.
 */
package app.util.collect;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.function.BinaryOperator;

public final class MultimapAccumulator implements BinaryOperator {

    public static final MultimapAccumulator INSTANCE = new MultimapAccumulator();

    @Override
    public final Object apply(Object first, Object second) {
        Multimap multimap = (Multimap) first;
        multimap.putAll((Multimap) second);
        return multimap;
    }
}
