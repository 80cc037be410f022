/*
 * Reads identifier strings from content providers on the device. Provider addresses, method names
 * and keys are held as int arrays that AIClient.decode turns into strings. fetchId calls a
 * provider method and takes "id" from the returned Bundle. fetchValue queries one of two providers
 * chosen by a selector and reads the "value" column of the first row. The static fetchIdFor and
 * fetchValueFor are the entry points for other classes, and both readers return null on any
 * absence or failure instead of throwing.
 */
package cn.shuzilm.core;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class ProviderIdReader {
    public final AIClient client;
    private Context context;
    private int[] methodEncoded;
    private int[] uriEncoded;
    private int[] valueKeyEncoded;

    ProviderIdReader(AIClient aiclient,Context context2) {
        this.client = aiclient;
        AppMethodBeat.i(38853);
        // Each array ends with a 0 entry and is only used through AIClient.decode.
        this.uriEncoded = new int[]{246, 251, 243, 253, 157, 214, 251, 192, 215, 219,
                212, 219, 198, 220, 215, 214, 251, 157, 192, 215, 214, 219, 196, 221,
                192, 226, 214, 251, 156, 193, 223, 196, 156, 221, 196, 219, 196, 156,
                223, 221, 209, 157, 157, 136, 198, 220, 215, 198, 220, 221, 209, 0};
        this.valueKeyEncoded = new int[]{231, 234, 226, 236, 0};
        this.methodEncoded = new int[]{194, 207, 199, 201, 242, 227, 225, 0};
        this.context = context2;
        AppMethodBeat.o(38853);
    }

    public static String fetchIdFor(ProviderIdReader providerIdReader) {
        AppMethodBeat.i(38920);
        String fetchId = providerIdReader.fetchId();
        AppMethodBeat.o(38920);
        return fetchId;
    }

    public static String fetchValueFor(ProviderIdReader providerIdReader, int i) {
        AppMethodBeat.i(38914);
        String fetchValue = providerIdReader.fetchValue(i);
        AppMethodBeat.o(38914);
        return fetchValue;
    }

    private String fetchId() {
        Bundle bundle;
        AppMethodBeat.i(38906);
        try {
            // The provider address comes from AIClient rather than from this instance's arrays;
            // uriEncoded is used only by fetchValue.
            Uri parse = Uri.parse(AIClient.decode(this.client, AIClient.getIdProviderUriCodes()));
            // Above API 17 a client is acquired explicitly so it can be closed after the call. At
            // 17 and below, ContentResolver.call is used directly.
            if (Build.VERSION.SDK_INT > 17) {
                ContentProviderClient acquireContentProviderClient = this.context.getContentResolver().acquireContentProviderClient(parse);
                if (acquireContentProviderClient == null) {
                    AppMethodBeat.o(38906);
                    return null;
                }
                try {
                    bundle = acquireContentProviderClient.call(AIClient.decode(this.client, this.methodEncoded), null, null);
                } finally {
                    // ContentProviderClient.close exists from API 24, so release is kept for earlier
                    // releases.
                    if (Build.VERSION.SDK_INT >= 24) {
                        acquireContentProviderClient.close();
                    } else {
                        acquireContentProviderClient.release();
                    }
                }
            } else {
                bundle = this.context.getContentResolver().call(parse, AIClient.decode(this.client, this.methodEncoded), null, null);
            }
            if (bundle == null) {
                AppMethodBeat.o(38906);
                return null;
            } else if (bundle.getInt("code", -1) == 0) {
                String string = bundle.getString("id");
                AppMethodBeat.o(38906);
                return string;
            }
        } catch (Throwable th) {
        }
        AppMethodBeat.o(38906);
        return null;
    }

    private String fetchValue(int i) {
        Cursor cursor;
        AppMethodBeat.i(38875);
        String str = null;
        try {
            // Selector 4 queries only on API 28 and above; below that, and for any selector other
            // than 4 or 5, there is no cursor and the result stays null.
            if (i == 4) {
                if (Build.VERSION.SDK_INT > 27) {
                    cursor = this.context.getContentResolver().query(Uri.parse(AIClient.decode(this.client, this.uriEncoded)),
                            null, null, null, null);
                } else {
                    cursor = null;
                }
            } else if (i == 5) {
                // Selector 5 passes the decoded key as the single selection argument, with a null
                // selection string.
                cursor = this.context.getContentResolver().query(
                        Uri.parse(AIClient.decode(this.client, AIClient.getValueProviderUriCodes())),
                        null, null, new String[]{AIClient.decode(this.client, this.valueKeyEncoded)}, null);
            } else {
                cursor = null;
            }
            // Only the first row's "value" column is read, and the cursor is closed whether or not
            // a row exists.
            if (cursor != null && !cursor.isClosed()) {
                try {
                    if (cursor.moveToNext()) {
                        str = cursor.getString(cursor.getColumnIndex("value"));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Throwable th) {
        }
        AppMethodBeat.o(38875);
        return str;
    }
}
