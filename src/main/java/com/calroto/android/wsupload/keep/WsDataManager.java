/*
 * Persists android.os.Message objects as Gson JSON in MMKV under numbered keys, plus one index
 * string listing every live key followed by a dash. init() must run first; until then the other
 * methods log and return false, -1 or null. addToMessages picks a free slot number, stores it in
 * message.arg1 and appends the key to the index; removeMessage rebuilds the key from arg1, so arg1
 * must not change between the two calls.
 */
package com.calroto.android.wsupload.keep;

import android.app.Application;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.calroto.android.wsupload.log.WsLog;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

public enum  WsDataManager {
  INSTANCE;

  private static final String MESSAGE_IDS = "messages_id_set";
  private static final String MESSAGE_KEY = "messages_key";
  private static final String MESSAGE_KEY_TAG = "_";
  private static final String MESSAGE_IDS_TAG = "-";
  private static final int MAX_SAVE_COUNT = 10000;

  private static MMKV mKv;

  public void init(@NonNull Application application, String rs) {
    String rootDir = application.getFilesDir().getAbsolutePath() + "/mmkv/" + rs;
    MMKV.initialize(application, rootDir);
    WsLog.a(" mKv is initialize，rootDir: " + rootDir);
    mKv = MMKV.defaultMMKV();
  }

  public boolean addToMessages(@NonNull Message message) {
    if (mKv == null) {
      WsLog.a(" mKv is not init，init first!");
      return false;
    }

    // count starts at the number of stored ids plus one and moves past keys still listed.
    // With two ids stored, the new key is messages_key_3 unless that key is still listed.
    int count = 1;
    String s = mKv.getString(MESSAGE_IDS, "");
    String[] msgList;
    if (!TextUtils.isEmpty(s)) {
      msgList = s.split(MESSAGE_IDS_TAG);
      count += msgList.length;
    }
    if (count > MAX_SAVE_COUNT) {
      WsLog.a("add message over max: " + MAX_SAVE_COUNT);
      return false;
    }

    // A leading dash is prepended so the first index entry also matches the dash-bounded search,
    // and the trailing dash keeps key 1 from matching key 11. With index
    // messages_key_1-messages_key_3-, count starts at 3, is found, and becomes 4.
    while ((MESSAGE_IDS_TAG + s).contains(
        MESSAGE_IDS_TAG + MESSAGE_KEY + MESSAGE_KEY_TAG + count + MESSAGE_IDS_TAG)) {
      count++;
    }
    String nKey = MESSAGE_KEY + MESSAGE_KEY_TAG + count;
    message.arg1 = count;
    mKv.putString(nKey, new Gson().toJson(message));
    s += nKey + MESSAGE_IDS_TAG;
    mKv.putString(MESSAGE_IDS, s);
    WsLog.a("add message saved: " + nKey);
    return true;
  }

  public int findMessagesCount() {
    if (mKv == null) {
      WsLog.a(" mKv is not init，init first!");
      return -1;
    }

    String s = mKv.getString(MESSAGE_IDS, "");
    String[] msgList = new String[]{};
    if (!TextUtils.isEmpty(s)) {
      msgList = s.split(MESSAGE_IDS_TAG);
    }
    // String.split drops trailing empty strings, so messages_key_1-messages_key_4- counts as 2.
    return msgList.length;
  }

  public List<Message> findMessages() {
    if (mKv == null) {
      WsLog.a(" mKv is not init，init first!");
      return null;
    }

    List<Message> mList = null;
    String s = mKv.getString(MESSAGE_IDS, "");
    String[] msgList = new String[]{};
    if (!TextUtils.isEmpty(s)) {
      msgList = s.split(MESSAGE_IDS_TAG);
    }
    int savedCount = msgList.length;
    // An empty index leaves mList null rather than empty; entries whose stored value is blank, as
    // removeMessage leaves them, are skipped.
    if (savedCount > 0) {
      WsLog.a("find message savedCount: " + savedCount);
      mList = new ArrayList<>();
      for (String msg:
           msgList) {
        s = mKv.getString(msg, "");
        if (!TextUtils.isEmpty(s)) {
          mList.add(new Gson().fromJson(s, Message.class));
        }
      }
    }
    return mList;
  }

  public boolean removeMessage(@NonNull Message message) {
    if (mKv == null) {
      WsLog.a(" mKv is not init，init first!");
      return false;
    }

    String s = mKv.getString(MESSAGE_IDS, "");
    final String nKey;
    String[] msgList = new String[]{};
    if (!TextUtils.isEmpty(s)) {
      msgList = s.split(MESSAGE_IDS_TAG);
    }
    nKey = MESSAGE_KEY + MESSAGE_KEY_TAG + message.arg1;
    for (String msg:
        msgList) {
      if (TextUtils.equals(msg, nKey)) {
        // The key has no regex metacharacters, so replaceAll removes the literal key plus dash;
        // the stored value is blanked rather than deleted. The method returns true whether or not
        // the key was listed.
        s = s.replaceAll(nKey + MESSAGE_IDS_TAG, "");
        s = s.replaceAll(MESSAGE_IDS_TAG + nKey + MESSAGE_IDS_TAG, "");
        mKv.putString(MESSAGE_IDS, s);
        mKv.putString(nKey, "");
        WsLog.a("remove message saved: " + nKey);
      }
    }
    return true;
  }
}
