package app.signing;

import android.util.Base64;
import android.util.Log;

import de.alrador.esperandro.Esperandro;
import de.talrolia.vault.App;
import de.talrolia.vault.features.companion.apk.CertificateStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import m.e.a.a1;
import m.e.a.f1;
import m.e.a.g2.e_2;
import m.e.a.g2.f_2;
import m.e.a.g2.g_2;
import m.e.a.i_2;
import m.e.a.l_2;
import m.e.a.q;
import m.e.a.r;

/**
 * Loads the signing key and self-signed certificate from preferences, and creates and persists a
 * new pair when either cannot be read.
 */
public class SigningCertificate {

    private static final String TAG = "SigningCertificate";
    public static final m.e.a.f2.c_2 subjectName;

    static {
        m.e.a.f2.d_2 subjectBuilder = new m.e.a.f2.d_2(m.e.a.f2.e.b_2.K);
        subjectBuilder.a(m.e.a.f2.e.b_2.f, "Example Locker Assistant");
        subjectBuilder.a(m.e.a.f2.e.b_2.c, "Example Corp");
        subjectBuilder.a(m.e.a.f2.e.b_2.b_4, "DE");
        // copy the collected RDNs into the name
        int size = subjectBuilder.b_4.size();
        m.e.a.f2.b_2[] rdns = new m.e.a.f2.b_2[size];
        for (int i = 0; i != size; i++) {
            rdns[i] = (m.e.a.f2.b_2) subjectBuilder.b_4.elementAt(i);
        }
        subjectName = new m.e.a.f2.c_2(subjectBuilder.a_4, rdns);
    }

    public final CertificateStore store;

    public SigningCertificate() {
        store = Esperandro.getPreferences(CertificateStore.class, App.instance);
    }

    /**
     * Returns the stored pair, or a freshly generated and stored one. Returns null only when
     * generation itself fails.
     */
    public SigningKeyPair getCertificate() {
        SigningKeyPair pair = null;

        try {
            PrivateKey privateKey = readPrivateKey(store.privateKey());
            X509Certificate certificate = readCertificate(store.certificate());
            if (privateKey != null && certificate != null) {
                pair = new SigningKeyPair(privateKey, certificate);
            }
        } catch (CertificateException e) {
            Log.w(TAG, "readFromStore: could not read existing key", e);
        }

        // A missing or unreadable key or certificate leads here, so both are replaced together and
        // any previously stored key is overwritten.
        if (pair == null) {
            try {
                pair = generate();
                storeCertificate(pair);
            } catch (Exception e) {
                Log.e(TAG, "getCertificate: could not generate private key and certificate", e);
            }
        }
        return pair;
    }

    /**
     * Yields null instead of throwing when the text is null or does not decode to a PKCS#8 RSA
     * key.
     */
    private PrivateKey readPrivateKey(String privateKeyEncoded) {
        PrivateKey privateKey = null;
        try {
            byte[] key = Base64.decode(privateKeyEncoded, Base64.DEFAULT);
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(key);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            privateKey = kf.generatePrivate(spec);
        } catch (NullPointerException | NoSuchAlgorithmException | InvalidKeySpecException ignored) {
        }

        return privateKey;
    }

    /**
     * Reads the PEM text written by certToString. The factory accepts PEM or DER bytes.
     */
    private X509Certificate readCertificate(String certificateEncoded) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(
                certificateEncoded.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Builds a fresh RSA key pair and a certificate that it signs with its own key, with
     * subjectName as both issuer and subject.
     */
    public final SigningKeyPair generate() throws Exception {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        keyGen.initialize(1024);

        KeyPair keypair = keyGen.generateKeyPair();
        PublicKey publicKey = keypair.getPublic();
        PrivateKey privateKey = keypair.getPrivate();

        // generate a certificate
        BigInteger serialNumber = BigInteger.valueOf(new SecureRandom().nextInt());
        // Valid from 30 days back: 30 × 86,400,000 = 2,592,000,000 ms.
        Date fromDate = new Date(System.currentTimeMillis() - 30L * 24L * 60L * 60L * 1000L);
        // Thirty 365-day years: 30 × 365 × 86,400,000 = 946,080,000,000 ms. The long literals keep
        // this from overflowing int.
        Date toDate = new Date(System.currentTimeMillis() + 30L * 365L * 24L * 60L * 60L * 1000L);

        // the public key

        e_2 publicKeyInfo = new e_2((r) q.j(publicKey.getEncoded()));

        g_2 serverNotBefore = new g_2(fromDate);
        g_2 serverNotAfter = new g_2(toDate);

        // create the certificate structure
        f1 version = new f1(true, 0, new i_2(2L));
        i_2 serial = new i_2(serialNumber);
        Hashtable extensionMap = new Hashtable<>();
        Vector extensionOrder = new Vector<>();
        // The algorithm name must match the RSA key generated above.
        m.e.e.j.a signerBuilder = new m.e.e.j.a("SHA1withRSA");
        m.e.e.a signer = signerBuilder.a(privateKey);
        m.e.a.g2.a signatureAlgorithm = signerBuilder.b_4;

        // no extensions are collected, so this stays null
        m.e.a.g2.d_2 extensions;
        if (!extensionOrder.isEmpty()) {
            m.e.a.g2.c_2[] extensionArray = new m.e.a.g2.c_2[extensionOrder.size()];
            for (int i = 0; i != extensionOrder.size(); i++) {
                extensionArray[i] = (m.e.a.g2.c_2) extensionMap.get(extensionOrder.elementAt(i));
            }
            extensions = new m.e.a.g2.d_2(extensionArray);
            l_2 altNameId = m.e.a.g2.c_2.g;
            m.e.a.g2.c_2 altName = (m.e.a.g2.c_2) extensions.d.get(altNameId);
            if (altName != null) {
                boolean critical = altName.e;
            }
        } else {
            extensions = null;
        }

        if (signatureAlgorithm == null || subjectName == null) {
            throw new IllegalStateException("not all mandatory fields set in V3 TBScertificate generator");
        }
        // Elements follow the X.509 TBSCertificate order: version, serial, signature, issuer,
        // validity, subject, key, then optional extensions. Reordering them yields a certificate
        // that will not parse.
        m.e.a.d_2 tbsFields = new m.e.a.d_2();
        tbsFields.a.addElement(version);
        tbsFields.a.addElement(serial);
        tbsFields.a.addElement(signatureAlgorithm);
        // Issuer equals subject because the certificate is self-signed.
        tbsFields.a.addElement(subjectName);
        m.e.a.d_2 validityFields = new m.e.a.d_2();
        validityFields.a.addElement(serverNotBefore);
        validityFields.a.addElement(serverNotAfter);
        a1 validity = new a1(validityFields);
        tbsFields.a.addElement(validity);
        tbsFields.a.addElement(subjectName);
        tbsFields.a.addElement(publicKeyInfo);
        if (extensions != null) {
            // Explicit tag 3 is the extensions slot of a v3 certificate.
            f1 taggedExtensions = new f1(true, 3, extensions);
            tbsFields.a.addElement(taggedExtensions);
        }

        m.e.b.c_2 signingCert = m.e.b.b_2.a(signer, f_2.g(new a1(tbsFields)));
        m.e.b.d.c_2 converter = new m.e.b.d.c_2();
        X509Certificate certificate;
        // The encoding is reparsed through the platform factory so callers get a standard
        // X509Certificate.
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signingCert.a_4.e()));
        } catch (IOException e) {
            throw converter.new b_2("exception parsing certificate: " + e.getMessage(), e);
        }
        return new SigningKeyPair(privateKey, certificate);
    }

    /**
     * Writes both values only when the certificate encodes, so the store never receives a key
     * without its certificate.
     */
    public final void storeCertificate(SigningKeyPair pair) {
        String privateKey = Base64.encodeToString(pair.privateKey.getEncoded(), Base64.DEFAULT);
        String public_ = certToString(pair.certificate);

        if (public_ != null && privateKey != null) {
            store.privateKey(privateKey);
            store.certificate(public_);
        }
    }

    /**
     * Wraps the Base64 DER encoding in PEM markers. Returns null when the certificate cannot be
     * encoded.
     */
    private String certToString(X509Certificate cert) {
        StringWriter sw = new StringWriter();

        try {
            sw.write("-----BEGIN CERTIFICATE-----\n");
            sw.write(
                    Base64.encodeToString(cert.getEncoded(), Base64.DEFAULT));
            sw.write("\n-----END CERTIFICATE-----\n");
        } catch (CertificateEncodingException e) {
            Log.e(TAG, "certToString: ", e);
            return null;
        }

        return sw.toString();
    }
}
