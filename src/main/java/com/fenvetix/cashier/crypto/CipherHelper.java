package com.fenvetix.cashier.crypto;

import com.fenvetix.cashier.util.CommonUtils2;

import java.security.MessageDigest;

/**
 * How secrets leave the phone. Type 1 (passwords): the SHA-256 digest of the password, as hex,
 * so the server keeps and compares digests and never sees the password. Type 2 (PIN blocks):
 * the reader has already enciphered the block; convert only normalises its hex text.
 */
public class CipherHelper {
    public static final int TYPE_PASSWORD = 1;
    public static final int TYPE_PIN_BLOCK = 2;

    private static final CipherHelper PASSWORD = new CipherHelper(TYPE_PASSWORD);
    private static final CipherHelper PIN_BLOCK = new CipherHelper(TYPE_PIN_BLOCK);

    private final int type;

    private CipherHelper(int type) {
        this.type = type;
    }

    /**
     * Two shared instances; any other type throws.
     */
    public static CipherHelper getInstance(int type) {
        if (type == TYPE_PASSWORD) {
            return PASSWORD;
        }
        if (type == TYPE_PIN_BLOCK) {
            return PIN_BLOCK;
        }
        throw new IllegalArgumentException("unknown cipher type " + type);
    }

    public String encrypt(String plain) {
        // Every type other than password is the PIN block case.
        if (type != TYPE_PASSWORD) {
            return convert(plain);
        }
        try {
            // A null password throws. A digest is 32 bytes, so the result is 64 lowercase hex
            // characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(plain.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask gives 0 to 255, so byte -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are always available on Java, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public String convert(String block) {
        return CommonUtils2.removeBlank(block);
    }
}
