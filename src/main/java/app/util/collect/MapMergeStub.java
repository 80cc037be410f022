package app.util.collect;

import com.google.common.collect.Maps;

import java.util.function.BinaryOperator;

public final class MapMergeStub implements BinaryOperator {

  public static final MapMergeStub INSTANCE = new MapMergeStub();

  /**
   * Two values for one key: always throws, as the merge of Guava's toImmutableEnumMap does.
   */
  @Override
  public final Object apply(Object first, Object second) {
    throw new IllegalArgumentException("Multiple values for key: " + first + ", " + second);
  }
}
