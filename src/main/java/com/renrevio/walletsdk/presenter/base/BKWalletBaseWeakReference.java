/*
 * Wraps an object in a WeakReference so that holding it does not keep it alive. Subclasses decide
 * in referenceActive() what counts as still usable.
 */
package com.renrevio.walletsdk.presenter.base;

import java.lang.ref.WeakReference;

/**
 * 使用弱引用的基类(尝试加入是否active判断)
 */

public abstract class BKWalletBaseWeakReference<T> {

    public WeakReference<T> mWeakReference;

    public BKWalletBaseWeakReference(T referent) {
        mWeakReference = new WeakReference<T>(referent);
    }

    public T getReference() {
        // Null once the referent has been garbage-collected.
        return mWeakReference.get();
    }

    public abstract boolean referenceActive();
}
