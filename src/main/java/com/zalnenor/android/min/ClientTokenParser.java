/*
 * Decodes a Base64 string and parses it as a client-token protobuf message, which it keeps in a
 * public final field; a protobuf parse failure becomes an InvalidArgumentError.
 */
package com.zalnenor.android.min;

import android.util.Base64;

import com.zalnenor.proto.Auth$ClientToken;
import com.google.protobuf.InvalidProtocolBufferException;

public final class ClientTokenParser {
    //Parsed client token
    public final Auth$ClientToken token;

    public ClientTokenParser(String data) throws InvalidArgumentError {
        // Android's Base64.decode throws IllegalArgumentException on malformed input; only
        // protobuf parse failures below are mapped to InvalidArgumentError.
        byte[] decoded = Base64.decode(data, Base64.DEFAULT);

        try {
            token = Auth$ClientToken.parseFrom(decoded);
        } catch (InvalidProtocolBufferException e) {
            throw new InvalidArgumentError("invalid client token", null);
        }
    }
}
