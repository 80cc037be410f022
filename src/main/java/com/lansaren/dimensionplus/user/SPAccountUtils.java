/*
 * Persists the signed-in user and past users through SPUtils. The current user is stored as its
 * toString text under one key, with its id and name under separate keys, and read back by parsing
 * that text with JsonUtil. Each logged-out user is kept under a key built from a prefix and its
 * id.
 */
package com.lansaren.dimensionplus.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansaren.android.utils.JsonUtil;
import com.lansaren.android.utils.SPUtils;
import com.lansaren.android.utils.StringUtil;
import com.lansaren.dimensionplus.model.UserModel;

import java.util.Objects;

public class SPAccountUtils {
    private static final String KEY_HISTORY_USER_PREFIX = "HistoryUser";

    public static void saveHistoryUser(@NonNull UserModel userModel) {
        // A null model is ignored, so no entry is written.
        if (userModel == null) return;
        // Key example: user id 42 gives "HistoryUser42"; saving again for the same id overwrites
        // the entry.
        SPUtils.put(KEY_HISTORY_USER_PREFIX + userModel.user_id, userModel.toString());
    }

    private static final String KEY_USER_MODEL = "UserModel";
    private static final String USER_ID = "userId";
    private static final String USER_NAME = "userName";

    public static void saveUser(@Nullable UserModel userModel) {
        // Null clears all three keys, which also makes isUserIdSet false.
        if (userModel == null) {
            SPUtils.remove(KEY_USER_MODEL);
            SPUtils.remove(USER_ID);
            SPUtils.remove(USER_NAME);
        } else {
            SPUtils.put(KEY_USER_MODEL, userModel.toString());
            SPUtils.put(USER_ID, userModel.getId());
            SPUtils.put(USER_NAME, userModel.getName());
        }
    }

    public static UserModel getHistoryUser(String userId) {
        String str = (String) SPUtils.get(KEY_HISTORY_USER_PREFIX + userId, "");
        if (!str.isEmpty()) {
            return JsonUtil.fromJson(str, UserModel.class);
        } else {
            return null;
        }
    }

    @NonNull
    public static UserModel getUserModel() {
        // A missing or unparsable value, or a parse that yields null, ends in the catch, which
        // prints the exception and returns null.
        try {
            String str = (String) SPUtils.get(KEY_USER_MODEL, "");
            UserModel o = JsonUtil.fromJson(str, UserModel.class);
            return Objects.requireNonNull(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    public static String getUserId() {
        return (String) SPUtils.get(USER_ID, "");
    }

    public static boolean isUserIdSet() {
        return !(StringUtil.isEmpty(getUserId()));
    }
}
