package com.lansaren.android.structure.livedata;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

/**
 * Java so that Kotlin callers can write {@code liveData.value = v}: a setter overridden in Kotlin
 * makes the synthetic property read-only.
 */
public class RsMutableLiveData<T> extends RsLiveData<T> {
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, observer);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }
}
