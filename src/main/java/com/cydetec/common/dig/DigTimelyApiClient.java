/*
 * Uploads one held DataWrapper right away. storeData keeps the wrapper, and sendData posts it on
 * the DigThreadPool scheduler, then reports the outcome to its callback on the main thread.
 * sendData reads the field when called, so storeData must run first, and a later storeData
 * replaces the held wrapper.
 */
package com.cydetec.common.dig;

import java.util.List;

import okhttp3.Interceptor;

import rx.Observable;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class DigTimelyApiClient extends DigApiClient {
    private DataWrapper mDataWrapper;

    public DigTimelyApiClient(List<Interceptor> interceptors, DigConfig digConfig) {
        super(interceptors, digConfig);
    }

    @Override
    public void sendData() {
        // Captures whatever wrapper is held at this moment.
        Observable.just(mDataWrapper)
                .filter(new Func1<DataWrapper, Boolean>() {
                    @Override
                    public Boolean call(DataWrapper dataWrapper) {
                        // A null wrapper or missing data lets nothing through. toSingle then fails
                        // with an error that is not a DataErrorWrapper, so no callback runs.
                        return dataWrapper != null && dataWrapper.mPublicData != null && dataWrapper.mPrivateData != null;
                    }
                })
                .concatMap(new Func1<DataWrapper, Observable<DataWrapper>>() {
                    @Override
                    public Observable<DataWrapper> call(DataWrapper data) {
                        try {
                            // Blocks this pool thread until the upload finishes. last() also
                            // throws if the upload emits nothing, so an empty response counts as a
                            // failure.
                            mUploadApi.postUploadEvent(data.mPublicData, data.mPrivateData).toBlocking().last();
                        } catch (Throwable e) {
                            return Observable.error(new DataErrorWrapper(data));
                        }
                        return Observable.just(data);
                    }
                })
                .subscribeOn(DigThreadPool.INT().getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .toSingle()
                .subscribe(new SingleSubscriber<DataWrapper>() {
                    @Override
                    public void onError(Throwable e) {
                        // Only DataErrorWrapper errors reach the callback. The callback receives
                        // the wrapper itself, not the network exception that caused it.
                        if (e instanceof DataErrorWrapper) {
                            DataErrorWrapper wrapper = (DataErrorWrapper) e;
                            if (wrapper.mDataWrapper.mCallBack != null) {
                                wrapper.mDataWrapper.mCallBack.error(e);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(DataWrapper dataWrapper) {
                        if (dataWrapper.mCallBack != null) {
                            dataWrapper.mCallBack.success();
                        }
                    }
                });
    }

    @Override
    public void storeData(DataWrapper dataWrapper) {
        mDataWrapper = dataWrapper;
    }

    /**
     * Throwable that carries the failed wrapper through the Rx error path, so onError can find its
     * callback.
     */
    public static class DataErrorWrapper extends Throwable {
        private DataWrapper mDataWrapper;

        public DataErrorWrapper(DataWrapper dataWrapper) {
            mDataWrapper = dataWrapper;
        }
    }
}
