/*
 * Supplies device identity values: a persistent device id, a fixed channel name and MD5 hex
 * digests. getUDID reads the id from the private "config" preferences and, only when none is
 * stored, tries OpenUDIDManager, then a dash-free random UUID, then an 8-digit random number,
 * saving the first non-empty result so later calls return the same id.
 */
package com.cydetec.ljdataunion.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydetec.ljdataunion.config.APPConfigHelper;
import com.cydetec.ljdataunion.service.OpenUDIDManager;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

public class DeviceUtil {

    private static final String TAG = DeviceUtil.class.getSimpleName();

    private static final String CONFIG = "config";
    private static final String IDID = "IDID";

    public Context context;


    /**
     * 获取udid, 优先从本地读取.如果本地没有,依次尝试OpenUDID、
     * 去掉横线的uuid和随机数,生成后保存到本地供再次使用
     *
     * @return udid
     */
    public static String getUDID() {

        AppMethodBeat.i(32197);
        String id = "";
        String tmpId = "";

        Context context = APPConfigHelper.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // A stored value is trimmed before the emptiness check, so a whitespace-only entry counts
        // as missing and is replaced.
        id = sharedPreferences.getString(IDID, "").trim();
        try {
            if (Tools.isEmpty(id)) {
                try {
                    // sync must run before isInitialized is checked; a SecurityException here
                    // falls through to the UUID path instead of failing.
                    OpenUDIDManager.sync(context);

                    if (OpenUDIDManager.isInitialized()) {
                        id = OpenUDIDManager.getOpenUDID();
                    } else {
                        id = "";
                    }
                } catch (SecurityException se) {
                    id = "";
                }

                if (Tools.isEmpty(id)) {
                    tmpId = UUID.randomUUID().toString();

                    // A UUID string has 36 characters with four dashes; removing them leaves 32
                    // hex characters.
                    if (!Tools.isEmpty(tmpId) && tmpId.contains("-")) {
                        id = tmpId.replace("-", "");
                    } else {
                        id = tmpId;
                    }
                }

                if (Tools.isEmpty(id)) {
                    // nextInt(89999999) returns 0 to 89999998, so the id lies between 10000000 and
                    // 99999998 and always has eight digits.
                    Random random = new Random();
                    id = String.valueOf(10000000 + random.nextInt(89999999));
                }

                // Only a newly generated id is written back.
                editor.putString(IDID, id);
                editor.apply();
            }
        } catch (Throwable t) {
            // Any failure after the read returns whatever id holds at that point, possibly
            // unsaved.
            t.printStackTrace();
        }

        id = Tools.trim(id);
        AppMethodBeat.o(32197);
        return id;
    }


    public static String getChannel(Context context) {
        // Returns the same constant whatever context is passed.
        return "lianjiabeike";
    }


    public static String md5(String paramString) {
        AppMethodBeat.i(32166);
        try {
            MessageDigest localMessageDigest = MessageDigest
                    .getInstance("MD5");
            localMessageDigest.update(paramString.getBytes());
            byte[] arrayOfByte = localMessageDigest.digest();
            StringBuffer localStringBuffer = new StringBuffer();
            for (int i = 0; i < arrayOfByte.length; i++) {
                int j = 0xFF & arrayOfByte[i];
                // Bytes below 16 get a leading zero so each byte is two digits; 0x0a becomes "0a"
                // and the digest becomes 32 lowercase hex characters.
                if (j < 16) {
                    localStringBuffer.append("0");
                }
                localStringBuffer.append(Integer.toHexString(j));
            }
            paramString = localStringBuffer.toString();
            AppMethodBeat.o(32166);
            return paramString;
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
            localNoSuchAlgorithmException.printStackTrace();
        }
        AppMethodBeat.o(32166);
        // Reached only when MD5 is unavailable, returning an empty string instead of throwing.
        return "";
    }

}
