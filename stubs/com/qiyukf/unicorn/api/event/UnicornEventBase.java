/* Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn, not served by any registry): only the members the app calls. */
package com.qiyukf.unicorn.api.event;

import android.content.Context;

public interface UnicornEventBase<T> {
    void onEvent(T eventEntry, Context context, EventCallback<T> callback);

    default boolean onDenyEvent(Context context, T eventEntry) {
        return false;
    }
}
