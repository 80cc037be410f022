package app.util.collect;

import com.google.common.collect.Maps;

import java.util.function.BinaryOperator;

public final class MapMergeStub implements BinaryOperator {

  public static final MapMergeStub INSTANCE = new MapMergeStub();

  /**
   * Both arguments go to the Maps helper before this method ends by throwing.
   */
  @Override
  public final Object apply(Object first, Object second) {
    Maps._lambda$null$0(first, second);
    throw null;
  }
}
