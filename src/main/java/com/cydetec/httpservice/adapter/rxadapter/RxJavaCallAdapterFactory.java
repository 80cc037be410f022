/*
 * Adapts Retrofit calls into RxJava 1 streams. get checks the declared return type, turns down
 * anything but Observable or Single, and builds one of two adapters: ResponseCallAdapter for
 * Observable<Response<T>> and SimpleCallAdapter for a bare body type. Both wrap the call in
 * CallOnSubscribe, which clones it for each subscription and gives the subscriber a
 * RequestArbiter. The arbiter runs the request synchronously once the first positive request
 * arrives. The optional Callback is shared by every adapter this factory creates and runs before
 * the response is emitted.
 */
package com.cydetec.httpservice.adapter.rxadapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Observable;
import rx.Producer;
import rx.Single;
import rx.Subscriber;
import rx.Subscription;
import rx.exceptions.Exceptions;

/**
 * Retrofit call adapter for RxJava 1: service methods may return Observable&lt;T&gt;,
 * Observable&lt;Response&lt;T&gt;&gt; or the Single forms of both. A body Observable fails with
 * HttpException on a non-2xx response. An optional Callback sees every raw response first.
 */
public final class RxJavaCallAdapterFactory extends CallAdapter.Factory {

    /**
     * Sees every response an adapted call receives.
     */
    public interface Callback {
        void onResponse(Response response);
    }

    /**
     * Null when the factory was made with create(); every adapter built here then skips the
     * callback step.
     */
    private final Callback mCallback;

    private RxJavaCallAdapterFactory(Callback callback) {
        mCallback = callback;
    }

    public static RxJavaCallAdapterFactory create() {
        return new RxJavaCallAdapterFactory(null);
    }

    public static RxJavaCallAdapterFactory create(Callback callback) {
        return new RxJavaCallAdapterFactory(callback);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null for other raw types lets Retrofit ask the next registered call-adapter
        // factory.
        Class<?> rawType = getRawType(returnType);
        boolean isSingle = rawType == Single.class;
        if (rawType != Observable.class && !isSingle) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            String name = isSingle ? "Single" : "Observable";
            throw new IllegalStateException(name + " return type must be parameterized as "
                    + name + "<Foo> or " + name + "<? extends Foo>");
        }
        // The upper bound turns Observable<? extends User> into User, so the wildcard and plain
        // forms resolve the same way.
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        CallAdapter<?, Observable<?>> adapter;
        // The type given to the adapter is what Retrofit converts the body into:
        // Observable<Response<User>> gives User to ResponseCallAdapter, and Observable<User> gives
        // User to SimpleCallAdapter.
        if (getRawType(observableType) == Response.class) {
            if (!(observableType instanceof ParameterizedType)) {
                throw new IllegalStateException("Response must be parameterized as Response<Foo> or Response<? extends Foo>");
            }
            Type responseType = getParameterUpperBound(0, (ParameterizedType) observableType);
            adapter = new ResponseCallAdapter(responseType, mCallback);
        } else {
            adapter = new SimpleCallAdapter(observableType, mCallback);
        }
        if (isSingle) {
            // A Single return type reuses the Observable adapter built above and passes it through
            // SingleHelper.makeSingle.
            return SingleHelper.makeSingle(adapter);
        }
        return adapter;
    }

    /**
     * Emits the call's Response once per subscription and completes.
     */
    static final class CallOnSubscribe<T> implements Observable.OnSubscribe<Response<T>> {
        private final Call<T> originalCall;
        private final Callback callback;

        CallOnSubscribe(Call<T> originalCall, Callback callback) {
            this.originalCall = originalCall;
            this.callback = callback;
        }

        @Override
        public void call(final Subscriber<? super Response<T>> subscriber) {
            // Each subscription clones the call because a Retrofit Call executes only once, so two
            // subscribers send two requests.
            final Call<T> call = originalCall.clone();
            // Unsubscribing cancels the cloned call, which also aborts a request already in flight
            // inside execute.
            subscriber.add(new Subscription() {
                @Override
                public void unsubscribe() {
                    call.cancel();
                }

                @Override
                public boolean isUnsubscribed() {
                    return call.isCanceled();
                }
            });
            subscriber.setProducer(new RequestArbiter<>(call, subscriber, callback));
        }
    }

    /**
     * The inherited boolean records that the request has been started; it begins as false.
     */
    static final class RequestArbiter<T> extends AtomicBoolean implements Producer {
        private final Call<T> call;
        private final Subscriber<? super Response<T>> subscriber;
        private final Callback callback;

        RequestArbiter(Call<T> call, Subscriber<? super Response<T>> subscriber, Callback callback) {
            this.call = call;
            this.subscriber = subscriber;
            this.callback = callback;
        }

        @Override
        public void request(long n) {
            if (n < 0) {
                throw new IllegalArgumentException("n < 0: " + n);
            }
            // compareAndSet lets only the first positive request run the call, even if request is
            // called again or from another thread. For example, request(Long.MAX_VALUE) runs it
            // and a later request(1) returns at once. A request of 0 starts nothing.
            if (n == 0 || !compareAndSet(false, true)) {
                return;
            }
            try {
                // Blocks the calling thread, which is normally the subscribing thread unless a
                // scheduler moves the subscription.
                Response<T> response = call.execute();
                // The callback sees the response even if the subscriber has already unsubscribed.
                if (callback != null) {
                    callback.onResponse(response);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(response);
                }
            } catch (Throwable t) {
                // Fatal errors are rethrown instead of delivered. Any other failure becomes
                // onError, including one thrown by the callback or by onNext.
                Exceptions.throwIfFatal(t);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(t);
                }
                // Returning here keeps onCompleted from following onError.
                return;
            }
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        }
    }

    static final class ResponseCallAdapter implements CallAdapter<Object, Observable<?>> {
        private final Type responseType;
        private final Callback callback;

        ResponseCallAdapter(Type responseType, Callback callback) {
            this.responseType = responseType;
            this.callback = callback;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Observable<?> adapt(Call<Object> call) {
            // Emits the Response unchanged, so non-2xx answers arrive through onNext rather than
            // onError.
            return Observable.create(new CallOnSubscribe<>(call, callback));
        }
    }

    static final class SimpleCallAdapter implements CallAdapter<Object, Observable<?>> {
        private final Type responseType;
        private final Callback callback;

        SimpleCallAdapter(Type responseType, Callback callback) {
            this.responseType = responseType;
            this.callback = callback;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Observable<?> adapt(Call<Object> call) {
            return Observable.create(new CallOnSubscribe<>(call, callback))
                    .lift(new Observable.Operator<Object, Response<Object>>() {
                        @Override
                        public Subscriber<? super Response<Object>> call(final Subscriber<? super Object> child) {
                            // Built on child so that unsubscribing the child reaches the
                            // cancelling subscription, and the child's demand reaches the
                            // RequestArbiter.
                            return new Subscriber<Response<Object>>(child) {
                                @Override
                                public void onCompleted() {
                                    child.onCompleted();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    child.onError(e);
                                }

                                @Override
                                public void onNext(Response<Object> response) {
                                    // isSuccessful covers codes 200 to 299. A 404 becomes an
                                    // HttpException carrying the response, and a 2xx emits body()
                                    // as it is.
                                    if (response.isSuccessful()) {
                                        child.onNext(response.body());
                                    } else {
                                        child.onError(new HttpException(response));
                                    }
                                }
                            };
                        }
                    });
        }
    }
}
