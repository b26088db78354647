/*
 * Pairs a private key with the certificate for its public key. Both fields are final, and the
 * constructor stores them unchecked, so null is possible.
 */
package app.signing;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A signing key with the certificate that holds its public key.
 */
public class SigningKeyPair {
    public final PrivateKey privateKey;
    public final X509Certificate certificate;

    public SigningKeyPair(PrivateKey privateKey, X509Certificate certificate) {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }
}
