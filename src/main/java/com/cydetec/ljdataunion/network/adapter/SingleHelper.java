/*
 * Converts an Observable-based call adapter into one that returns RxJava Single. It reports the
 * same response type and adapts each call by turning the resulting Observable into a Single.
 */
package com.cydetec.ljdataunion.network.adapter;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

import rx.Observable;
import rx.Single;

public final class SingleHelper {

  public static <R> CallAdapter<R, Single<?>> makeSingle(final CallAdapter<R, Observable<?>> callAdapter) {
    AppMethodBeat.i(38943);
    CallAdapter<R, Single<?>> result = new CallAdapter<R, Single<?>>() {
      @Override
      public Type responseType() {
        AppMethodBeat.i(38799);
        Type t = callAdapter.responseType();
        AppMethodBeat.o(38799);
        return t;
      }

      @Override
      public Single<?> adapt(Call<R> call) {
        AppMethodBeat.i(38808);
        // toSingle emits the single body; an empty stream or more than one item ends in an error
        // instead.
        Single<?> single = callAdapter.adapt(call).toSingle();
        AppMethodBeat.o(38808);
        return single;
      }
    };
    AppMethodBeat.o(38943);

    return result;
  }
}
