/*
 * Captures what the studio's token command prints and parses it as JSON. It checks that the token
 * carries the MD5 of the stored licence string and the installed patches. It also checks that the
 * token falls back to a fixed md5 text when the licence path cannot be read.
 */
package org.talend.core.tis.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.talend.configurator.common.utils.Utils;
import org.talend.standin.Studio;

import us.monoid.json.JSONObject;

/** The usage token that the studio gathers from the registered collectors. */
class EnterpriseTokenCollectorTest {

    /**
     * System.out is swapped for a UTF-8 buffer and restored in finally, so output goes back to the
     * console even when the run fails.
     */
    private static JSONObject token() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Studio.run("token");
        } finally {
            System.setOut(out);
        }
        return new JSONObject(printed.toString(StandardCharsets.UTF_8));
    }

    @Test
    void licenceMd5AndInstalledPatches() throws Exception {
        Utils.storeLicenseAndUpdateConfig("acme_AAAAkey");
        Files.writeString(Studio.configuration().toPath().resolve("installed_patches"),
                "R2023-10v2,8.0.1.1,p2,\nR2024-02,8.0.1.3,plainzip,\n");
        JSONObject token = token();
        assertEquals(DigestUtils.md5Hex("acme_AAAAkey"), token.getString("md5"));
        assertEquals("[\"8.0.1-R2023-10v2\",\"8.0.1-R2024-02\"]", token.getJSONArray("patches").toString());
        // a licence file that cannot be read
        System.setProperty("talend.licence.path", Studio.workspace() + "/missing");
        try {
            assertEquals("without license", token().getString("md5"));
        } finally {
            System.clearProperty("talend.licence.path");
        }
    }
}
