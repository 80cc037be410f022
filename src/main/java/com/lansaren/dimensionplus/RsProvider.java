/*
 * Declares a FileProvider subclass whose authority is the package name plus ".rs.fileprovider".
 */
package com.lansaren.dimensionplus;

import android.content.Context;

import androidx.core.content.FileProvider;

public class RsProvider extends FileProvider {
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".rs.fileprovider";
    }
}
