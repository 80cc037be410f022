/*
 * Static helpers that build packages, check them and read their payloads as text.
 */
package com.lansaren.module_device_manage.bluetooth.rspan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PackageUtil {

    public static boolean isValid(@NonNull BtPackage p) {
        // A package whose head is zero counts as invalid.
        if( 0 == p.head ) {
            return false;
        }

        return true;
    }

    public static BtPackage newPackage(@NonNull char type, @Nullable byte[] payload) {
        BtPackage pi = new BtPackage(type);
        pi.setPayload(payload);
        return pi;
    }
    public static BtPackage newEmptyPackage() {
        // The empty request uses type 'T' with no payload.
        return newPackage('T', null);
    }
    @Nullable
    public static String getPayloadString(BtPackage p) {
        // Gives an empty string when head is zero or flag is a newline; otherwise it decodes the
        // payload with the platform default charset.
        if( 0 != p.head && '\n' != p.flag ) {
            return new String(p.payload);
        }

        return "";
    }
}
