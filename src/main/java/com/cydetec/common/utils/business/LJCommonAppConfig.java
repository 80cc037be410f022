/*
 * Stores and reads one privacy-consent flag in the private "config" SharedPreferences file, and
 * recognises two fixed package names. The flag is kept inverted: the stored boolean means consent
 * is still pending, so a missing key reads as not permitted.
 */
package com.cydetec.common.utils.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class LJCommonAppConfig {

    public static final String PKG_PRIREVIO = "com.cydetec.prirevio";
    public static final String PKG_HANDLINK = "com.torneza.android";

    private static final String KEY_USER_AUTHORITY = "key_authority_first_apply";

    /**
     * Returns true only for an exact match with one of the two package constants. Null or empty
     * input gives false.
     */
    public static boolean isCEndPkgName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        return PKG_PRIREVIO.equals(pkgName) || PKG_HANDLINK.equals(pkgName);
    }

    public static boolean isUserPrivacyPermitted(@NonNull Context context) {
        if (context == null) {
            return false;
        }
        boolean isFirstApply = false;
        try {
            // Defaults to true when the key has never been written, so a fresh install reports not
            // permitted. Any failure while reading preferences also reports false.
            isFirstApply = context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean(KEY_USER_AUTHORITY, true);
        } catch (Throwable e) {
            // Ignore this exception
            return false;
        }
        return !isFirstApply;
    }

    public static boolean setUserPrivacyPermitState(@NonNull Context context, boolean isPermitted) {
        if (context == null) {
            return false;
        }
        boolean isSaved = false;
        try {
            final SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
            // Writes the inverse of isPermitted to match the inverted read above. The commit is
            // synchronous, and its result is returned, which is false if the write fails.
            editor.putBoolean(KEY_USER_AUTHORITY, !isPermitted);
            isSaved = editor.commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isSaved;
    }
}
