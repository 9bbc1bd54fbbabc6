/*
 * Drives ImportValidator's static checks by storing licence strings, deleting the licence file and
 * toggling system properties between calls. The tests cover how the customer is read from the
 * licence and that no grace period opens when the product date is now, even with a migration
 * token. They also cover when signature checking is skipped.
 */
package org.talend.core.tis.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talend.configurator.common.utils.Utils;
import org.talend.standin.Studio;

/** The grace period in which unsigned items are accepted, and the licence's customer it belongs to. */
class ImportValidatorTest {

    /**
     * Clears the migration token so that it cannot leak into the next test.
     */
    @AfterEach
    void noToken() {
        System.clearProperty("force_import_unsupported_job");
    }

    @Test
    void customerIsThePartBeforeTheOnlyUnderscore() throws Exception {
        Utils.storeLicenseAndUpdateConfig("acme_AAAAkey");
        assertEquals("acme", ImportValidator.getCustomer());
        // With two underscores the customer cannot be read, so the result is null rather than the
        // first part.
        Utils.storeLicenseAndUpdateConfig("acme_corp_AAAAkey");
        assertNull(ImportValidator.getCustomer());
        // With no licence file at all, the customer is null as well and existed reports false.
        Files.delete(Utils.getObjectFile().toPath());
        assertNull(ImportValidator.getCustomer());
        assertFalse(ImportValidator.existed());
    }

    @Test
    void noGracePeriodOutsideTheProductsDates() throws Exception {
        Utils.storeLicenseAndUpdateConfig("acme_AAAAkey");
        assertFalse(ImportValidator.ignoreSign());
        // the product's grace period ends when it starts
        System.setProperty("product.date.id", String.valueOf(System.currentTimeMillis()));
        assertFalse(ImportValidator.validGP());
        // a migration token is the maker's: none opens a grace period here
        System.setProperty("force_import_unsupported_job", "acme_token");
        assertFalse(ImportValidator.validGP());
    }

    @Test
    void signingIsIgnoredWithoutLicenceHeadlessOrInDevelopmentAndUnderTestApplications() throws Exception {
        Utils.storeLicenseAndUpdateConfig("acme_AAAAkey");
        // Headless mode alone does not skip signing while a licence exists; it takes headless mode
        // plus a missing licence.
        System.setProperty("standin.headless", "true");
        try {
            assertFalse(ImportValidator.ignoreSign());
            Files.delete(Utils.getObjectFile().toPath());
            assertTrue(ImportValidator.ignoreSign());
            System.clearProperty("standin.headless");
            assertFalse(ImportValidator.ignoreSign());
            // Setting osgi.dev, even to an empty string, turns signing off.
            System.setProperty("osgi.dev", "");
            assertTrue(ImportValidator.ignoreSign());
            System.clearProperty("osgi.dev");
            // the studio started by the UI test application, with a licence
            Utils.storeLicenseAndUpdateConfig("acme_AAAAkey");
            // The run throws IllegalArgumentException for this application, yet afterwards
            // ignoreSign reports true even though a licence is stored.
            assertThrows(IllegalArgumentException.class,
                    () -> Studio.run("-application", "org.eclipse.pde.junit.runtime.uitestapplication"));
            assertTrue(ImportValidator.ignoreSign());
        } finally {
            System.clearProperty("standin.headless");
            System.clearProperty("osgi.dev");
            assertThrows(IllegalArgumentException.class, () -> Studio.run());
        }
    }
}
