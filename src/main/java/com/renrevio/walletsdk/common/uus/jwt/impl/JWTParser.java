/*
 * Turns the decoded JSON text of a token's header and payload into Header and Payload objects,
 * fulfilling JWTPartsParser by handing each conversion to BKJFWalletConvert.fromJson.
 */
package com.renrevio.walletsdk.common.uus.jwt.impl;

import com.renrevio.walletsdk.common.utils.BKJFWalletConvert;
import com.renrevio.walletsdk.common.uus.jwt.interfaces.Header;
import com.renrevio.walletsdk.common.uus.jwt.interfaces.JWTPartsParser;
import com.renrevio.walletsdk.common.uus.jwt.interfaces.Payload;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class JWTParser implements JWTPartsParser {
    @Override
    public Header parseHeader(String json) {
        AppMethodBeat.i(59780);
        // The fromJson result is returned unchanged, and each method wraps its work in
        // AppMethodBeat.i and o calls that share one id.
        Header fromJson = BKJFWalletConvert.fromJson(json, Header.class);
        AppMethodBeat.o(59780);
        return fromJson;
    }

    @Override
    public Payload parsePayload(String json) {
        AppMethodBeat.i(59773);
        Payload fromJson = BKJFWalletConvert.fromJson(json, Payload.class);
        AppMethodBeat.o(59773);
        return fromJson;
    }
}
