/*
 * Keeps weakly held ImportantParamListener registrations in insertion order and answers feedback
 * requests with the JSON of the newest one. Entries are keyed by the hex string of the listener's
 * hashCode, so removal must use an object with the same hashCode. If the newest entry's referent
 * is gone, the result is an empty string even when older listeners are still alive.
 */
package com.ke.non_fatal_error;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FeedbackListenerManager {

    private static LinkedHashMap<String, WeakReference> sParamListeners = new LinkedHashMap<>();

    public static String getFeedbackAdditionMsg() {
        AppMethodBeat.i(109973);
        if (getTail() == null) {
            AppMethodBeat.o(109973);
            return "";
        }
        WeakReference<ImportantParamListener> weakReference = getTail().getValue();
        ImportantParamListener listener = weakReference == null ? null : weakReference.get();
        if (listener == null) {
            AppMethodBeat.o(109973);
            return "";
        }
        String paramJson = listener.paramJson();
        AppMethodBeat.o(109973);
        return paramJson;
    }

    /**
     * Walks the whole entry set to reach the last-inserted entry, so the cost grows with the
     * number of registrations; returns null when the map is empty.
     */
    public static Map.Entry<String, WeakReference> getTail() {
        AppMethodBeat.i(109984);
        if (sParamListeners == null || sParamListeners.isEmpty()) {
            AppMethodBeat.o(109984);
            return null;
        }
        Map.Entry<String, WeakReference> entry = null;
        Iterator<Map.Entry<String, WeakReference>> iterator = sParamListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = iterator.next();
        }
        AppMethodBeat.o(109984);
        return entry;
    }

    public static void registerFeedbackListener(ImportantParamListener paramListener) {
        AppMethodBeat.i(109957);
        WeakReference<ImportantParamListener> weakListener = new WeakReference<>(paramListener);
        // Re-registering the same object replaces the value but keeps the original position, since
        // LinkedHashMap insertion order ignores re-insertion of an existing key.
        sParamListeners.put(Integer.toHexString(paramListener.hashCode()), weakListener);
        AppMethodBeat.o(109957);
    }

    public static void removeListener(ImportantParamListener paramListener) {
        AppMethodBeat.i(109962);
        String key = Integer.toHexString(paramListener.hashCode());
        sParamListeners.remove(key);
        AppMethodBeat.o(109962);
    }

}
