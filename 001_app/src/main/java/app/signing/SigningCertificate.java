/*
 * Supplies an RSA private key and a self-signed X.509 certificate, keeping both as strings in a
 * preferences-backed CertificateStore created once in the constructor. getCertificate first
 * rebuilds the pair from the store: the key comes from Base64 PKCS#8 text and the certificate from
 * PEM text. If either cannot be rebuilt, it generates a fresh 2048-bit pair, assembles and signs
 * the certificate structure by hand, and writes both strings back. storeCertificate and
 * certToString produce exactly the formats that readPrivateKey and readCertificate parse.
 */
package app.signing;

import android.util.Base64;
import android.util.Log;

import de.alrador.esperandro.Esperandro;
import de.talrolia.vault.App;
import de.talrolia.vault.features.companion.apk.CertificateStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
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
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class SigningCertificate {

    private static final String TAG = "SigningCertificate";
    /**
     * Used as both issuer and subject in generate, which is what makes the certificate
     * self-signed.
     */
    public static final X500Name subjectName;

    static {
        X500NameBuilder subjectBuilder = new X500NameBuilder(BCStyle.INSTANCE);
        subjectBuilder.addRDN(BCStyle.CN, "Example Locker Assistant");
        subjectBuilder.addRDN(BCStyle.O, "Example Corp");
        subjectBuilder.addRDN(BCStyle.C, "DE");
        subjectName = subjectBuilder.build();
    }

    public final CertificateStore store;

    public SigningCertificate() {
        store = Esperandro.getPreferences(CertificateStore.class, App.instance);
    }

    /**
     * Returns null only when generating or storing a new pair throws; in that case the error is
     * logged and the old store contents are left in place.
     */
    public SigningKeyPair getCertificate() {
        SigningKeyPair pair = null;

        try {
            PrivateKey privateKey = readPrivateKey(store.privateKey());
            X509Certificate certificate = readCertificate(store.certificate());
            // A key that fails to decode comes back as null, so an unreadable key alone is enough
            // to regenerate and overwrite both stored values.
            if (privateKey != null && certificate != null) {
                pair = new SigningKeyPair(privateKey, certificate);
            }
        } catch (CertificateException e) {
            Log.w(TAG, "readFromStore: could not read existing key", e);
        }

        // Key and certificate are always replaced together, so the stored certificate always
        // matches the stored key.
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
     * Null or malformed input produces a null result instead of an exception, so the caller treats
     * it as "nothing stored".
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
     * Parses the PEM text written by certToString; a parse failure throws CertificateException,
     * which getCertificate catches.
     */
    private X509Certificate readCertificate(String certificateEncoded) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(
                certificateEncoded.getBytes(StandardCharsets.UTF_8)));
    }

    public final SigningKeyPair generate() throws Exception {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        keyGen.initialize(2048);

        KeyPair keypair = keyGen.generateKeyPair();
        PublicKey publicKey = keypair.getPublic();
        PrivateKey privateKey = keypair.getPrivate();

        // generate a certificate
        BigInteger serialNumber = BigInteger.valueOf(new SecureRandom().nextInt());
        // The long suffixes keep the arithmetic out of int range: 30 days is 2,592,000,000 ms, and
        // 30×365 days is 946,080,000,000 ms. The certificate is therefore valid from a month back
        // to about thirty years ahead.
        Date fromDate = new Date(System.currentTimeMillis() - 30L * 24L * 60L * 60L * 1000L);
        Date toDate = new Date(System.currentTimeMillis() + 30L * 365L * 24L * 60L * 60L * 1000L);

        // the public key

        SubjectPublicKeyInfo publicKeyInfo = new SubjectPublicKeyInfo((ASN1Sequence) ASN1Primitive.fromByteArray(publicKey.getEncoded()));

        Time serverNotBefore = new Time(fromDate);
        Time serverNotAfter = new Time(toDate);

        // create the certificate structure
        DERTaggedObject version = new DERTaggedObject(true, 0, new ASN1Integer(2L));
        ASN1Integer serial = new ASN1Integer(serialNumber);
        // The signer is built before the TBS structure because its algorithm identifier goes both
        // inside the TBS and in the outer certificate.
        JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder("SHA1withRSA");
        ContentSigner signer = signerBuilder.build(privateKey);
        AlgorithmIdentifier signatureAlgorithm = signer.getAlgorithmIdentifier();

        // Guards the two values every TBS needs before assembly starts.
        if (signatureAlgorithm == null || subjectName == null) {
            throw new IllegalStateException("not all mandatory fields set in V3 TBScertificate generator");
        }
        // Elements follow the X.509 TBSCertificate order: version, serial, signature, issuer,
        // validity, subject, key (no extensions). Reordering them yields a certificate that will
        // not parse.
        ASN1EncodableVector tbsFields = new ASN1EncodableVector();
        tbsFields.add(version);
        tbsFields.add(serial);
        tbsFields.add(signatureAlgorithm);
        // This first subjectName fills the issuer slot; the second, after validity, is the
        // subject.
        tbsFields.add(subjectName);
        ASN1EncodableVector validityFields = new ASN1EncodableVector();
        validityFields.add(serverNotBefore);
        validityFields.add(serverNotAfter);
        DERSequence validity = new DERSequence(validityFields);
        tbsFields.add(validity);
        tbsFields.add(subjectName);
        tbsFields.add(publicKeyInfo);

        // Signs the DER of the TBS structure and wraps TBS, algorithm and signature as a certificate.
        TBSCertificate tbsCertificate = TBSCertificate.getInstance(new DERSequence(tbsFields));
        // Try-with-resources closes the signer stream so the signature is complete before
        // getSignature is read below.
        try (OutputStream signerStream = signer.getOutputStream()) {
            signerStream.write(tbsCertificate.getEncoded("DER"));
        }
        // An X.509 certificate is the sequence of TBS, signature algorithm and signature as a bit
        // string.
        X509CertificateHolder signingCert = new X509CertificateHolder(Certificate.getInstance(new DERSequence(
                new ASN1Encodable[] {tbsCertificate, signatureAlgorithm, new DERBitString(signer.getSignature())})));
        X509Certificate certificate;
        try {
            // Re-parsing through the platform factory turns the Bouncy Castle holder into a
            // java.security X509Certificate; an IOException from encoding is rethrown as
            // CertificateParsingException.
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signingCert.getEncoded()));
        } catch (IOException e) {
            throw new CertificateParsingException("exception parsing certificate: " + e.getMessage(), e);
        }
        return new SigningKeyPair(privateKey, certificate);
    }

    /**
     * Nothing is written if the certificate cannot be encoded, so the store never holds a key
     * without its certificate.
     */
    public final void storeCertificate(SigningKeyPair pair) {
        String privateKey = Base64.encodeToString(pair.privateKey.getEncoded(), Base64.DEFAULT);
        String certificate = certToString(pair.certificate);

        if (certificate != null && privateKey != null) {
            store.privateKey(privateKey);
            store.certificate(certificate);
        }
    }

    /**
     * Wraps the DER bytes in PEM markers; Base64.DEFAULT breaks lines every 76 characters, which
     * the X.509 parser accepts. Returns null if encoding fails.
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
