/*
 * Runs input streams through an AES cipher keyed by the instance's `secretKey` string, which the
 * constructor fills from a Base64 literal. Both `crypt` overloads read the stream in
 * cipher-block-sized chunks. They pass each full chunk to `update` and finish with `doFinal` on
 * whatever partial chunk is left. The three-argument `crypt` writes its output to a stream, and
 * the `encrypt`/`decrypt` wrappers only choose its mode. The two-argument `crypt` decrypts into
 * memory and returns text. `generateKey` fills a separate `key` field that the cipher methods do
 * not read.
 */
package com.cydetec.ljlog.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 封装对文件流的AES加解密API
 */
public class AES {
    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;
    private String secretKey = "";

    private static AES aes;

    /**
     * Lazily creates one shared instance on the first call and returns it afterwards; the
     * constructor is public, so callers can still make other instances.
     */
    public static AES getInstance() {
        if (aes == null) {
            aes = new AES();
        }
        return aes;
    }

    public AES() {
        // The decoded bytes become a String here and are turned back into bytes with UTF-8 in
        // `crypt`, so the cipher key is those UTF-8 bytes. AES accepts only 16-, 24- or 32-byte
        // keys and `init` throws `InvalidKeyException` otherwise.
        secretKey = new String(Base64.decode("eGV5ZBg3jLyROuGyRQU2Py==", Base64.NO_WRAP));

    }

    /**
     * AES加解密核心算法
     *
     * @param in
     * @param os
     * @param opmode
     */
    public void crypt(InputStream in, OutputStream os, int opmode) throws IOException, ShortBufferException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {

        // A new key spec and Cipher are built on every call, so no cipher state carries over
        // between streams.
        SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance("AES/ECB/pkcs7padding");
        cipher.init(opmode, skeySpec);
        int blockSize = cipher.getBlockSize();
        // Sizes `outBytes` so that one `update` over a full block always fits; `update` reports
        // how many bytes it actually produced in `outLength`.
        int outputSize = cipher.getOutputSize(blockSize);

        //as we are doing the ciphering using "tumbling" strategy:
        byte[] inBytes = new byte[blockSize];
        byte[] outBytes = new byte[outputSize];
        int inLength = 0;
        boolean more = true;
        // The loop ends on the first read that does not return exactly `blockSize`, including -1
        // at end of stream. For a 40-byte input and 16-byte blocks it runs `update` on bytes 0–15
        // and 16–31 and stops with `inLength` 8.
        while (more) {
            inLength = in.read(inBytes);
            if (inLength == blockSize) {
                int outLength = cipher.update(inBytes, 0, blockSize, outBytes);
                if (os != null) {
                    os.write(outBytes, 0, outLength);
                }
            } else {
                more = false;
            }
        }
        // A positive `inLength` means a partial last chunk that must go into `doFinal`. A value of
        // -1 or 0 means no bytes are left, so `doFinal` only flushes buffered state and padding.
        if (inLength > 0)
            outBytes = cipher.doFinal(inBytes, 0, inLength);
        else
            outBytes = cipher.doFinal();
        // With a null `os` the cipher still processes the whole stream, but all output is dropped.
        if (os != null) {
            os.write(outBytes);
            os.flush();
        }

    }

    /**
     * 暴露解密函数
     *
     * @param in
     * @return
     */
    public String decrypt(InputStream in) throws InvalidKeyException, ShortBufferException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        return crypt(in, Cipher.DECRYPT_MODE);
    }

    /**
     * 解密
     *
     * @param in
     * @param os
     * @throws InvalidKeyException
     * @throws ShortBufferException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws IOException
     */
    public void decrypt(InputStream in, OutputStream os) throws InvalidKeyException, ShortBufferException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        crypt(in, os, Cipher.DECRYPT_MODE);

    }

    public void encrypt(InputStream in) throws InvalidKeyException, ShortBufferException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        // Runs encryption over the whole stream with no output stream, so the result is computed
        // and discarded.
        crypt(in, (OutputStream) null, Cipher.ENCRYPT_MODE);
    }

    /**
     * 加密
     *
     * @param in
     * @param os
     * @throws InvalidKeyException
     * @throws ShortBufferException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws IOException
     */
    public void encrypt(InputStream in, OutputStream os) throws InvalidKeyException, ShortBufferException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        crypt(in, os, Cipher.ENCRYPT_MODE);
    }

    /**
     * 解密输入流并以字符串返回（opmode未使用，始终解密）
     *
     * @param in
     * @param opmode
     * @return
     */
    public String crypt(InputStream in, int opmode) throws IOException, ShortBufferException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {

        SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance("AES");
        // `opmode` is ignored and the cipher is always initialised for decryption, using the
        // `"AES"` transformation rather than the explicit one in the other `crypt`.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        int blockSize = cipher.getBlockSize();
        int outputSize = cipher.getOutputSize(blockSize);

        //as we are doing the ciphering using "tumbling" strategy:
        byte[] inBytes = new byte[blockSize];
        byte[] outBytes = new byte[outputSize];
        StringBuilder sb = new StringBuilder();
        // Collects every decrypted chunk so the text is built once from the full byte sequence;
        // multi-byte characters split across blocks stay intact.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int inLength = 0;
        boolean more = true;
        while (more) {
            inLength = in.read(inBytes);
            if (inLength == blockSize) {
                int outLength = cipher.update(inBytes, 0, blockSize, outBytes);
                bos.write(outBytes, 0, outLength);
            } else {
                more = false;
            }
        }
        if (inLength > 0)
            outBytes = cipher.doFinal(inBytes, 0, inLength);
        else
            outBytes = cipher.doFinal();
        bos.write(outBytes);
        // Decodes the plaintext with the platform default charset, not `CHARSET_UTF8`.
        sb.append(new String(bos.toByteArray()));


        return sb.toString();
    }

    /**
     * 生成密钥
     *
     * @return
     */
    public String generateKey() throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance(KEY_ALGORITHM);
        // get an SR random number generator
        SecureRandom random = new SecureRandom();
        // Initialising with only a random source leaves the key size at the provider's default.
        generator.init(random);
        // Generate the secret key
        key = generator.generateKey();

        // Describes the key as algorithm, format and raw encoded bytes turned into a String with
        // the default charset, so the last part is not printable text in general.
        String stringBuffer = "Algorithm Format Encoded:" +
                key.getAlgorithm() +
                " - " +
                key.getFormat() +
                " - " +
                new String(key.getEncoded());

        return stringBuffer;
    }


    /**
     * Holds the most recent generated or assigned key; neither `crypt` overload uses it.
     */
    private Key key;

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }
}
