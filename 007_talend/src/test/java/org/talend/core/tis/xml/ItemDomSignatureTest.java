package org.talend.core.tis.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.talend.commons.runtime.xml.XMLFileUtil;
import org.talend.configurator.common.utils.Utils;
import org.w3c.dom.Document;

/** The legacy signature of an item's .item file: where it must be, and its trust anchors the licence's. */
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
    }
}
