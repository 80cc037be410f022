/*
 * Encrypts and decrypts strings with Triple-DES in CBC mode under the fixed KEY and iv, carrying
 * ciphertext as android.util.Base64 text. Each public method converts between String and bytes in
 * UTF-8 and delegates to a private byte-level overload, so the output of encrypt is the expected
 * input of decrypt.
 */
package com.cydetec.ljdataunion.utils;

import android.util.Base64;

import com.tencent.matrix.trace.core.AppMethodBeat;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtils {

    private static final String CHARSETNAME = "UTF-8";
    private static final String ALGORITHM = "desede/CBC/PKCS5Padding";
    private static final String KEY = "REPLACE_WITH_24_BYTE_KEY";
    /**
     * A DESede IvParameterSpec must be 8 bytes, which this string's bytes supply; encryption and
     * decryption must use the same IV.
     */
    private static final String iv = "01234567";

    public static String encrypt(String datasource) throws Exception {
        AppMethodBeat.i(31893);
        byte[] out = DESUtils.encrypt(KEY.getBytes(CHARSETNAME), datasource.getBytes(CHARSETNAME));
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the result may
        // contain line breaks; decrypt decodes with the same flag.
        String dataOut = Base64.encodeToString(out, Base64.DEFAULT);
        AppMethodBeat.o(31893);
        return dataOut;
    }

    private static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        AppMethodBeat.i(31904);
        // DESedeKeySpec needs at least 24 key bytes and uses the first 24.
        DESedeKeySpec spec = new DESedeKeySpec(key);
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
        SecretKey deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
        byte[] bOut = cipher.doFinal(data);
        AppMethodBeat.o(31904);
        return bOut;
    }

    public static String decrypt(String datasource) throws Exception {
        AppMethodBeat.i(31898);
        String dataOut = DESUtils.decrypt(KEY.getBytes(CHARSETNAME), Base64.decode(datasource.getBytes(CHARSETNAME), Base64.DEFAULT));
        AppMethodBeat.o(31898);
        return dataOut;
    }

    private static String decrypt(byte[] key, byte[] data) throws Exception {
        AppMethodBeat.i(31919);
        DESedeKeySpec spec = new DESedeKeySpec(key);
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
        SecretKey deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
        // Plaintext bytes are read back as UTF-8, matching the charset used by encrypt.
        String str = new String(cipher.doFinal(data), CHARSETNAME);
        AppMethodBeat.o(31919);
        return str;
    }
}
