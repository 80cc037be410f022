/*
 * Base presenter holding the view and a weak-reference wrapper to the host. get() returns the
 * referent only while the wrapper exists and reports itself active, and otherwise returns null.
 */
package com.renrevio.walletsdk.presenter.base;

public class BKWalletBasePresenter<T> {
    public T mView;
    public BKWalletBaseWeakReference<?> mReference;


    public BKWalletBasePresenter(BKWalletBaseWeakReference<?> mReference, T mView) {
        this.mReference = mReference;
        this.mView = mView;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> typeClass) {

        if (this.mReference == null) {
            return null;
        }

        if (!this.mReference.referenceActive()) {
            return null;
        }
        // typeClass only fixes the return type, and the cast is unchecked.
        return (T) this.mReference.getReference();
    }
}
