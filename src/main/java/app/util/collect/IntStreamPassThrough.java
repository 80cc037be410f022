/*
 * Offers a shared Function that hands back its argument as is; any non-null input besides an
 * IntStream throws ClassCastException.
 */
package app.util.collect;


import java.util.function.Function;
import java.util.stream.IntStream;

public final class IntStreamPassThrough implements Function {

  public static final IntStreamPassThrough INSTANCE = new IntStreamPassThrough();

  @Override
  public final Object apply(Object input) {
    return (IntStream) input;
  }
}
