/*
 * Holds completion listeners in a map keyed by int, plus a single scheme handler listener, all
 * shared through getInstance. A completion listener is stored by addBKCompletionListener and later
 * fetched or removed either by its key or by the listener object itself. The scheme handler is a
 * single slot, so each add replaces the previous handler.
 */
package com.renrevio.walletsdk.contract;

import com.renrevio.walletsdk.BKJFWalletService;
import com.renrevio.walletsdk.common.listener.BKCompletionListener;
import com.renrevio.walletsdk.common.listener.BKSchemeHandlerListener;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

public class BKWalletListenerHelper {

    private static volatile BKWalletListenerHelper mInstance;
    private HashMap<Integer, BKCompletionListener> mBKCompletionListenerMap;
    private int mBKCompletionListenerId;
    private BKSchemeHandlerListener mBKSchemeHandlerListener;

    public BKWalletListenerHelper() {
        AppMethodBeat.i(82084);
        mBKCompletionListenerMap = new HashMap<>();
        AppMethodBeat.o(82084);
    }

    public static BKWalletListenerHelper getInstance() {
        AppMethodBeat.i(82095);
        if (mInstance == null) {
            synchronized (BKJFWalletService.class) {
                if (mInstance == null) {
                    mInstance = new BKWalletListenerHelper();
                }
            }
        }
        BKWalletListenerHelper bkWalletListenerHelper = mInstance;
        AppMethodBeat.o(82095);
        return bkWalletListenerHelper;
    }

    public void addBKCompletionListener(BKCompletionListener bkCompletionListener) {
        AppMethodBeat.i(82104);
        // The key is one more than the last key handed out. On a new helper the first listener is
        // stored under 1 and the next under 2, and getCurrentBKCompletionListenerId called right
        // after the first add returns 1.
        mBKCompletionListenerMap.put(++mBKCompletionListenerId, bkCompletionListener);
        AppMethodBeat.o(82104);
    }

    public void addBKSchemeHandlerListener(BKSchemeHandlerListener bkSchemeHandlerListener) {
        this.mBKSchemeHandlerListener = bkSchemeHandlerListener;
    }

    /**
     * Returns null when no listener is stored under id.
     */
    public BKCompletionListener getBKCompletionListener(int id) {
        AppMethodBeat.i(82112);
        BKCompletionListener bkCompletionListener = mBKCompletionListenerMap.get(id);
        AppMethodBeat.o(82112);
        return bkCompletionListener;
    }

    public BKSchemeHandlerListener getBKSchemeHandlerListener() {
        return mBKSchemeHandlerListener;
    }

    public int getCurrentBKCompletionListenerId() {
        AppMethodBeat.i(82099);
        int size = mBKCompletionListenerId;
        AppMethodBeat.o(82099);
        return size;
    }

    public BKCompletionListener removeBKCompletionListener(int id) {
        AppMethodBeat.i(82117);
        BKCompletionListener bkCompletionListener = mBKCompletionListenerMap.remove(id);
        AppMethodBeat.o(82117);
        return bkCompletionListener;
    }

    /**
     * Matches by reference, not equals, and removes only the first entry found; returns null when
     * the listener is absent. Because it returns straight after the removal, the loop never moves
     * on over the map it has just changed.
     */
    public BKCompletionListener removeBKCompletionListener(BKCompletionListener bkCompletionListener) {
        AppMethodBeat.i(82130);
        for (Map.Entry<Integer, BKCompletionListener> entry : mBKCompletionListenerMap.entrySet()) {
            if (entry.getValue() == bkCompletionListener) {
                BKCompletionListener removeListener = removeBKCompletionListener(entry.getKey().intValue());
                AppMethodBeat.o(82130);
                return removeListener;
            }
        }
        AppMethodBeat.o(82130);
        return null;
    }

}
