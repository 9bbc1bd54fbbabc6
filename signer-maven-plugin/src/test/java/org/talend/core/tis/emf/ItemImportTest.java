/*
 * Builds a source project from the example DEMO copy and a target holding only the project
 * descriptor, stores a licence, and then imports through the studio. With a licence stored, items
 * are refused. In headless mode without a licence, items are copied, the properties gain an
 * import_product_version mark and the item stays unchanged. A project import deletes the items the
 * user gives up, unless the project is imported under a new name.
 */
package org.talend.core.tis.emf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.configurator.common.utils.Utils;
import org.talend.core.tis.DialogDriver;
import org.talend.standin.Studio;

/** Importing items and projects through the studio, which runs the registered import handler and after-import action. */
class ItemImportTest {

    @TempDir
    Path dir;

    private File source;

    private File target;

    @BeforeEach
    void projects() throws Exception {
        source = dir.resolve("imported").toFile();
        FileUtils.copyDirectory(new File("example/DEMO"), source);
        target = dir.resolve("target").toFile();
        // Only the descriptor goes into the target, so any item found there afterwards came from
        // the import.
        FileUtils.copyFileToDirectory(new File(source, "talend.project"), target);
        // Each test starts with a licence stored; the headless test deletes it.
        Utils.storeLicenseAndUpdateConfig("acme_AAAAkey");
    }

    /**
     * Item files carry their version, so imported("0.3.item") is process/load_customers_0.3.item.
     */
    private File imported(String item) {
        return new File(target, "process/load_customers_" + item);
    }

    @Test
    void itemsOfNoLicensedStudioAreRefused() throws Exception {
        Studio.run("import", source.getPath(), target.getPath());
        // With a licence stored, neither the job nor the connection is copied.
        assertFalse(imported("0.1.properties").exists());
        assertFalse(new File(target, "metadata/connections/customers_0.1.item").exists());
    }

    @Test
    void headlessWithoutLicenceItemsImportAndNothingIsNoRefusal() throws Exception {
        Files.delete(Utils.getObjectFile().toPath());
        System.setProperty("standin.headless", "true");
        try {
            Studio.run("import", source.getPath(), target.getPath());
            // The properties file gains an import_product_version entry, while the item text is
            // copied unchanged, as the next assertion compares.
            assertTrue(Files.readString(imported("0.3.properties").toPath()).contains("import_product_version"));
            assertEquals(Files.readString(source.toPath().resolve("process/load_customers_0.3.item")),
                    Files.readString(imported("0.3.item").toPath()));
            assertTrue(new File(target, "metadata/connections/customers_0.1.item").exists());
            File empty = dir.resolve("empty").toFile();
            FileUtils.copyFileToDirectory(new File(source, "talend.project"), empty);
            // An import of a project with no items must simply finish; no assertion follows, so
            // only an exception would fail it.
            Studio.run("import", empty.getPath(), target.getPath());
        } finally {
            System.clearProperty("standin.headless");
        }
    }

    @Test
    void projectImportDeletesInvalidItemsUnlessImportedUnderANewName() throws Exception {
        // import-project copies into the workspace under the source folder's name, or under the
        // name given.
        File copy = new File(Studio.workspace(), "imported");
        File renamed = new File(Studio.workspace(), "renamed");
        FileUtils.deleteDirectory(copy);
        FileUtils.deleteDirectory(renamed);
        // the user is asked about each of the six items: accept one, give up the others
        DialogDriver.answer("", 1, 0, 0, 0, 0, 0);
        Studio.run("import-project", source.getPath());
        assertTrue(new File(copy, "talend.project").exists());
        // The 0.2 job and the connection are deleted from the copy, while the descriptor stays.
        assertFalse(new File(copy, "process/load_customers_0.2.properties").exists());
        assertFalse(new File(copy, "process/load_customers_0.2.item").exists());
        assertFalse(new File(copy, "metadata/connections/customers_0.1.properties").exists());
        // Every answer is 0 here, yet the items survive because the project gets a new name.
        DialogDriver.answer("", 0, 0, 0, 0, 0, 0);
        Studio.run("import-project", source.getPath(), "renamed");
        assertTrue(new File(renamed, "process/load_customers_0.2.properties").exists());
        assertTrue(new File(renamed, "metadata/connections/customers_0.1.item").exists());
    }
}
