/*
 * RSA helpers with PKCS#1 padding and Base64 text. appEncrypt encrypts with the embedded public
 * key through encryptByPublic, and decrypt reverses this with a Base64 PKCS#8 private key. Both
 * turn key text into a KeyFactory spec before building a Cipher.
 */
package com.renrevio.walletsdk.collectforlog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import lombok.SneakyThrows;

public class RSAUtils {

	/**
	 * Base64 X.509-encoded public key used by appEncrypt.
	 */
	public static final String RSAPUBLICKEY="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCSnEhFYL9QT6wuybFY/ZpmNqOEfjjvto2kmMtdR4zpi2ikQ1y9PqYWizz/l40xqPXKag+FFTEY0h47BKY2RUYgt9Qbj9GvYDNdAOELLyM/qAK7qeuuveeme9A9AjvRX4/JvgMIxOOz8kgACpqtXe5sJFsr+u9kkApDyT/YJcUyjQIDAQAB";
	public static final String PRI_KEY="YOUR_RSA_PRIVATE_KEY";

	/**
	 * @descrition (应用层加密)
	 * @param str
	 * @return String
	 */
	public static String appEncrypt(String str) {
		String encryptString = "";
		// encryptByPublic catches its own failures and returns null, so callers should check for
		// null as well as the empty string.
		try {
			encryptString = RSAUtils.encryptByPublic(str, RSAUtils.RSAPUBLICKEY);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptString;
	}

	/**
	 * @descrition (公钥加密)
	 * @param data
	 * @param publicKey
	 * @return String
	 */
	public static String encryptByPublic(String data, String publicKey) {
		try {
			// 得到公钥
			PublicKey pk = getPublicKeyFromX509(publicKey);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// 用公钥加密
			cipher.init(Cipher.ENCRYPT_MODE, pk);
			byte[] arr = data.getBytes("UTF-8");
			// This is a single doFinal, so a key of k bytes takes at most k minus 11 input bytes.
			// Longer UTF-8 data throws and the method returns null.
			byte[] enArr = cipher.doFinal(arr);
			// 返回
			return new String(Base64Util.encode(enArr));

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @descrition (私钥解密)
	 * @param data
	 * @param privateKeyStr
	 * @param charset
	 * @return String
	 * @throws Exception
	 */
	@SneakyThrows
	public static String decrypt(String data, String privateKeyStr, String charset) {

		PrivateKey privateKey = getPrivateKey(privateKeyStr);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		int inputLen = 0;
		InputStream in = new ByteArrayInputStream(Base64Util.decode(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] cache;
		// Each 128-byte chunk is decrypted as one block. For example, 256 decoded bytes give two
		// doFinal calls, and their outputs are joined.
		byte[] buffer = new byte[128];
		// 按 128 字节分块解密
		while ((inputLen = in.read(buffer)) != -1) {
			if (128 == inputLen) {
				cache = cipher.doFinal(buffer);
			} else {
				// A shorter last chunk is copied to an exact-size array, because the full buffer
				// would still hold bytes from the previous read.
				byte[] fragment = new byte[inputLen];
				int j = 0;
				while (j < inputLen) {
					fragment[j] = buffer[j];
					j++;
				}
				cache = cipher.doFinal(fragment);
			}
			out.write(cache);
		}
		// The charset is applied only after all blocks are joined, so a multi-byte character split
		// across blocks still decodes.
		String str = new String(out.toByteArray(), charset);
		return str;
	}

	/**
	 * 通过X509编码的Key指令获得公钥对象
	 *
	 * @param key
	 * @return
	 * @throws Exception
	 */
	@SneakyThrows
	private static PublicKey getPublicKeyFromX509(String key) {
		// @SneakyThrows rethrows checked exceptions undeclared. Here they land in
		// encryptByPublic's catch.
		byte[] keyBytes = Base64Util.decode(key);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
		return publicKey;
	}

	/**
	 * 通过PKCS#8编码的Key指令获得私钥对象
	 *
	 * @param key
	 * @return
	 * @throws Exception
	 */
	@SneakyThrows
	public static PrivateKey getPrivateKey(String key) {
		// Nothing in decrypt catches, so a bad key propagates to its caller.
		byte[] keybyte = Base64Util.decode(key);
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keybyte);
		return KeyFactory.getInstance("RSA").generatePrivate(keySpec);
	}

}
