/* Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn, not served by any registry): only the members the app calls. */
package com.qiyukf.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    String toJson(boolean send);
}
