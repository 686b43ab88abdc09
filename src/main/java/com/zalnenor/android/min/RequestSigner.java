/*
 * Produces the SHA-256 hash that signs a request from the client secret, a 16-byte random salt and
 * a millisecond timestamp. One constructor makes a new salt and timestamp from the token; the
 * other rebuilds a signer from a known salt and timestamp, so the same hash can be computed again.
 */
package com.zalnenor.android.min;

import com.google.protobuf.ByteString;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class RequestSigner {
    public static SecureRandom random;
    public final byte[] salt;
    public final long timestamp;
    public final byte[] secretHash;

    public RequestSigner(final ClientTokenParser token) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final byte[] salt = new byte[16];
        final SecureRandom secureRandom;
        // the shared SecureRandom is created lazily once
        synchronized (RequestSigner.class) {
            // The class lock keeps two signers created at the same time from each making their own
            // generator.
            if (random == null) {
                random = new SecureRandom();
            }
            secureRandom = random;
        }
        secureRandom.nextBytes(salt);
        this.salt = salt;
        timestamp = System.currentTimeMillis();
        secretHash = computeHash(token.token.getClientSecret());
    }

    /**
     * computeHash reads the salt and timestamp fields, so both must be assigned before it runs.
     */
    public RequestSigner(final String clientSecret, final ByteString salt, final long timestamp) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        this.salt = salt.toByteArray();
        this.timestamp = timestamp;
        secretHash = computeHash(clientSecret);
    }

    public final byte[] computeHash(final String clientSecret) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Hashes the secret, a newline, the salt, a newline and the timestamp in decimal; a 6-byte
        // secret with a 13-digit timestamp gives 6+1+16+1+13 = 37 bytes of input.
        final byte[] newline = "\n".getBytes("UTF-8");

        final byte[][] buffers = new byte[5][];
        buffers[0] = clientSecret.getBytes("UTF-8");
        buffers[1] = newline;
        buffers[2] = salt;
        buffers[3] = newline;
        buffers[4] = String.valueOf(timestamp).getBytes("UTF-8");

        int length = 0;
        for (byte[] buffer : buffers) {
            length += buffer.length;
        }

        final byte[] finalBuffer = new byte[length];
        int k = 0;
        for (byte[] buffer : buffers) {
            for (byte b : buffer) {
                finalBuffer[k++] = b;
            }
        }

        int settingsVersion = SignatureSettings.version;
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return digest.digest(finalBuffer);
    }
}
