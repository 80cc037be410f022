package com.lansaren.android.structure.livedata;

import androidx.annotation.NonNull;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

/**
 * Java so that Kotlin callers can write {@code liveData.value = v}: a setter overridden in Kotlin
 * makes the synthetic property read-only. Unlike LiveData's, postValue hands each value to the main thread on its own,
 * so that a pulse posted as two values in a row (true, then false) reaches the observers as both, in order; setValue
 * off the main thread (view models that set results from their workers) posts the same way.
 */
public class RsMutableLiveData<T> extends RsLiveData<T> {
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, observer);
    }

    @Override
    public void setValue(T value) {
        if (ArchTaskExecutor.getInstance().isMainThread()) {
            super.setValue(value);
        } else {
            postValue(value);
        }
    }

    @Override
    public void postValue(T value) {
        ArchTaskExecutor.getInstance().postToMainThread(() -> super.setValue(value));
    }
}
