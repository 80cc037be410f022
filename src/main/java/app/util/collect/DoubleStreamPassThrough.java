/*
 * Provides a shared Function that returns its argument unchanged; a non-null value that is not a
 * DoubleStream throws ClassCastException.
 */
package app.util.collect;


import java.util.function.Function;
import java.util.stream.DoubleStream;

public final class DoubleStreamPassThrough implements Function {

  public static final DoubleStreamPassThrough INSTANCE = new DoubleStreamPassThrough();

  @Override
  public final Object apply(Object input) {
    return (DoubleStream) input;
  }
}
