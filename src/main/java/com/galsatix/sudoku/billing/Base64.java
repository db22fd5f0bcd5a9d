package com.galsatix.sudoku.billing;

/** Decodes the standard Base64 alphabet (RFC 4648) used by the store's keys and signatures. */
public class Base64 {
    private Base64() {
    }

    /** @throws IllegalArgumentException when the text is not valid Base64 */
    public static byte[] decode(String s) {
        // The basic decoder rejects line breaks and other non-alphabet characters. It needs
        // Android API 26.
        return java.util.Base64.getDecoder().decode(s);
    }
}
