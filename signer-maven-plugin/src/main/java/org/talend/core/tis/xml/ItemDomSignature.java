/*
 * Signs XML DOM documents with an enveloped XML digital signature and checks such signatures,
 * using the JDK javax.xml.crypto API. sign removes any existing root-level signature, takes the
 * private key and certificate from the sign key store, and appends a Signature under the root
 * element; by default that signature covers the whole document and a UTC timestamp property. valid
 * finds the single Signature under the root and checks that one of its references matches
 * referenceUri. It reads the timestamp into SignatureKeySelector so the embedded certificate is
 * judged as of signing time, then runs cryptographic validation. The configuration fields are
 * shared by both paths, so signer and verifier must agree on referenceUri. Results are int codes
 * where 0 means accepted.
 */
package org.talend.core.tis.xml;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.SignatureProperty;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.tis.data.ImportValidator;
import org.talend.core.tis.data.SignatureSettings;
import org.talend.signature.keystore.KeyStoreManager;
import org.talend.signature.keystore.KeyStoreSetting;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ItemDomSignature {

    public static final String TYPE = "DOM";

    public static final String TIMEZONE = "UTC";

    public static final String TIMESTAMP = "Timestamp";

    public static final String SIGNATURE = "Signature";

    /**
     * Shared by writing and parsing timestamps; the static block pins it to UTC so a timestamp
     * written on one machine parses to the same instant on another.
     */
    final static SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$

    static {
        DATEFORMAT.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
    }

    /**
     * Null by default, in which case sign derives the method from the signing key's algorithm
     * through getDefaultSignatureMethodUri.
     */
    private String signatureMethodUri;

    private String canonicalizationMethodUri = CanonicalizationMethod.EXCLUSIVE;

    /**
     * SHA-512 matches the default algoLen; setAlgoLen resets this, so calling setDigestMethod
     * after setAlgoLen is the only way to make them differ.
     */
    private String digestMethod = DigestMethod.SHA512;

    /**
     * The enveloped transform drops the Signature element from the digested content, which is
     * required because sign appends the signature inside the very element it signs.
     */
    private String transformAlgorithm = Transform.ENVELOPED;

    // empty means the whole document.
    private String referenceUri = ""; //$NON-NLS-1$

    private AlgoLength algoLen = AlgoLength._512;

    /**
     * Used by SignatureKeySelector to accept or reject the certificate carried in a signature.
     */
    protected CertificateValidator certValidator = new CertificateValidator();

    public String getSignatureMethodUri() {
        return signatureMethodUri;
    }

    public void setSignatureMethodUri(final String signatureMethodUri) {
        this.signatureMethodUri = signatureMethodUri;
    }

    public String getCanonicalizationMethodUri() {
        return canonicalizationMethodUri;
    }

    public void setCanonicalizationMethodUri(final String canonicalizationMethodUri) {
        this.canonicalizationMethodUri = canonicalizationMethodUri;
    }

    public String getDigestMethod() {
        return digestMethod;
    }

    public void setDigestMethod(final String digestMethod) {
        this.digestMethod = digestMethod;
    }

    public String getTransformAlgorithm() {
        return transformAlgorithm;
    }

    public void setTransformAlgorithm(final String transformAlgorithm) {
        this.transformAlgorithm = transformAlgorithm;
    }

    public String getReferenceUri() {
        return referenceUri;
    }

    public void setReferenceUri(final String referenceUri) {
        this.referenceUri = referenceUri;
    }

    protected CertificateValidator getCertValidator() {
        return certValidator;
    }

    public AlgoLength getAlgoLen() {
        return algoLen;
    }

    /**
     * Keeps the digest in step with the length, e.g. _256 gives a SHA-256 digest and, when no
     * signature method is set, an RSA method URI ending in "sha256".
     */
    public void setAlgoLen(AlgoLength algoLen) {
        this.algoLen = algoLen;
        switch (algoLen) {
        case _256:
            setDigestMethod(DigestMethod.SHA256);
            break;
        case _512:
            setDigestMethod(DigestMethod.SHA512);
            break;
        default:
            break;
        }
    }

    /**
     * Searches the whole document by XMLDSig namespace and local name, so nested signatures are
     * counted too. The flag is 52 when none is found, 104 when several are found, and 416 when the
     * only one is not a direct child of the root. signatureNode is set only together with flag 0.
     */
    protected SignatureResult getSignatureNode(final Document doc) {
        SignatureResult result = new SignatureResult();
        final NodeList signList = doc.getElementsByTagNameNS(XMLSignature.XMLNS, SIGNATURE);
        if (signList.getLength() == 0) {
            ExceptionHandler.logDebug("getSignatureNode, result.flag: " + 52);
            result.flag = 52;
        } else if (signList.getLength() > 1) {
            CommonExceptionHandler.warn("Shouldn't be more than one signature"); //$NON-NLS-1$
            result.flag = 104;
        } else {
            final Element signatureNode = (Element) signList.item(0);
            if (signatureNode.getParentNode() == doc.getDocumentElement()) {
                result.signatureNode = signatureNode;
                result.flag = 0;
            } else {
                CommonExceptionHandler.warn("The signature must be in root");
                result.flag = 416;
            }
        }
        return result;
    }

    /**
     * DSA keys always get DSA_SHA1 whatever algoLen is. RSA and EC keys get the AlgoShaURI base
     * plus the length, e.g. RSA with _512 gives the rsa-sha URI ending in "512". EC keys match
     * because Algo.ECDSA compares against "EC". Any other algorithm throws KeyException, which
     * escapes sign.
     */
    protected String getDefaultSignatureMethodUri(final Key key) throws GeneralSecurityException {
        final String algorithm = key.getAlgorithm();
        if (Algo.DSA.same(algorithm)) {
            return SignatureMethod.DSA_SHA1;
        } else if (Algo.RSA.same(algorithm)) {
            return AlgoShaURI.RSA.getURI(getAlgoLen());
        } else if (Algo.ECDSA.same(algorithm)) {
            return AlgoShaURI.ECDSA.getURI(getAlgoLen());
        }
        throw new KeyException("unsupported key algorithm: " + algorithm); //$NON-NLS-1$
    }

    /**
     * When this returns false, sign emits neither the timestamp object nor the second reference
     * that digests it.
     */
    protected boolean needTimestamp() {
        return true;
    }

    protected Date getSigningDate() {
        return new Date();
    }

    protected String getSigningDateValue() {
        return DATEFORMAT.format(getSigningDate());
    }

    /**
     * Builds a same-document URI fragment. sign uses it for the property reference and for the
     * property's Target, and verification rebuilds "#" plus the signature Id to find that property
     * again.
     */
    protected String getRefId(final String id) {
        return '#' + id;
    }

    /**
     * True exactly when valid returns 0, which includes a document with no signature when
     * ImportValidator.validGP() holds.
     */
    public boolean verify(final Document doc) {
        if (valid(doc) == 0) {
            return true;
        }
        return false;
    }

    public int valid(final Document doc) {
        return valid(doc, true);
    }

    /**
     * Returns 0 on success, the getSignatureNode flag for a missing, duplicate or misplaced
     * signature, and 1 for a missing key store, an uncovered reference, or a signature that fails
     * to unmarshal or validate. Only the missing-signature flag 52 can be turned into 0, and only
     * when considerGP and validGP are both true.
     */
    public int valid(final Document doc, final boolean considerGP) {
        boolean validGP = ImportValidator.validGP();
        SignatureResult signatureResult = getSignatureNode(doc);
        ExceptionHandler.logDebug("valid, signatureResult.flag: " + signatureResult.flag);
        if (signatureResult.signatureNode == null || signatureResult.flag != 0) {
            if (signatureResult.flag == 52) {
                CommonExceptionHandler.warn("Can't find any signature");
                if (considerGP && validGP) {
                    signatureResult.flag = 0;
                }
            }
            return signatureResult.flag;
        }
        final KeyStore verifyKeyStore = getVerifyKeyStore();
        if (verifyKeyStore == null) {
            CommonExceptionHandler.warn("Can't load the key store for verification"); //$NON-NLS-1$
            return 1;
        }
        try {
            final SignatureKeySelector keySelector = new SignatureKeySelector(verifyKeyStore, getCertValidator());
            final DOMValidateContext validateContext = new DOMValidateContext(keySelector, signatureResult.signatureNode);
            // Turns on the JDK provider's secure validation mode, which rejects some weak
            // algorithms and limits the number of references and transforms.
            validateContext.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.TRUE); //$NON-NLS-1$
            final XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance(TYPE);
            final XMLSignature xmlSignature = signatureFactory.unmarshalXMLSignature(validateContext);
            // Checked before cryptographic validation: a signature whose only reference covers
            // some other element would validate, but it would not protect the document.
            if (!coversReferenceUri(xmlSignature)) {
                CommonExceptionHandler.warn("The signature doesn't cover the document"); //$NON-NLS-1$
                return 1;
            }
            // The timestamp must be stored on the selector before validate, because validate calls
            // select, which reads signingDate. When there is no timestamp, the certificate is
            // checked against the current time.
            final SignatureProperty timestampProperty = getTimestampSignatureProperty(xmlSignature);
            keySelector.signingDate = timestampProperty == null ? null : getTimestamp(timestampProperty);
            if (!xmlSignature.validate(validateContext)) {
                CommonExceptionHandler.warn("The signature is not valid"); //$NON-NLS-1$
                return 1;
            }
        } catch (MarshalException | XMLSignatureException e) {
            if (CommonsPlugin.isDebugMode()) {
                ExceptionHandler.process(e);
            }
            return 1;
        }
        // Always 0 here, since any other flag returned earlier.
        return signatureResult.flag;
    }

    /**
     * Passes if any one reference carries the expected URI, e.g. the default "" matches the
     * reference sign makes for the whole document; a null expected URI only matches a reference
     * without a URI.
     */
    private boolean coversReferenceUri(final XMLSignature xmlSignature) {
        final String expectedUri = getReferenceUri();
        for (final Object ref : xmlSignature.getSignedInfo().getReferences()) {
            final String uri = ((Reference) ref).getURI();
            if (expectedUri == null ? uri == null : expectedUri.equals(uri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks every Object, then every SignatureProperties, then every SignatureProperty, and
     * returns the first whose Target equals "#" plus the signature Id. This mirrors how sign links
     * the property to the signature.
     */
    private SignatureProperty getTimestampSignatureProperty(XMLSignature xmlSignature) {
        final Iterator<?> objects = xmlSignature.getObjects().iterator();
        final String signId = getRefId(xmlSignature.getId());
        while (objects.hasNext()) {
            final XMLObject object = (XMLObject) objects.next();
            for (final Object objectContent : object.getContent()) {
                if (objectContent instanceof SignatureProperties) {
                    for (final Object signaturePropertiesObject : ((SignatureProperties) objectContent).getProperties()) {
                        final SignatureProperty signatureProperty = (SignatureProperty) signaturePropertiesObject;
                        if (signId.equals(signatureProperty.getTarget())) {
                            return signatureProperty;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches on the qualified node name, so a prefixed element such as "ds:Timestamp" would not
     * match. Empty text or text that does not parse in the UTC format yields null, and the caller
     * then falls back to the current time.
     */
    private Date getTimestamp(SignatureProperty signatureProperty) {
        for (Object xmlStructure : signatureProperty.getContent()) {
            final DOMStructure domStructure = (DOMStructure) xmlStructure;
            if (domStructure.getNode() != null && TIMESTAMP.equals(domStructure.getNode().getNodeName())) {
                String timestampVal = domStructure.getNode().getTextContent();
                if (!timestampVal.isEmpty()) {
                    try {
                        return DATEFORMAT.parse(timestampVal);
                    } catch (ParseException e) {
                        if (CommonsPlugin.isDebugMode()) {
                            ExceptionHandler.process(e);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes a correctly placed old signature first so the document does not end up with two,
     * which valid would reject with 104. Multiple or nested signatures are left in place. If the
     * key store or key entry is missing, the document comes back without its old signature and
     * without a new one.
     */
    public Document sign(final Document doc)
            throws GeneralSecurityException, MarshalException, IOException, XMLSignatureException {
        final SignatureResult signatureResult = getSignatureNode(doc);
        if (signatureResult.signatureNode != null && signatureResult.flag == 0) {
            doc.getDocumentElement().removeChild(signatureResult.signatureNode);
        }

        final KeyStore keyStore = getSignKeyStore();
        if (keyStore == null) {
            CommonExceptionHandler.warn("Can't load the key store for signature"); //$NON-NLS-1$
            return doc;
        }
        final char[] signingkeyPassword = getSignKeyStoreSetting().getKeyPassword();
        final String keyAlias = getSignKeyStoreSetting().getKeyAlias();
        // The alias and key password come from the sign key store settings; getEntry returns null
        // for an unknown alias, which the next check handles.
        final KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias,
                new KeyStore.PasswordProtection(signingkeyPassword));

        if (keyEntry == null) {
            CommonExceptionHandler.warn("Can't find valid key for signature"); //$NON-NLS-1$
            return doc;
        }

        final X509Certificate cert = (X509Certificate) keyEntry.getCertificate();
        final PrivateKey signingKey = keyEntry.getPrivateKey();

        final XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance(TYPE);
        // The '_' prefix keeps the Ids valid XML names, since a random UUID may start with a
        // digit.
        final String signatureId = '_' + UUID.randomUUID().toString();
        final String signaturePropertyId = '_' + UUID.randomUUID().toString();

        final List<Reference> references = new ArrayList<Reference>();
        final Transform envelopedTransform = signatureFactory.newTransform(getTransformAlgorithm(), (TransformParameterSpec) null);
        final DigestMethod digestMethod = signatureFactory.newDigestMethod(getDigestMethod(), null);
        final Reference reference = signatureFactory.newReference(getReferenceUri(), digestMethod,
                Collections.singletonList(envelopedTransform), null, null);
        references.add(reference);
        // The second reference digests the SignatureProperty by its Id with exclusive
        // canonicalization, so altering the timestamp makes validation fail.
        if (needTimestamp()) {
            final Transform objectTransform = signatureFactory.newTransform(CanonicalizationMethod.EXCLUSIVE,
                    (TransformParameterSpec) null);
            final Reference objectReference = signatureFactory.newReference(getRefId(signaturePropertyId), digestMethod,
                    Collections.singletonList(objectTransform), SignatureProperties.TYPE, null);
            references.add(objectReference);
        }

        // An explicitly configured method URI wins over the one derived from the key.
        String matchSignatureMethodUri = getSignatureMethodUri();
        if (matchSignatureMethodUri == null) {
            matchSignatureMethodUri = getDefaultSignatureMethodUri(signingKey);
        }
        final SignatureMethod signatureMethod = signatureFactory.newSignatureMethod(matchSignatureMethodUri, null);

        final CanonicalizationMethod c14nMethod = signatureFactory.newCanonicalizationMethod(getCanonicalizationMethodUri(),
                (C14NMethodParameterSpec) null);

        final SignedInfo signedInfo = signatureFactory.newSignedInfo(c14nMethod, signatureMethod, references);

        // A raw list because X509Data mixes the subject name string with the certificate. The
        // verifier's key selector only reads the certificate entries.
        final List x509Content = new ArrayList();
        x509Content.add(cert.getSubjectX500Principal().getName());
        x509Content.add(cert);
        KeyInfoFactory keyInfoFactory = signatureFactory.getKeyInfoFactory();
        final X509Data x509Data = keyInfoFactory.newX509Data(x509Content);
        final KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(x509Data));

        XMLSignature sign = null;
        // Builds Object > SignatureProperties > SignatureProperty > Timestamp. The property's
        // Target is "#" plus signatureId and its Id is signaturePropertyId, and the signature
        // itself gets signatureId so the Target resolves.
        if (needTimestamp()) {
            final Element timestamp = doc.createElementNS(XMLSignature.XMLNS, TIMESTAMP);
            timestamp.setTextContent(getSigningDateValue());
            final XMLStructure content = new DOMStructure(timestamp);
            final SignatureProperty signatureProperty = signatureFactory.newSignatureProperty(Collections.singletonList(content),
                    getRefId(signatureId), signaturePropertyId);
            final SignatureProperties signatureProperties = signatureFactory
                    .newSignatureProperties(Collections.singletonList(signatureProperty), null);
            final XMLObject object = signatureFactory.newXMLObject(Collections.singletonList(signatureProperties), null, null,
                    null);
            sign = signatureFactory.newXMLSignature(signedInfo, keyInfo, Collections.singletonList(object), signatureId, null);
        } else {
            sign = signatureFactory.newXMLSignature(signedInfo, keyInfo);
        }

        // With the root as parent, the signature is appended as the root's last child, which is
        // where getSignatureNode requires it to be.
        final DOMSignContext signContext = new DOMSignContext(signingKey, doc.getDocumentElement());
        sign.sign(signContext);
        return doc;
    }

    protected KeyStore getVerifyKeyStore() {
        return getKeyStoreManager().getVerifyKeyStore();
    }

    protected KeyStoreSetting getVerifyKeyStoreSetting() {
        return getKeyStoreManager().getVerifyKeyStoreSetting();
    }

    protected KeyStore getSignKeyStore() {
        return getKeyStoreManager().getSignKeyStore();
    }

    protected KeyStoreSetting getSignKeyStoreSetting() {
        return getKeyStoreManager().getSignKeyStoreSetting();
    }

    /**
     * All four key store lookups go through this method, so a subclass can supply a different
     * manager in one place.
     */
    protected KeyStoreManager getKeyStoreManager() {
        return SignatureSettings.getKeyStoreManager();
    }

    /**
     * The outcome of getSignatureNode: flag 0 together with the node, or a nonzero flag with no
     * node.
     */
    static class SignatureResult {

        Element signatureNode;

        int flag = 0;
    }

    /**
     * Picks the verification key from the signature's own KeyInfo. It uses the first certificate
     * that the validator accepts against the verify key store at signingDate and whose key suits
     * the signature method. Otherwise it throws KeySelectorException, which validate reports as an
     * XMLSignatureException, so valid returns 1.
     */
    static class SignatureKeySelector extends KeySelector {

        private final KeyStore verifyKeyStore;

        private final CertificateValidator certValidator;

        // the time of the signature's Timestamp, null when it has none
        Date signingDate;

        public SignatureKeySelector(KeyStore verifyKeyStore, final CertificateValidator certValidator) {
            this.verifyKeyStore = verifyKeyStore;
            this.certValidator = certValidator;
        }

        @Override
        public KeySelectorResult select(final KeyInfo keyInfo, final Purpose purpose, final AlgorithmMethod method,
                final XMLCryptoContext context) throws KeySelectorException {
            if (keyInfo != null) {
                final Iterator ki = keyInfo.getContent().iterator();
                while (ki.hasNext()) {
                    final XMLStructure info = (XMLStructure) ki.next();
                    if (!(info instanceof X509Data)) {
                        continue;
                    }
                    final X509Data x509Data = (X509Data) info;
                    final Iterator xi = x509Data.getContent().iterator();
                    while (xi.hasNext()) {
                        final Object o = xi.next();
                        if (!(o instanceof X509Certificate)) {
                            continue;
                        }
                        final X509Certificate cert = (X509Certificate) o;
                        // verify the certificate as of the signing time, or as of now without one
                        final Date validTimestamp = signingDate == null ? new Date() : signingDate;
                        if (!certValidator.verifyCert(verifyKeyStore, cert, validTimestamp, true)) {
                            continue;
                        }
                        // make sure the algorithm is compatible
                        // with the method
                        final PublicKey key = cert.getPublicKey();
                        // Guards against using a key with a signature method built for another key
                        // type.
                        if (isCompatibleSignatureMethodUri(key, method.getAlgorithm())) {
                            return new KeySelectorResult() {

                                @Override
                                public Key getKey() {
                                    return key;
                                }
                            };
                        }
                    }
                }
            }
            throw new KeySelectorException("No key found!"); //$NON-NLS-1$
        }

        /**
         * DSA keys are accepted only with DSA_SHA1. RSA and EC keys are accepted with any URI that
         * AlgoShaURI.validURI recognizes, and every other key type is refused.
         */
        private boolean isCompatibleSignatureMethodUri(final Key key, final String uri) {
            if (uri == null) {
                // lets give up
                return false;
            }
            final String algorithm = key.getAlgorithm();
            if (Algo.DSA.same(algorithm) && uri.equals(SignatureMethod.DSA_SHA1)) {
                return true;
            } else if (Algo.RSA.same(algorithm) || Algo.ECDSA.same(algorithm)) {
                return AlgoShaURI.validURI(uri);
            }
            return false;
        }
    }

    /**
     * Each constant holds a URI prefix to which the digest length is appended.
     */
    public static enum AlgoShaURI {
        RSA("http://www.w3.org/2001/04/xmldsig-more#rsa-sha"), //$NON-NLS-1$
        ECDSA("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha"); //$NON-NLS-1$

        private String baseSha;

        private AlgoShaURI(String baseSha) {
            this.baseSha = baseSha;
        }

        public String getURI(AlgoLength len) {
            return this.baseSha + len.getLength();
        }

        /**
         * Matches by constant name, so Algo.DSA yields null because there is no DSA constant here.
         */
        public static String getURI(Algo algo, AlgoLength len) {
            for (AlgoShaURI as : AlgoShaURI.values()) {
                if (as.name().equals(algo.name())) {
                    return as.getURI(len);
                }
            }
            return null;
        }

        /**
         * Compares against all 2 × 2 combinations of prefix and length, e.g. the ecdsa-sha prefix
         * followed by "256".
         */
        public static boolean validURI(String uri) {
            if (uri == null) {
                return false;
            }
            for (AlgoShaURI as : AlgoShaURI.values()) {
                for (AlgoLength al : AlgoLength.values()) {
                    if (as.getURI(al).equals(uri)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static enum AlgoLength {
        _256, _512;

        /**
         * Strips the leading underscore from the constant name, e.g. "_256" becomes 256.
         */
        public int getLength() {
            return Integer.parseInt(name().substring(1));
        }
    }

    /**
     * Algo enum is to define different algorithms supported.
     */
    public static enum Algo {
        /**
         * ECDSA carries "EC" because Java reports the algorithm of EC keys as "EC"; DSA and RSA
         * are matched by their constant names.
         */
        DSA, RSA, ECDSA("EC"); //$NON-NLS-1$

        private String realName;

        private Algo() {
        }

        private Algo(String realName) {
            this.realName = realName;
        }

        public String getName() {
            if (realName != null) {
                return realName;
            } else {
                return name();
            }
        }

        /**
         * A case-sensitive comparison with a key's getAlgorithm(); a null argument gives false.
         */
        public boolean same(String algo) {
            return getName().equals(algo);
        }
    }

}
