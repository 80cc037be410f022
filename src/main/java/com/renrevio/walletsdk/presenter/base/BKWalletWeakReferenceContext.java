/*
 * Wraps a Context in the wallet's base weak-reference holder and reports it as active only while
 * BKWalletUtils.contextIsValidate accepts the Context currently returned by getReference().
 */
package com.renrevio.walletsdk.presenter.base;

import android.content.Context;

import com.renrevio.walletsdk.common.utils.BKWalletUtils;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class BKWalletWeakReferenceContext extends BKWalletBaseWeakReference<Context> {

    public BKWalletWeakReferenceContext(Context context) {
        super(context);
    }

    @Override
    public boolean referenceActive() {
        AppMethodBeat.i(62935);
        boolean result = BKWalletUtils.contextIsValidate(getReference());
        AppMethodBeat.o(62935);
        return result;
    }
}
