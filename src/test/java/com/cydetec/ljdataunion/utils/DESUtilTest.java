/*
 * Round-trips a query-style string through encryptThreeDESECB and decryptThreeDESECB with the same
 * key and expects the original text back.
 */
package com.cydetec.ljdataunion.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The data union 3DES helper: what encryptThreeDESECB sends, decryptThreeDESECB reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DESUtilTest {

    @Test
    public void decryptReadsBackWhatEncryptWrote() throws Exception {
        // The key is 24 characters, the length of a three-key DES key when each character takes
        // one byte.
        String key = "abcdefghijklmnopqrstuvwx";

        String encrypted = DESUtil.encryptThreeDESECB("device=1&channel=store", key);

        assertEquals("device=1&channel=store", DESUtil.decryptThreeDESECB(encrypted, key));
    }
}
