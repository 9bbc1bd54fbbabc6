/*
 * Tests the check that ItemDomSignature runs on an item's XML. The first test builds documents
 * with no signature, with two signatures, and with one nested inside a child, and asserts the
 * result code for each. It then expects the one correctly placed signature to be refused with the
 * licence message. The second test builds its own CA and signer keystore with keytool, overrides
 * the key store, the trust store and the signing date, and checks a signed document against its
 * signing time.
 */
package org.talend.core.tis.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commons.runtime.xml.XMLFileUtil;
import org.talend.configurator.common.utils.Utils;
import org.talend.signature.keystore.KeyStoreSetting;
import org.w3c.dom.Document;

/** The legacy signature of an item's .item file: where it must be, and its trust anchors the licence's. */
class ItemDomSignatureTest {

    /**
     * An empty Signature element in the XML digital signature namespace is enough for the
     * placement checks.
     */
    private static final String SIGNATURE = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"/>";

    /**
     * Uses the default key and trust stores, and only the first test uses it.
     */
    private final ItemDomSignature signature = new ItemDomSignature();

    @TempDir
    Path keys;

    /**
     * Wraps the content in an item root element and parses it as UTF-8 bytes.
     */
    private static Document doc(String content) throws Exception {
        return XMLFileUtil.loadDoc(new ByteArrayInputStream(("<item>" + content + "</item>").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void resultCodesOfMissingManyAndMisplacedSignatures() throws Exception {
        // The licence is stored first, because the signature that is in place takes its trust
        // anchors from the licence.
        Utils.storeLicenseAndUpdateConfig("acme_AAAAkey");
        // The expected codes for no signature, two top-level signatures and one nested signature,
        // in that order.
        assertEquals(52, signature.valid(doc("<node/>"), true));
        assertEquals(104, signature.valid(doc(SIGNATURE + SIGNATURE), true));
        assertEquals(416, signature.valid(doc("<node>" + SIGNATURE + "</node>"), true));
        // one signature in place: its trust anchors are the licence's, which is refused
        assertEquals("License invalid", assertThrows(IllegalStateException.class, () -> signature.valid(doc(SIGNATURE), true)).getMessage());
    }

    @Test
    void theSignersCertificateCountsAsOfTheSigningTime() throws Exception {
        // a CA of our own, the only trust anchor, and a certificate it gave the signer, valid from 30 to 20 days ago
        keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=Item CA", "-ext", "bc:c", "-keypass", "store-pw");
        // The signer's key pair goes into the same keys.jks file as the CA. Once the CA issues a
        // certificate for it and that certificate is imported, the signer's chain leads to ca.
        keytool("-genkeypair", "-alias", "signer", "-keyalg", "RSA", "-dname", "CN=Item Signer", "-keypass", "key-pw");
        keytool("-certreq", "-alias", "signer", "-keypass", "key-pw", "-file", "signer.csr");
        keytool("-gencert", "-alias", "ca", "-keypass", "store-pw", "-infile", "signer.csr", "-outfile", "signer.cer",
                "-startdate", "-30d", "-validity", "10");
        keytool("-importcert", "-alias", "signer", "-keypass", "key-pw", "-file", "signer.cer");
        // signKeys is the keystore that keytool filled, and trust starts empty and then holds only
        // the ca certificate.
        KeyStore signKeys = KeyStore.getInstance("JKS"), trust = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keys.resolve("keys.jks").toFile())) {
            signKeys.load(in, "store-pw".toCharArray());
        }
        trust.load(null, null);
        trust.setCertificateEntry("ca", signKeys.getCertificate("ca"));
        // 25 days ago lies within the window from 30 to 20 days ago. The value is kept in an array
        // so the test can change the date that the subclass returns.
        Date[] signingDate = { new Date(System.currentTimeMillis() - 25 * 86400_000L) };
        // The overrides supply the signing key, the trust store and the signing date in place of
        // the defaults.
        ItemDomSignature ours = new ItemDomSignature() {

            @Override
            protected KeyStore getSignKeyStore() {
                return signKeys;
            }

            @Override
            protected KeyStoreSetting getSignKeyStoreSetting() {
                return new KeyStoreSetting("JKS", "store-pw".toCharArray(), "signer", "key-pw".toCharArray());
            }

            @Override
            protected KeyStore getVerifyKeyStore() {
                return trust;
            }

            @Override
            protected Date getSigningDate() {
                return signingDate[0];
            }
        };
        // signed while the certificate was valid: the item file still verifies
        assertEquals(0, ours.valid(signed(ours), false));
        // signed after it expired
        signingDate[0] = new Date();
        // With the current date as the signing time, the certificate had expired 20 days earlier,
        // so valid returns 1 instead of 0.
        assertEquals(1, ours.valid(signed(ours), false));
    }

    /** An item signed, as written to its file and read back. */
    private static Document signed(ItemDomSignature signer) throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The signed document is serialised and parsed again, so verification sees the bytes that
        // a file would hold rather than the live DOM.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(signer.sign(doc("<node/>"))),
                new StreamResult(file));
        return XMLFileUtil.loadDoc(new ByteArrayInputStream(file.toByteArray()));
    }

    /**
     * Runs the JDK's keytool in the temporary directory against keys.jks with the store password
     * store-pw, and any nonzero exit fails the test.
     */
    private void keytool(String... command) throws Exception {
        List<String> line = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/keytool").getPath()));
        Collections.addAll(line, command);
        Collections.addAll(line, "-keystore", "keys.jks", "-storetype", "JKS", "-storepass", "store-pw");
        assertEquals(0, new ProcessBuilder(line).directory(keys.toFile()).inheritIO().start().waitFor());
    }
}
