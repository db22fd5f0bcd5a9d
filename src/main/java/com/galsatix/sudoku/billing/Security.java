package com.galsatix.sudoku.billing;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/** Key handling for the purchase signature checks (BillingHelper.verify1/verify2 do the checking). */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";

    private Security() {
    }

    /**
     * The RSA public key from its Base64 X.509 encoding (the store's licence key).
     *
     * @throws IllegalArgumentException when the key is not valid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // The key text is Base64 of an X.509 SubjectPublicKeyInfo encoding.
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide an RSA KeyFactory, so this case is a program fault
            // rather than a bad key.
            throw new IllegalStateException(e);
        } catch (InvalidKeySpecException e) {
            // A malformed or non-RSA key ends here and reaches the caller as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException("Invalid key specification", e);
        }
    }
}
