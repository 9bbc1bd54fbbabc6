/*
 * Checks that an X.509 certificate chains to a CA in a given keystore, using the JDK PKIX builder
 * and validator with revocation checking off. checkCertPath does the work and throws on any
 * failure. The verifyCert overloads turn those failures into false and log them only in debug
 * mode. Self-signed CA entries in the keystore become trust anchors. Other CA entries, plus the
 * target, go into an untrusted collection store that the builder draws on. Apart from PKIX's own
 * date check, the certificates in the built path other than the target can also be checked against
 * a second date.
 */
package org.talend.core.tis.xml;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;

public class CertificateValidator {

    /*
     * keyStore is the authorized certificate authority keystore
     */
    public boolean verifyCert(KeyStore keyStore, X509Certificate cert, java.util.Date date) {
        try {
            // Date validation is left on here. The inner overload already catches
            // RuntimeException, so this outer catch only adds a second guard.
            return verifyCert(keyStore, cert, date, false);
        } catch (RuntimeException e) {
            if (CommonsPlugin.isDebugMode()) {
                ExceptionHandler.process(e);
            }
        }
        return false;
    }

    /*
     * keyStore is the authorized certificate authority keystore; revocation is not checked.
     */
    public boolean verifyCert(KeyStore keyStore, X509Certificate cert, java.util.Date date, boolean dateValidationOff) {
        boolean isValid = false;
        try {
            // Passing null as the test date makes the extra expiry check use the current time.
            checkCertPath(keyStore, cert, date, null, dateValidationOff);
            isValid = true;
        } catch (IOException | GeneralSecurityException e) {
            if (CommonsPlugin.isDebugMode()) {
                ExceptionHandler.process(e);
            }
        } catch (RuntimeException e) {
            if (CommonsPlugin.isDebugMode()) {
                ExceptionHandler.process(e);
            }
        }
        return isValid;
    }

    /**
     * Any exception from verify, such as a signature mismatch or an unsupported algorithm, counts
     * as not self-signed.
     */
    boolean isSelfSigned(X509Certificate cert) {
        try {
            // purported public key.
            PublicKey p = cert.getPublicKey();
            // If verifies directly with
            // public key it is a self signed certificate
            cert.verify(p);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Throws if no PKIX path exists from cert to a self-signed CA in the keystore, or if a
     * certificate in the path fails a date check.
     */
    void checkCertPath(KeyStore trustedKeyStore, X509Certificate cert, Date requestedDate, Date currentTestDate,
            boolean dateValidationOff) throws IOException, GeneralSecurityException {

        if (trustedKeyStore == null) {
            throw new NullPointerException("Missing code-signing key store for validation");
        }
        if (cert == null) {
            throw new NullPointerException("Missing code-signing certificate for validation");
        }

        CertPathBuilderResult cpbr = null;

        Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
        List<X509Certificate> intermediateCerts = new ArrayList<X509Certificate>();
        X509CertSelector selector = new X509CertSelector();
        // The selector pins the path's target to exactly this certificate.
        selector.setCertificate(cert);
        // The target is put in the store so the builder can find it through the selector.
        intermediateCerts.add(cert);

        for (Enumeration<String> es = trustedKeyStore.aliases(); es.hasMoreElements();) {
            String els = es.nextElement();
            // jksstore have CERT and PK
            if (trustedKeyStore.isCertificateEntry(els)) {
                // Certificate entries are assumed to be X.509; key entries are skipped entirely.
                X509Certificate tcert = (X509Certificate) trustedKeyStore.getCertificate(els);
                // getBasicConstraints returns -1 for a certificate without the CA flag, so
                // end-entity certificates in the keystore are ignored.
                if (tcert.getBasicConstraints() < 0) {
                    // not a CA cert. So it cannot be a trust anchor
                    continue;
                }
                if (isSelfSigned(tcert)) {
                    trustAnchors.add(new TrustAnchor(tcert, null));
                } else {
                    // then the cert may be a UNTRUSTED intermediate cert
                    intermediateCerts.add(tcert);
                }
            }
        }

        // If the keystore held no self-signed CA, the anchor set is empty and this constructor
        // throws InvalidAlgorithmParameterException, which verifyCert reports as false.
        PKIXBuilderParameters pkixParams = new PKIXBuilderParameters(trustAnchors, selector);
        // Revocation is not checked
        pkixParams.setRevocationEnabled(false);
        // Set the validation time
        pkixParams.setDate(requestedDate);
        // Building the certification path
        CertPathBuilder cpb = CertPathBuilder.getInstance("PKIX");
        // The collection store holds the target and the non-self-signed CAs. The builder may use
        // them as links but never as anchors.
        pkixParams.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(intermediateCerts)));

        // Throws CertPathBuilderException when no chain reaches an anchor.
        cpbr = cpb.build(pkixParams);

        // Now check the dates
        if (!dateValidationOff) {
            if (currentTestDate == null) {
                currentTestDate = new Date();
            }
            // A PKIX path does not include its trust anchor, so this loop covers only the
            // intermediates. For example, if an intermediate expired yesterday the check fails,
            // even when requestedDate falls inside its validity.
            for (Certificate cel : cpbr.getCertPath().getCertificates()) {
                X509Certificate xcert = (X509Certificate) cel;
                if (xcert.equals(cert)) {
                    // The target is skipped here; its dates are checked only against requestedDate
                    // during PKIX building and validation.
                    continue;
                }
                // Throws CertificateExpiredException or CertificateNotYetValidException, both
                // GeneralSecurityExceptions.
                xcert.checkValidity(currentTestDate);
            }
        }
        // Validate the built certification path against the trust anchors.
        CertPathValidator validator = CertPathValidator.getInstance("PKIX");
        // Runs the built path through the validator with the same parameters: the same anchors,
        // date and disabled revocation.
        validator.validate(cpbr.getCertPath(), pkixParams);
    }

}
