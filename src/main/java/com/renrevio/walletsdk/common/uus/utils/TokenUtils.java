/*
 * Token helpers. splitToken breaks a JWT string into its header, payload and signature segments
 * and rejects any other shape with JWTDecodeException. main runs a fixed token through the full
 * unwrap chain, printing each stage: JWT decode, Base64 decode, mapping the JSON to UusToken, then
 * DES decryption.
 */
package com.renrevio.walletsdk.common.uus.utils;

import com.renrevio.walletsdk.common.utils.BKJFWalletConvert;
import com.renrevio.walletsdk.common.uus.UusToken;
import com.renrevio.walletsdk.common.uus.des.DESTools;
import com.renrevio.walletsdk.common.uus.encrypt.Base64;
import com.renrevio.walletsdk.common.uus.jwt.JWT;
import com.renrevio.walletsdk.common.uus.jwt.exceptions.JWTDecodeException;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class TokenUtils {


    /**
     * Each stage feeds the next: the payload text is Base64-decoded, the resulting JSON is read as
     * UusToken, and its additional_info field is what DESTools.decrypt receives.
     */
    public static void main(String[] args) {
        AppMethodBeat.i(69787);
        String additional_info = JWT.decode("eyJhbGciOiJSUzI1NiIsInR5cCI6IkpXVCJ9.eyJhdWQiOlsib2F1dGgyLXJlc291cmNlIl0sImFkZGl0aW9uYWxfaW5mbyI6IjhnTGc3Um1VUGlJSkcyNWZQVmJjMWxQN21keWpPdVVOZmhMVlM5bVpMWU9xUUZmSWJRZ2g0VndqeTBFQVdKYzlRN212ZFlFYWpZYy9OaDg2NWJ2Y2dWZU5rUitpR2RNMkM2UFNBaDgzcFFVMm1YQUtnUFNtZjZHUTkzWWYxY1l2dmlVNW5QOVJJZXdyQWk0TlZUTDJrMnhQSmFBNVk1cU5ObG00ZlJ2emNGWHJiU0J5cVREM2xXV0dmMnd4cTV3am5HK0NyTWk0a2s2bExRdytGUHpiNE5FM1pGTHlvOUlZM1BYVEFtSXZ5MmpIbGhKKzNXbGhVUEFyazdOc0pCeWE1N21pbjdidkhPcU1FdmJ6N3pQVTI0WVVmRG1ZcHhYWTAva3BHdGNFckEvYVM0Sy9xMVZoNWhaSEcwcW1RU3VhdjVvYVJWWWxPcnNhS09hWlIwdDd4YUdPdXZ6b3NzUWQ4NFVOSWhXaEMxT1BhdWlUbDV5SVhhMUNOS0NCNTJTYUw1cWQzeTljWW5BQzJ5cTROKy9EZWw5THlHNWJxU1ZXak1FWDhDNVd2UEUybVhBS2dQU21mMU1qcVBaSndqL1V2aVU1blA5Uklld3JBaTROVlRMMmsyQnpxcHhXbkFhckZYOTF4REsyVTY1aXdIaVpoWXZOakVlbk02V0VGM0ErbFRZdWRjSksvOEM4ODl2ZVdDWjBNTG1NSUphRmlremdZWnJjaXpTOHd2MWo4YmwyQldCZVEyRFN2VmR6TU40RU1Pc1FESnJldGpqVjJBZnFocEx1dzBYTjRLWHZLMjVFb2xqNzhqRzJlajNLUEJoditjSzdrbE5JY1V3L3ZvZmhRK1pZZWpYTDJzd3JLSm9uRFJsS2lnPT0iLCJ1c2VyX25hbWUiOiIyODgiLCJwYXJ0bmVyX2tleSI6IkJLSksiLCJzY29wZSI6WyJzbnNhcGlfdXNlcmluZm8iLCJzbnNhcGlfcHJpdmF0ZWluZm8iXSwiZXhwIjoxNTY1MTQ3NDE0LCJhdXRob3JpdGllcyI6WyJST0xFX1VTRVIiXSwianRpIjoiZTQxMjU0OTEtMDRhOS00NzAwLWJjYTItNWE4NWZiNTI1OTQyIiwiY2xpZW50X2lkIjoiYmtqay02NjYifQ.YDqV7Tf1bjaud5Exi5Upz-spiFN8ew6j10PkcyAKFug2ujjKhCHT2dGPo9FFcCJdKfoDVBkXFbQG8cTN8txEyl2QoA_7QbGfQ6VQXVoZQTXzUxgjVMH_y9-7JNtmbQOqUMEl-agwDIu-buBsNgSns6lIIs3q9wh1Vp1mWGf4VItirnX6C8_O86EJctAWUHYEqKHVp9gJUBg8F1Mv0YqfTVUi6_pT_rT_MWYUoc9dZ4Lq76TAMttCilFRkMC-3GBJVuAYc_FQn3MyTjaAUSQWNMxoXK0KhaKi6YUQaSHZreW5u4JnGUjgCnzLFlcweLH1wrXIaMWH3juBuGl_3eou7g").getPayload();
        // Flag 0 is passed to Base64.decode, and the bytes become a String in the platform default
        // charset.
        String payloadJson = new String(Base64.decode(additional_info, 0));
        System.out.println("payloadJson" + ":" + payloadJson);
        String encryptDataBase64 = BKJFWalletConvert.fromJson(payloadJson, UusToken.class).additional_info;
        System.out.println(encryptDataBase64);
        String res = DESTools.decrypt(encryptDataBase64);
        System.out.println(res);
        AppMethodBeat.o(69787);
    }

    public static String[] splitToken(String token) {
        AppMethodBeat.i(69776);
        // The dot is escaped because split takes a regex, and split drops trailing empty strings,
        // so a token ending in a dot such as "h.p." yields only two parts.
        String[] parts = token.split("\\.");
        // Restoring the empty third element lets an unsigned token pass the count check below as
        // ["h","p",""].
        if (parts.length == 2 && token.endsWith(".")) {
            //Tokens with alg='none' have empty String as Signature.
            parts = new String[]{parts[0], parts[1], ""};
        }
        // Any other count fails: "h.p" gives 2 and "a.b.c.d" gives 4. The trace exit is recorded
        // before the throw so that i and o stay paired.
        if (parts.length != 3) {
            JWTDecodeException jWTDecodeException = new JWTDecodeException(String.format("The token was expected to have 3 parts, but got %s.", parts.length));
            AppMethodBeat.o(69776);
            throw jWTDecodeException;
        }
        AppMethodBeat.o(69776);
        return parts;
    }
}
