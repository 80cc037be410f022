package app.util.collect;

import com.google.common.collect.Table;
import com.google.common.collect.Tables;

import java.util.function.BinaryOperator;

/**
 * Merges two Guava Tables for a collector using a value merger fixed at construction.
 */
public final class TableOperatorMerger implements BinaryOperator {

    public final BinaryOperator merger;

    public TableOperatorMerger(BinaryOperator merger) {
        this.merger = merger;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        BinaryOperator merger = this.merger;
        Table table = (Table) obj;
        // Tables._lambda$toTable$2 receives the stored merger together with both tables, and the
        // first table is then returned as the combined result.
        Tables._lambda$toTable$2(merger, table, (Table) obj2);
        return table;
    }
}
