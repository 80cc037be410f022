package com.renrevio.walletsdk.basicnetwork.cache;

/**
 * Optional encryption of cached values.
 */
public interface CacheEncrypt {

    String encrypt(String content);

    String decrypt(String content);
}
