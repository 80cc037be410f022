/*
 * Opens a file as a stream that AES-decrypts its bytes while they are read. The constructor gets
 * one cipher from CipherConfig. openDecryptedStream trims and checks the path, then derives a
 * 16-byte key from the MD5 of the password plus the config's key suffix. It derives a 16-byte IV
 * from the MD5 of the config's IV seed, initialises the shared cipher and wraps the file stream.
 * Every open re-initialises that one cipher, so all streams from one instance read through the
 * same object.
 */
package com.velvilix.camera.basic.helper.tools;

import android.text.TextUtils;

import com.bralelor.camera.library.util.StringBuilderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文件解密器
 */
public class FileDecryptor {

    /**
     * Created once per decryptor and reset by every createCipherStream call.
     */
    private Cipher cipher;

    public FileDecryptor() throws NoSuchAlgorithmException {
        try {
            cipher = CipherConfig.getInstance().createCipher();
        } catch (NoSuchPaddingException e) {
            // A missing padding scheme is rethrown as NoSuchAlgorithmException, so callers handle
            // one checked exception; the cause is not attached.
            throw new NoSuchAlgorithmException();
        }
    }

    /**
     * 获取解密数据流
     */
    public CipherInputStream openDecryptedStream(String srcFilePath, String password) {
        CipherInputStream ret = null;

        try {
            // Key, IV and algorithm failures all give null, the same result as a missing file.
            // InvalidKeyLengthException is unchecked and is not caught here, so it propagates to
            // the caller.
            ret = createCipherStream(Cipher.DECRYPT_MODE, srcFilePath, password);
        } catch (InvalidAlgorithmParameterException e) {
            ret = null;
        } catch (NoSuchAlgorithmException e) {
            ret = null;
        } catch (InvalidKeyException e) {
            ret = null;
        }
        return ret;
    }

    /**
     * 获取密码数据流
     */
    private CipherInputStream createCipherStream(int cipherMode, String srcFilePath, String password)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException {
        CipherInputStream ret = null;
        FileInputStream fi = null;
        // The path must be non-null and not blank, and it is trimmed before use, so " /a/b.bin "
        // opens "/a/b.bin".
        if (!(srcFilePath == null || TextUtils.isEmpty(srcFilePath)) && !TextUtils.isEmpty(srcFilePath.trim())) {
            srcFilePath = srcFilePath.trim();
            File srcFile = new File(srcFilePath);
            // Only an existing, readable regular file is opened; in any other case fi stays null
            // and null is returned before the cipher is touched.
            if (srcFile.exists() && srcFile.isFile() && srcFile.canRead()) {
                try {
                    fi = new FileInputStream(srcFile);
                } catch (FileNotFoundException e) {
                    fi = null;
                }
            }
        }
        if (fi == null) return ret;
        try {
            long fileLength = fi.available();

            String str = new StringBuilder().append("Origin file length: ").append(fileLength).toString();
        } catch (IOException ignored) {}
        // Key and IV are each a 16-byte MD5 digest, which gives a 128-bit AES key. The IV comes
        // from the seed alone, so it is the same for every file.
        byte[] key = md5Digest(StringBuilderUtil.create(password).append(CipherConfig.getInstance().getKeySuffix()).toString());
        byte[] iv = md5Digest(CipherConfig.getInstance().getIvSeed());

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, CipherConfig.getInstance().getAlgorithm());
        IvParameterSpec iv1 = new IvParameterSpec(iv);
        // This resets the shared cipher; bad key or IV parameters throw here and become null in
        // openDecryptedStream.
        cipher.init(cipherMode, secretKeySpec, iv1);
        // The returned stream wraps fi, so closing it closes the file.
        ret = new CipherInputStream(fi, cipher);
        return ret;
    }

    /**
     * 获取input的md5值
     * @throws InvalidKeyLengthException 输入为空或长度超过 1024
     */
    private byte[] md5Digest(String input) throws InvalidKeyLengthException, NoSuchAlgorithmException {
        // Rejects null, empty, whitespace-only or over-1024-character input. The length is counted
        // in chars, before UTF-8 encoding, so 1024 multi-byte characters still pass.
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(input.trim()) || input.length() > 1024)
            throw new InvalidKeyLengthException();
        MessageDigest messageDigest = null;
        byte[] digest = null;

        messageDigest = MessageDigest.getInstance("MD5");
        // MD5 yields 16 bytes, which matches both the AES-128 key length and the CBC IV length.
        digest = messageDigest.digest(input.getBytes(StandardCharsets.UTF_8));

        String str = StringBuilderUtil.create("md5: ").append(bytes2HexString(digest)).toString();
        return digest;
    }

    /**
     * byte转十六进制字符串
     */
    private String bytes2HexString(byte[] bytes) {//bytes是要换成十六进制字符串的byte数组
        // Each byte becomes two uppercase hex digits, high nibble first; null or empty input gives
        // "".
        String hex = "";
        if (bytes == null || bytes.length <= 0) {
            return hex;
        }
        int nTemp;//临时变量
        StringBuffer sb = new StringBuffer();
        for (byte aByte : bytes) {
            // The mask discards sign bits of negative bytes. For 0xA7 (-89), >> 4 gives -6, and -6
            // & 0x0F gives 10, which is 'A'. The low nibble is 7, so the output is "A7".
            nTemp = (aByte >> 4) & 0x0F;
            sb.append("0123456789ABCDEF".charAt(nTemp));

            nTemp = aByte & 0x0F;
            sb.append("0123456789ABCDEF".charAt(nTemp));
        }
        hex = sb.toString();
        return hex;
    }

    /**
     * 密钥长度异常
     */
    public class InvalidKeyLengthException extends RuntimeException {

        /**
         * Non-static inner class, so each instance belongs to a FileDecryptor; md5Digest throws
         * it.
         */
        public InvalidKeyLengthException() {
            super("Invalid key for e-tool. Need length 1 ~ 1024.");
        }
    }
}
