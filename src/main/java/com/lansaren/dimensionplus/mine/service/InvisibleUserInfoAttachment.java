/*
 * Message attachment that carries no data; toJson returns an empty JSON object whatever the flag.
 */
package com.lansaren.dimensionplus.mine.service;

import com.qiyukf.nimlib.sdk.msg.attachment.MsgAttachment;

public class InvisibleUserInfoAttachment implements MsgAttachment {
    @Override
    public String toJson(boolean b) {
        return "{}";
    }
}
