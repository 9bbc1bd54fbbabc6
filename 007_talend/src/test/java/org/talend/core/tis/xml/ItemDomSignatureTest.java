package org.talend.core.tis.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.talend.commons.runtime.xml.XMLFileUtil;
import org.talend.configurator.common.utils.Utils;
import org.talend.utils.security.StudioEncryption;
import org.w3c.dom.Document;

/** The legacy signature of an item's .item file: where it must be, and the grace period for items without one. */
class ItemDomSignatureTest {

    private static final String SIGNATURE = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"/>";

    private final ItemDomSignature signature = new ItemDomSignature();

    private static Document doc(String content) throws Exception {
        return XMLFileUtil.loadDoc(new ByteArrayInputStream(("<item>" + content + "</item>").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void resultCodesOfMissingManyAndMisplacedSignatures() throws Exception {
        Utils.storeLicenseAndUpdateConfig("acme_AAAAkey");
        assertEquals(52, signature.valid(doc("<node/>"), true));
        assertEquals(104, signature.valid(doc(SIGNATURE + SIGNATURE), true));
        assertEquals(416, signature.valid(doc("<node>" + SIGNATURE + "</node>"), true));
        // one signature in place: its trust anchors are the licence's, which is refused
        assertEquals("License invalid", assertThrows(IllegalStateException.class, () -> signature.valid(doc(SIGNATURE), true)).getMessage());
        // within the customer's grace period an item without a signature passes, a misplaced one does not
        System.setProperty("force_import_unsupported_job", StudioEncryption.getStudioEncryption(
                StudioEncryption.EncryptionKeyName.MIGRATION_TOKEN).encrypt("acme_" + (System.currentTimeMillis() + 60000)));
        try {
            assertEquals(0, signature.valid(doc("<node/>"), true));
            assertEquals(52, signature.valid(doc("<node/>"), false));
            assertEquals(416, signature.valid(doc("<node>" + SIGNATURE + "</node>"), true));
        } finally {
            System.clearProperty("force_import_unsupported_job");
        }
    }
}
