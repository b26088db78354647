/*
 * Checks that SigningCertificate creates an RSA key pair with a self-signed X.509 certificate,
 * keeps it in the "certificate" shared preferences as PEM text, and hands the same pair back on a
 * later call. When the stored value cannot be read, a new pair is made and stored in its place.
 * Each test gets a fresh Robolectric application, so the preferences start empty.
 */
package app.signing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SigningCertificateTest {

    /**
     * Opens the preferences file whose "certificate" key the tests read and overwrite.
     */
    static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("certificate", Context.MODE_PRIVATE);
    }

    @Test
    public void generatesAStoredSelfSignedCertificateAndLoadsItBack() throws Exception {
        SigningKeyPair generated = new SigningCertificate().getCertificate();
        X509Certificate certificate = generated.certificate;
        // getVersion reports 3 for an X.509 v3 certificate.
        assertEquals(3, certificate.getVersion());
        assertEquals(2048, ((RSAPublicKey) certificate.getPublicKey()).getModulus().bitLength());
        assertEquals("C=DE,O=Example Corp,CN=Example Locker Assistant", certificate.getSubjectX500Principal().getName());
        // Issuer and subject are the same name, and the verify call below checks the signature
        // with the certificate's own key: self-signed.
        assertEquals(certificate.getSubjectX500Principal(), certificate.getIssuerX500Principal());
        certificate.verify(certificate.getPublicKey());
        certificate.checkValidity();
        // valid from 30 days back for 30 years of 365 days (to within a minute)
        long now = System.currentTimeMillis();
        // 30 days is 2,592,000,000 ms and 30 * 365 is 10,950 days; the 60,000 ms delta absorbs the
        // time between generation and this line.
        assertEquals(now - TimeUnit.DAYS.toMillis(30), certificate.getNotBefore().getTime(), 60_000);
        assertEquals(now + TimeUnit.DAYS.toMillis(30 * 365), certificate.getNotAfter().getTime(), 60_000);
        // the key is the certificate's: what it signs, the certificate's public key verifies
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(generated.privateKey);
        signer.update(new byte[] {1, 2, 3});
        byte[] signature = signer.sign();
        Signature verifier = Signature.getInstance("SHA256withRSA");
        // initVerify with a certificate takes its public key, so this checks that the pair's
        // private key matches it.
        verifier.initVerify(certificate);
        verifier.update(new byte[] {1, 2, 3});
        assertTrue(verifier.verify(signature));

        // The "" default makes a missing entry fail the prefix check, not throw.
        assertTrue(stored().getString("certificate", "").startsWith("-----BEGIN CERTIFICATE-----\n"));
        // A second instance must load the stored pair rather than generate one: the certificate
        // and the encoded private key have to match.
        SigningKeyPair loaded = new SigningCertificate().getCertificate();
        assertEquals(certificate, loaded.certificate);
        assertArrayEquals(generated.privateKey.getEncoded(), loaded.privateKey.getEncoded());
    }

    @Test
    public void anUnreadableStoredCertificateIsReplacedWithANewPair() {
        SigningKeyPair first = new SigningCertificate().getCertificate();
        // commit writes synchronously, so the next instance reads the broken value.
        stored().edit().putString("certificate", "not a certificate").commit();

        SigningKeyPair replaced = new SigningCertificate().getCertificate();
        assertNotEquals(first.certificate, replaced.certificate);
        // A third instance returns the replacement, which shows the replacement was stored too.
        assertEquals(replaced.certificate, new SigningCertificate().getCertificate().certificate);
    }
}
