/*
 * Keeps free-text progress notes per salvage record in a SharedPreferences file whose name each
 * caller passes. Notes are stored under the record id with a fixed prefix. appendMsg joins lines
 * with a newline, getMsg reads them through the upload SDK's app context, and removeMsg deletes
 * the entry. A null context makes the writes do nothing and makes getMsg return "".
 */
package com.ke.crashly.salvage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ke.httpserver.upload.LJQUploadUtils;

/**
 * Progress notes of each salvage request (by record id), kept in SharedPreferences until the
 * final state has been reported.
 */
public final class InstructionUPloadMsgSPUtils {

    private static final String KEY_PREFIX = "InstructionUPloadMsg:";

    private InstructionUPloadMsgSPUtils() {
    }

    private static String key(String recordId) {
        // An id that already has the prefix is used as is, so passing a key back in does not
        // double the prefix. A null id becomes the prefix followed by "null".
        return recordId != null && recordId.startsWith(KEY_PREFIX) ? recordId : KEY_PREFIX + recordId;
    }

    private static SharedPreferences preferences(Context context, String spName) {
        return context != null ? context.getSharedPreferences(spName, Context.MODE_PRIVATE) : null;
    }

    /**
     * Adds a line to the record's notes.
     */
    public static synchronized void appendMsg(Context context, String recordId, String msg, String spName) {
        SharedPreferences sp = preferences(context, spName);
        if (sp == null) {
            return;
        }
        // The read and the write share the class lock with removeMsg, so two appends cannot both
        // start from the same old text.
        String old = sp.getString(key(recordId), "");
        // Example: old text "a" plus msg "b" stores "a\nb". With no earlier notes, just "b" is
        // stored.
        String value = old == null || old.length() == 0 ? msg : old + "\n" + msg;
        sp.edit().putString(key(recordId), value).apply();
    }

    /**
     * @return the record's notes, "" when none
     */
    public static String getMsg(String recordId, String spName) {
        SharedPreferences sp = preferences(LJQUploadUtils.getAppContext(), spName);
        return sp != null ? sp.getString(key(recordId), "") : "";
    }

    public static synchronized void removeMsg(Context context, String recordId, String spName) {
        SharedPreferences sp = preferences(context, spName);
        if (sp != null) {
            sp.edit().remove(key(recordId)).apply();
        }
    }
}
