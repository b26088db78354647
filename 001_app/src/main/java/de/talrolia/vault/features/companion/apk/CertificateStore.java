/*
 * The getters of CertificateStore$$Impl give an empty string for a value not yet set, so callers
 * test for an empty value, not for null.
 */
package de.talrolia.vault.features.companion.apk;

import de.alrador.esperandro.SharedPreferenceActions;

/**
 * The signing key (PKCS#8, Base64) and its certificate (PEM), kept in their own "certificate"
 * preferences file.
 */
public interface CertificateStore extends SharedPreferenceActions {
    String privateKey();
    void privateKey(String privateKey);

    String certificate();
    void certificate(String certificate);
}
