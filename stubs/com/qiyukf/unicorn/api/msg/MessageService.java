/* Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn, not served by any registry): only the members the app calls. */
package com.qiyukf.unicorn.api.msg;

import java.util.ArrayList;
import java.util.List;

/** Keeps the messages sent in this process; the Qiyu service is not here. */
public class MessageService {
    private static final List<UnicornMessage> SENT = new ArrayList<>();

    public static boolean sendMessage(UnicornMessage message) {
        synchronized (SENT) {
            SENT.add(message);
        }
        return true;
    }

    public static List<UnicornMessage> getSentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
