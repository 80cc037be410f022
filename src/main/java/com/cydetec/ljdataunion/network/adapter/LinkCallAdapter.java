/*
 * Wraps a Retrofit Call so that asynchronous results reach an HttpCallback through the method
 * chosen by HTTP status: success, noContent, unauthenticated, clientError, serverError,
 * networkError or unexpectedError. execute, cancel, request and the state queries pass straight to
 * the wrapped call. An optional ResponseFilter, set through setFilter, sees each non-empty 2xx
 * body before the callback does.
 */
package com.cydetec.ljdataunion.network.adapter;

import com.cydetec.httpservice.adapter.callAdapter.HttpCall;
import com.cydetec.httpservice.adapter.callAdapter.HttpCallback;
import com.cydetec.ljdataunion.network.bean.BaseResultInfo;
import com.cydetec.ljdataunion.network.callback.LinkCallbackAdapter;
import com.cydetec.ljdataunion.network.callback.ResponseFilter;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LinkCallAdapter<T> implements HttpCall<T> {

  private static int CODE_200 = 200;
  private static int CODE_204 = 204;
  private static int CODE_205 = 205;
  private static int CODE_300 = 300;
  private static int CODE_400 = 400;
  private static int CODE_401 = 401;
  private static int CODE_500 = 500;
  private static int CODE_600 = 600;

  private Call<T> delegate;
  private LinkCallAdapterFactory.MainThreadExecutor mainThreadExecutor;
  private ResponseFilter<T> mFilter;


  public LinkCallAdapter(Call<T> delegate,
      LinkCallAdapterFactory.MainThreadExecutor mainThreadExecutor) {
    this.delegate = delegate;
    this.mainThreadExecutor = mainThreadExecutor;
  }

  @Override
  public void cancel() {
    AppMethodBeat.i(34963);
    delegate.cancel();
    AppMethodBeat.o(34963);
  }

  @Override
  public HttpCall<T> clone() {
    AppMethodBeat.i(34982);
    // Only the wrapped call is cloned and the executor is shared; mFilter is not copied, so a
    // clone has no filter until setFilter is called on it.
    HttpCall httpCall = new LinkCallAdapter<T>(delegate.clone(), mainThreadExecutor);
    AppMethodBeat.o(34982);
    return httpCall;
  }

  @Override
  public void enqueue(final HttpCallback<T> callback) {
    AppMethodBeat.i(34958);
    // Both Retrofit callbacks only post a Runnable to mainThreadExecutor, so every HttpCallback
    // method is invoked from that executor.
    delegate.enqueue(new Callback<T>() {
      @Override
      public void onFailure(Call<T> call, final Throwable t) {
        AppMethodBeat.i(34901);
        mainThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            AppMethodBeat.i(34854);
            // IOException marks a transport failure; any other throwable goes to unexpectedError.
            if (t instanceof IOException) {
              callback.networkError((IOException) t, LinkCallAdapter.this);
            } else {
              callback.unexpectedError(t, LinkCallAdapter.this);
            }
            AppMethodBeat.o(34854);
          }
        });
        AppMethodBeat.o(34901);
      }

      @Override
      public void onResponse(Call<T> call, final Response<T> response) {
        AppMethodBeat.i(34890);
        mainThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            AppMethodBeat.i(34753);
            final int code = response.code();
            // Ranges are checked in order, and exactly 401 is tested before the general 4xx branch
            // so it never reaches clientError. Example: 404 goes to clientError, 503 to
            // serverError, and 302 or 600 to unexpectedError.
            if (code >= CODE_200 && code < CODE_300) {
              final T body = response.body();
              // Empty content only
              if (code == CODE_204 || code == CODE_205 || body == null) {
                callback.noContent(response, LinkCallAdapter.this);
              } else {

                // 增加泛型转换filter
                if (mFilter != null) {
                  // Runs before success on the same thread, so the callback is reached after
                  // filtering.
                  mFilter.doFilter(response.body());
                }

                // If success raises NoSuchMethodError, a LinkCallbackAdapter receives successAdapt
                // instead, with the body cast to BaseResultInfo; for any other callback type the
                // error is dropped and no result is delivered.
                try {
                  callback.success(response, LinkCallAdapter.this);
                } catch (NoSuchMethodError e) {
                  // 如果不是兼容回调对象，则不需关注这个异常
                  if (callback instanceof LinkCallbackAdapter) {
                    ((LinkCallbackAdapter) callback)
                        .successAdapt((BaseResultInfo) response.body(), LinkCallAdapter.this);
                  }
                }
              }
            } else if (code == CODE_401) {
              callback.unauthenticated(response, LinkCallAdapter.this);
            } else if (code >= CODE_400 && code < CODE_500) {
              callback.clientError(response, LinkCallAdapter.this);
            } else if (code >= CODE_500 && code < CODE_600) {
              callback.serverError(response, LinkCallAdapter.this);
            } else {
              callback.unexpectedError(
                  new RuntimeException("Unexpected response " + response),
                  LinkCallAdapter.this);
            }
            AppMethodBeat.o(34753);
          }
        });
        AppMethodBeat.o(34890);
      }
    });
    AppMethodBeat.o(34958);
  }

  @Override
  public Response<T> execute() throws IOException {
    AppMethodBeat.i(34950);
    Response<T> rst = delegate.execute();
    AppMethodBeat.o(34950);
    return rst;
  }

  @Override
  public boolean isCanceled() {
    AppMethodBeat.i(34975);
    boolean bTmp = delegate.isCanceled();
    AppMethodBeat.o(34975);
    return bTmp;
  }

  @Override
  public boolean isExecuted() {
    AppMethodBeat.i(34966);
    boolean bTmp = delegate.isExecuted();
    AppMethodBeat.o(34966);
    return bTmp;
  }

  @Override
  public Request request() {
    AppMethodBeat.i(34984);
    Request request = delegate.request();
    AppMethodBeat.o(34984);
    return request;
  }

  /**
   * 设置响应统一处理的filter
   */
  public void setFilter(ResponseFilter<T> filter) {
    mFilter = filter;
  }
}
