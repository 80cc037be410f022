/*
 * Merges two Guava BloomFilters for a reduction: the second filter is folded into the first, which
 * is changed and returned.
 */
package app.util.bloom;

import com.google.common.hash.BloomFilter;

import java.util.function.BinaryOperator;

public final class BloomFilterMerger implements BinaryOperator {

    public static final BloomFilterMerger INSTANCE = new BloomFilterMerger();

    @Override
    public final Object apply(Object first, Object second) {
        BloomFilter filter = (BloomFilter) first;
        // Guava's putAll throws IllegalArgumentException unless both filters are compatible.
        filter.putAll((BloomFilter) second);
        return filter;
    }
}
