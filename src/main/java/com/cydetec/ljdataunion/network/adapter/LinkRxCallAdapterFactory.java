/*
 * Retrofit call adapter factory that turns service methods declared as RxJava Observable<T> or
 * Single<T> into streams of the response body. For each call, SimpleCallAdapter builds a
 * CallOnSubscribe that runs the call synchronously on subscription and passes the body through a
 * ResponseFilterImpl. A flatMap then emits successful bodies or a RetrofitHttpException. Single
 * return types reuse the Observable adapter through SingleHelper.
 */
package com.cydetec.ljdataunion.network.adapter;

import com.cydetec.ljdataunion.network.callback.ResponseFilter;
import com.cydetec.ljdataunion.network.callback.ResponseFilterImpl;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Observable;
import rx.Single;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

public final class LinkRxCallAdapterFactory extends CallAdapter.Factory {

  private LinkRxCallAdapterFactory() {
  }

  public static LinkRxCallAdapterFactory create() {
    AppMethodBeat.i(38602);
    LinkRxCallAdapterFactory factory = new LinkRxCallAdapterFactory();
    AppMethodBeat.o(38602);
    return factory;
  }

  private CallAdapter<Object, Observable<?>> getCallAdapter(Type returnType) {
    AppMethodBeat.i(38641);
    // For Observable<Foo> the first type argument Foo is the body type Retrofit converts to; for
    // Observable<? extends Foo> its upper bound Foo is used.
    Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
    CallAdapter<Object, Observable<?>> adapter = new SimpleCallAdapter(observableType);
    AppMethodBeat.o(38641);
    return adapter;
  }

  @Override
  public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
    AppMethodBeat.i(38633);
    Class<?> rawType = getRawType(returnType);

    boolean isSingle = "rx.Single".equals(rawType.getCanonicalName());
    // Returning null tells Retrofit to try the next registered factory for this return type.
    if (rawType != Observable.class && !isSingle) {
      AppMethodBeat.o(38633);
      return null;
    }
    // A raw Observable or Single has no type argument to convert to, so it is rejected before an
    // adapter is built.
    if (!(returnType instanceof ParameterizedType)) {
      String name = isSingle ? "Single" : "Observable";
      IllegalStateException localIllegalStateException = new IllegalStateException(
          name + " return type must be parameterized "
              + "as " + name + "<Foo> or " + name + "<? extends "
              + "Foo>");
      // o is called before throwing so the i/o pair stays matched on this exit as well.
      AppMethodBeat.o(38633);
      throw localIllegalStateException;
    }
    CallAdapter<Object, Observable<?>> adapter = getCallAdapter(returnType);
    if (isSingle) {
      CallAdapter<Object, Single<?>> result = SingleHelper.makeSingle(adapter);
      AppMethodBeat.o(38633);
      return result;
    }
    AppMethodBeat.o(38633);
    return adapter;
  }

  /**
   * An {@link Observable.OnSubscribe} which invokes {@link Call#execute()} when subscribed.
   */
  public static final class CallOnSubscribe<T> implements Observable.OnSubscribe<Response<T>> {

    private final Call<T> originalCall;
    private ResponseFilter<T> mFilter;

    public CallOnSubscribe(Call<T> originalCall) {
      this.originalCall = originalCall;
    }

    @Override
    public void call(final Subscriber<? super Response<T>> subscriber) {
      AppMethodBeat.i(38463);
      // Each subscription clones the call because a Retrofit Call can run only once, so
      // resubscribing sends a new request.
      final Call<T> call = originalCall.clone();
      // Unsubscribing cancels the in-flight clone.
      subscriber.add(Subscriptions.create(new Action0() {
        @Override
        public void call() {
          AppMethodBeat.i(38389);
          call.cancel();
          AppMethodBeat.o(38389);
        }
      }));

      try {
        // execute blocks the subscribing thread until the response arrives.
        Response<T> body = call.execute();
        if (!subscriber.isUnsubscribed()) {
          if (mFilter != null) {
            mFilter.doFilter(body.body());
          }
          subscriber.onNext(body);
        }

      } catch (Throwable t) {
        // Fatal errors are rethrown; the rest go to onError unless the subscriber has already
        // unsubscribed.
        Exceptions.throwIfFatal(t);
        if (!subscriber.isUnsubscribed()) {
          subscriber.onError(t);
        }
        // Returning here ensures onCompleted is never sent after onError.
        AppMethodBeat.o(38463);
        return;
      }
      if (!subscriber.isUnsubscribed()) {
        subscriber.onCompleted();
      }
      AppMethodBeat.o(38463);
    }

    public void setFilter(ResponseFilter<T> filter) {
      mFilter = filter;
    }
  }

  public static final class SimpleCallAdapter implements CallAdapter<Object, Observable<?>> {

    private final Type responseType;

    public SimpleCallAdapter(Type responseType) {
      this.responseType = responseType;
    }

    @Override
    public Type responseType() {
      return responseType;
    }

    @Override
    public Observable<?> adapt(Call<Object> call) {
      return adaptCall(call);
    }

    private <R> Observable<R> adaptCall(Call<R> call) {
      AppMethodBeat.i(38559);
      final CallOnSubscribe subscribe = new CallOnSubscribe<>(
          call);
      // Every adapted call gets a fresh ResponseFilterImpl, which sees the body before the status
      // check below.
      subscribe.setFilter(new ResponseFilterImpl<R>());
      Observable<R> bodyObservable = Observable.create(subscribe).flatMap(
          new Func1<Response<R>, Observable<R>>() {
            @Override
            public Observable<R> call(Response<R> response) {
              AppMethodBeat.i(38508);
              Integer code = response.code();
              // Example: 200 with a body emits that body, while 204, 205 or any non-2xx code such
              // as 404 emits a RetrofitHttpException carrying the response.
              if (response.isSuccessful()
                  && code != 204 && code != 205) {
                AppMethodBeat.o(38508);
                return Observable.just(response.body());

              }
              Observable<R> result = Observable.error(new RetrofitHttpException(response));
              AppMethodBeat.o(38508);
              return result;
            }
          });
      AppMethodBeat.o(38559);
      return bodyObservable;
    }
  }
}
