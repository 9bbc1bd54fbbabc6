/*
 * Signs a zip into a second file with the key held by a KeyStoreManager. It uses either apksig
 * limited to v1 JAR-style signing or, when the new scheme is asked for, JobArtifactSigner with a
 * chosen digest and signature algorithm. Three constructor flags decide whether sign does
 * anything: signing can be turned off entirely, or only for the default (non-custom) keystore, and
 * an expired default certificate can make it skip with just a warning. The key, alias and password
 * are looked up through the manager by both validateCert and getSignerConfigs.
 */
package org.talend.signature;

import com.android.apksig.ApkSigner;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.daikon.signature.signer.JobArtifactSigner;
import org.talend.signature.keystore.KeyStoreManager;

public class TalendZipSigner {

    private static final Logger log = LoggerFactory.getLogger(TalendZipSigner.class);

    /**
     * Passed to apksig as this signer's name in the signer config built by getSignerConfigs.
     */
    private final String signerName = "TalendZipSigner";

    private final String createBy = "Talend";// Created-By

    // store keys and certs
    protected KeyStoreManager keyStoreManager;

    // Whether default sign would be skipped if the certificate is expired.
    private boolean skipDefaultSignIfExpired;

    /**
     * When true and the manager reports no custom signing, sign returns before writing anything.
     */
    private boolean disableDefaultSign;

    /**
     * Checked first in sign; when true, no file is read or written and no certificate check is
     * made.
     */
    private boolean disableSign;

    public final static String[] SUPPORTED_DIGEST_ALGS = { "SHA-256", "SHA-384", "SHA-512", "SHA3-224", "SHA3-256", "SHA3-384" };

    public final static String[] SUPPORTED_SIGNATURE_ALGS = { "SHA256withRSA", "SHA384withRSA", "SHA512withRSA", "SHA224withECDSA",
            "SHA256withECDSA", "SHA384withECDSA", "SHA512withECDSA" };

    public final static String[] KEY_STORE_TYPES = { "JKS", "PKCS12" };

    /**
     * Defaults: skip default signing when its certificate has expired, with both default and
     * custom signing enabled.
     */
    public TalendZipSigner(KeyStoreManager keyStoreManager) {
        this(keyStoreManager, true, false, false);
    }

    public TalendZipSigner(KeyStoreManager keyStoreManager, boolean skipDefaultSignIfExpired, boolean disableDefaultSign,
            boolean disableSign) {
        this.keyStoreManager = keyStoreManager;
        this.skipDefaultSignIfExpired = skipDefaultSignIfExpired;
        this.disableDefaultSign = disableDefaultSign;
        this.disableSign = disableSign;
    }

    public boolean skipDefaultSignIfExpired() {
        return this.skipDefaultSignIfExpired;
    }

    /**
     * Early returns leave targetFile unwritten, so a caller cannot count on it existing
     * afterwards. The checks run in this order: disableSign, source existence, the
     * default-keystore checks, and then the chosen scheme.
     */
    public void sign(File sourceFile, File targetFile, boolean isSignWithNewScheme, String digestAlg, String signatureAlg)
            throws Exception {
        if (this.disableSign) {
            log.warn("Sign is disabled, skip sign");
            return;
        }

        if (!sourceFile.exists()) {
            throw new Exception("The source file is not exist." + sourceFile.getAbsolutePath());
        }

        // An existing target is not removed here; only a warning is logged.
        if (targetFile.exists()) {
            log.warn("The target file is exist, will overwrite it.");
        }

        if (!this.getKeyStoreManager().isCustomSign()) {
            // verify default sign, if sign is default, and default sign is disabled, then skip by default
            if (this.disableDefaultSign) {
                log.warn("Default sign disabled, skip sign");
                return;
            }

            // verify default sign, if sign is default, must check: whether need to skip default.
            if (this.skipDefaultSignIfExpired()) {
                // Only CertificateExpiredException is caught, so a not-yet-valid certificate or a
                // missing key still throws out of sign.
                try {
                    validateCert();
                } catch (CertificateExpiredException e) {
                    log.warn("Certifacate expired, skip sign");
                    return;
                }
            }
        }
        // new sign scheme
        if (isSignWithNewScheme) {
            // Always verify cert for the new scheme
            validateCert();

            // check algs
            if (null == digestAlg || digestAlg.trim().equals("")) {
                // A null or blank digest name falls back to SHA-256. A given name must match
                // SUPPORTED_DIGEST_ALGS exactly and is not trimmed, so "sha-256" or " SHA-256 " is
                // rejected.
                digestAlg = "SHA-256"; // default digest algorithm
            } else {
                validateAlgs(SUPPORTED_DIGEST_ALGS, digestAlg);
            }

            if (null == signatureAlg || signatureAlg.trim().equals("")) {
                // A blank signature name likewise becomes SHA256withRSA, which needs an RSA key;
                // an EC key needs one of the ECDSA names.
                signatureAlg = "SHA256withRSA";// default signature algorithm
            } else {
                validateAlgs(SUPPORTED_SIGNATURE_ALGS, signatureAlg);
            }

            log.debug("sign, sourceFile: " + sourceFile + ", digestAlg: " + digestAlg + ", signatureAlg: " + signatureAlg);
            // The new scheme uses the same alias, and the same choice of key password through
            // getSigningKeyPassword, as the v1 path.
            JobArtifactSigner signer = new JobArtifactSigner(this.getKeyStoreManager().getSignKeyStore(), this
                    .getKeyStoreManager().getSignKeyStoreSetting().getKeyAlias(), new String(this.getSigningKeyPassword()));
            signer.sign(sourceFile, targetFile, digestAlg, signatureAlg);
        } else {// script/apk v1 sign scheme
            log.debug("sign, sourceFile: " + sourceFile + ", targetFile: " + targetFile);
            // On this path the certificate check happens inside getSignerConfigs while the builder
            // is made, so an expired custom certificate still fails here.
            ApkSigner signer = this.getSigner(sourceFile, targetFile);
            signer.sign();
        }
    }

    /**
     * Case-sensitive linear search that returns on the first exact match and otherwise throws,
     * listing every supported name.
     */
    private static void validateAlgs(String[] algs, String alg) throws Exception {
        for (String temp : algs) {
            if (StringUtils.equals(temp, alg)) {
                return;
            }
        }
        throw new Exception("Not supported algorithm: " + alg + ", Supported algorithms are: " + Arrays.toString(algs));
    }

    public void sign(File sourceFile, File targetFile) throws Exception {
        // The two-file form always uses the v1 scheme, so no digest or signature algorithm is ever
        // chosen for it.
        this.sign(sourceFile, targetFile, false, null, null);
    }

    private ApkSigner getSigner(File sourceFile, File targetFile) throws Exception {

        // Only v1 JAR-style signing is enabled below, so apksig writes no APK signing block.
        ApkSigner.Builder builder = new ApkSigner.Builder(this.getSignerConfigs());
        builder.setCreatedBy(createBy);
        builder.setInputApk(sourceFile);
        builder.setOutputApk(targetFile);
        builder.setMinSdkVersion(21);
        // only enable v1 sign
        builder.setV1SigningEnabled(true);
        builder.setV2SigningEnabled(false);
        builder.setV3SigningEnabled(false);

        return builder.build();
    }

    protected KeyStoreManager getKeyStoreManager() {
        return this.keyStoreManager;
    }

    protected List<ApkSigner.SignerConfig> getSignerConfigs() throws Exception {

        List<ApkSigner.SignerConfig> signerConfigList = new ArrayList<ApkSigner.SignerConfig>();

        // Fails early with a plain message when the manager has no keystore, before any alias
        // lookup.
        KeyStore keyStore = this.getKeyStoreManager().getSignKeyStore();
        if (null == keyStore) {
            throw new Exception("Can't load the key store for signature");
        }
        char[] signingkeyPassword = this.getSigningKeyPassword();

        String keyAlias = this.getKeyStoreManager().getSignKeyStoreSetting().getKeyAlias();

        // The cast assumes the alias names a private key entry; KeyStore.getEntry returns null for
        // an unknown alias, which is handled just below.
        KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias,
                new KeyStore.PasswordProtection(signingkeyPassword));

        if (null == keyEntry) {
            throw new Exception("Can't find valid key for signature");
        }

        // Only this one certificate goes into the chain handed to apksig.
        X509Certificate cert = (X509Certificate) keyEntry.getCertificate();
        List<X509Certificate> certList = new ArrayList<X509Certificate>();

        // Checked against the current time; an expired or not-yet-valid certificate aborts before
        // any signer is built.
        checkCertValidity(cert);

        certList.add(cert);
        PrivateKey signingKey = keyEntry.getPrivateKey();

        ApkSigner.SignerConfig.Builder builder = new ApkSigner.SignerConfig.Builder(this.signerName, signingKey, certList);
        signerConfigList.add(builder.build());
        return signerConfigList;
    }

    private char[] getSigningKeyPassword() {
        char[] signingkeyPassword = null;
        // KEY_STORE_TYPES[1] is "PKCS12": for that type the store password is used as the key's
        // password, while JKS or any other type uses the separate key password.
        if (StringUtils.equals(KEY_STORE_TYPES[1], this.getKeyStoreManager().getSignKeyStoreSetting().getStoreType())) {
            signingkeyPassword = this.getKeyStoreManager().getSignKeyStoreSetting().getStorePassword();
        } else {
            signingkeyPassword = this.getKeyStoreManager().getSignKeyStoreSetting().getKeyPassword();
        }
        return signingkeyPassword;
    }

    /**
     * Repeats the keystore, alias and entry lookup of getSignerConfigs and then checks the
     * certificate, without building a signer. sign calls it for the expired-default check and
     * before each new-scheme signing.
     */
    public void validateCert() throws Exception {
        KeyStore keyStore = this.getKeyStoreManager().getSignKeyStore();
        if (null == keyStore) {
            throw new Exception("Can't load the key store for signature");
        }
        char[] signingkeyPassword = this.getSigningKeyPassword();

        String keyAlias = this.getKeyStoreManager().getSignKeyStoreSetting().getKeyAlias();

        KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias,
                new KeyStore.PasswordProtection(signingkeyPassword));

        if (null == keyEntry) {
            throw new Exception("Can't find valid key for signature");
        }

        X509Certificate cert = (X509Certificate) keyEntry.getCertificate();

        checkCertValidity(cert);
    }

    /**
     * Protected so a subclass can change the validity rule; both validateCert and getSignerConfigs
     * go through it.
     */
    protected void checkCertValidity(X509Certificate cert)
            throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity();
    }
}
