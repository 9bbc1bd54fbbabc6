// Stand-in for the maker's job artifact signer library: copies a zip and adds a signature of its entries.
package org.talend.daikon.signature.signer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Writes the target as a copy of the source zip plus three entries: META-INF/JOB.DIGESTS (the digest algorithm,
 * then one "name: Base64 digest" line an entry), META-INF/JOB.SIG (the signature of that file with the key of the
 * alias) and META-INF/JOB.CER (the alias's certificate).
 */
public class JobArtifactSigner {

    public static final String DIGESTS_ENTRY = "META-INF/JOB.DIGESTS";

    public static final String SIGNATURE_ENTRY = "META-INF/JOB.SIG";

    public static final String CERTIFICATE_ENTRY = "META-INF/JOB.CER";

    private final KeyStore keyStore;

    private final String alias;

    private final String keyPassword;

    public JobArtifactSigner(KeyStore keyStore, String alias, String keyPassword) {
        this.keyStore = keyStore;
        this.alias = alias;
        this.keyPassword = keyPassword;
    }

    public void sign(File source, File target, String digestAlg, String signatureAlg) throws Exception {
        KeyStore.PrivateKeyEntry key = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias,
                new KeyStore.PasswordProtection(keyPassword.toCharArray()));
        if (key == null) {
            throw new Exception("No key for the alias " + alias);
        }
        MessageDigest digest = MessageDigest.getInstance(digestAlg);
        Signature signature = Signature.getInstance(signatureAlg);
        signature.initSign(key.getPrivateKey());
        StringBuilder digests = new StringBuilder("Digest-Algorithm: ").append(digestAlg).append('\n');
        try (ZipFile zip = new ZipFile(source); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                out.putNextEntry(new ZipEntry(entry.getName()));
                try (InputStream in = zip.getInputStream(entry)) {
                    byte[] bytes = in.readAllBytes();
                    out.write(bytes);
                    if (!entry.isDirectory()) {
                        digests.append(entry.getName()).append(": ")
                                .append(Base64.getEncoder().encodeToString(digest.digest(bytes))).append('\n');
                    }
                }
            }
            byte[] signed = digests.toString().getBytes(StandardCharsets.UTF_8);
            signature.update(signed);
            out.putNextEntry(new ZipEntry(DIGESTS_ENTRY));
            out.write(signed);
            out.putNextEntry(new ZipEntry(SIGNATURE_ENTRY));
            out.write(signature.sign());
            out.putNextEntry(new ZipEntry(CERTIFICATE_ENTRY));
            out.write(key.getCertificate().getEncoded());
        }
    }
}
