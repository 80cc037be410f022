/*
 * Turns a Retrofit call adapter that produces an RxJava 1 Observable into one that produces a
 * Single. It keeps the same response type and converts each adapted Observable with toSingle.
 */
package com.cydetec.httpservice.adapter.rxadapter;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

import rx.Observable;
import rx.Single;

public final class SingleHelper {

  public static <R> CallAdapter<R, Single<?>> makeSingle(final CallAdapter<R, Observable<?>> callAdapter) {

    return new CallAdapter<R, Single<?>>() {
      @Override public Type responseType() {
        return callAdapter.responseType();
      }

      @Override public Single<?> adapt(Call<R> call) {
        // toSingle sends an error when the Observable emits no item or more than one item.
        return callAdapter.adapt(call).toSingle();
      }
    };
  }
}
