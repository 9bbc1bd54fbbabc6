/*
 * Checks the enterprise core service, fetched from the service register, against a stored licence
 * key that is refused. It covers licence queries, project validation against a remote repository,
 * the merge of OSGi bundle lists in config.ini and the export of a connection item as CWM. The key
 * is stored again before each test, so every test starts from the same licence state. Two helpers
 * write and read the osgi.bundles property of a config file; reading also checks that the default
 * start level is still 4.
 */
package org.talend.core.tis.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commons.exception.PersistenceException;
import org.talend.configurator.common.model.BundleInfo;
import org.talend.configurator.common.utils.Utils;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.services.ICoreTisService;

/** The enterprise core service as the studio reaches it, through the service register. */
class CoreTisServiceTest {

    @TempDir
    Path dir;

    /**
     * JUnit creates a new instance for each test, so the service is fetched once per test.
     */
    private final ICoreTisService service = ICoreTisService.get();

    @BeforeEach
    void licence() throws Exception {
        Utils.storeLicenseAndUpdateConfig("acme_AAAAkey"); //$NON-NLS-1$
    }

    @Test
    void licenceQueriesReachTheRefusal() throws Exception {
        assertEquals("License invalid", assertThrows(IllegalStateException.class, service::isLicenseExpired).getMessage());
        assertThrows(IllegalStateException.class, () -> service.getLicenseProductName("acme_AAAAkey"));
        assertThrows(IllegalStateException.class, () -> service.isLicenseVersionCorrect("acme_AAAAkey"));
        // Unlike the lookups above, this check and isInValidGP return false instead of throwing.
        assertFalse(service.isTheSameType("user", "pw", "http://127.0.0.1:1/admin"));
        // The customer is returned even though the licence itself is refused.
        assertEquals("acme", service.getLicenseCustomer());
        assertFalse(service.isInValidGP());
        // the maker's migration tokens cannot be read here
        assertEquals(-1, service.checkMigrationToken("acme_token"));
        // a project of a remote repository: the licence server refuses its licence
        ConnectionBean remote = new ConnectionBean();
        remote.setUrl("http://127.0.0.1:1/admin");
        // The factory's repository context is shared by all tests. It points at a remote
        // connection only inside the try, and finally resets it to an empty connection.
        ProxyRepositoryFactory.getInstance().setRepositoryContext(new RepositoryContext(remote));
        try {
            // The licence server's refusal arrives as the cause of the PersistenceException, which
            // must be a SecurityException.
            assertTrue(assertThrows(PersistenceException.class, () -> service.validProject(
                    ProxyRepositoryFactory.getInstance().readProject(new File("example/DEMO")), true)).getCause() instanceof SecurityException);
        } finally {
            ProxyRepositoryFactory.getInstance().setRepositoryContext(new RepositoryContext(new ConnectionBean()));
        }
    }

    private static void write(File file, String bundles) throws Exception {
        // The default start level of 4 sits next to the bundle list; the merge must leave it as it
        // is.
        Files.writeString(file.toPath(), "osgi.bundles=" + bundles + "\nosgi.bundles.defaultStartLevel=4\n");
    }

    private static Set<String> bundles(File file) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            properties.load(in);
        }
        assertEquals("4", properties.getProperty("osgi.bundles.defaultStartLevel"));
        // A set, because the order of bundles after the merge is not checked.
        return new HashSet<>(Arrays.asList(properties.getProperty("osgi.bundles").split(",")));
    }

    @Test
    void bundleListKeepsWhatTheLicenceAllows() throws Exception {
        File config = dir.resolve("config.ini").toFile();
        File temp = dir.resolve("config.ini.tmp").toFile();
        // Expected result: the default bundle, designer at 8.0.2, the exempt bundle and tools at
        // 1.2.0 stay. The core bundle at the licence version and the unlisted bundle are dropped.
        // From the temp file only org.example.extra is added; tools keeps config.ini's 1.2.0 over
        // the temp file's 1.1.0.
        write(config, "reference:file:org.apache.felix.scr_2.2.6.jar@1:start," // default bundle
                + "reference:file:org.talend.core_8.0.1.jar@4," // licence bundle at the licence version
                + "reference:file:org.talend.designer_8.0.2.jar@4," // licence bundle at another version
                + "reference:file:org.talend.hidden_8.0.1.jar@4," // talend bundle the licence does not list
                + "reference:file:org.talend.transform.standard.x_8.0.1.jar@4," // exempt
                + "reference:file:com.example.tools_1.2.0.jar@4"); // other vendors' bundle
        write(temp, "reference:file:com.example.tools_1.1.0.jar@4,reference:file:com.oaklandsw.http_1.0.jar@4,"
                + "reference:file:org.example.extra_2.0.0.jar@4");
        service.updateConfiguratorBundles(config, temp,
                new HashSet<>(Arrays.asList(new BundleInfo("org.talend.core", "8.0.1"), new BundleInfo("org.talend.designer", "8.0.1"))));
        assertEquals(new HashSet<>(Arrays.asList("reference:file:org.apache.felix.scr_2.2.6.jar@1:start",
                "reference:file:org.talend.designer_8.0.2.jar@4", "reference:file:org.talend.transform.standard.x_8.0.1.jar@4",
                "reference:file:com.example.tools_1.2.0.jar@4", "reference:file:org.example.extra_2.0.0.jar@4")), bundles(config));

        // a temp file without bundles differs from config.ini: the licence's bundle list is read, and refused
        Files.writeString(temp.toPath(), "eclipse.product=x\n");
        assertThrows(IllegalStateException.class, () -> service.updateConfiguratorBundles(config, temp));
        // the same bundles in both files: nothing to do
        Files.copy(config.toPath(), temp.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // No exception is thrown here, so the refused licence is not read when both lists match.
        service.updateConfiguratorBundles(config, temp);
    }

    @Test
    void exportsTheConnectionItemAsCwm() throws Exception {
        File item = new File("example/DEMO/metadata/connections/customers_0.1.item");
        // Writes the output to the given folder as customers_0.1.xml, named after the item file.
        service.exportAsCWM(URI.createFileURI(item.getAbsolutePath()), dir.resolve("cwm").toString());
        String cwm = Files.readString(dir.resolve("cwm/customers_0.1.xml"));
        // The whole CWM text is the failure message, so a failing run shows what was written.
        assertTrue(cwm.contains(":DataProvider") && cwm.contains(":Table\" name=\"customer\"")
                && cwm.contains(":Column\" name=\"name\"") && cwm.contains(":Expression\" body=\"'unknown'\""), cwm);
        // the studio's own features stay out
        assertFalse(cwm.contains("databaseType") || cwm.contains("talendType") || cwm.contains("label="), cwm);
        // a folder below a hidden one, or hidden itself, is a folder too
        service.exportAsCWM(URI.createFileURI(item.getAbsolutePath()), dir.resolve(".studio/cwm").toString());
        // Both exports must equal the first one exactly.
        service.exportAsCWM(URI.createFileURI(item.getAbsolutePath()), dir.resolve(".cwm").toString());
        assertEquals(cwm, Files.readString(dir.resolve(".studio/cwm/customers_0.1.xml")));
        assertEquals(cwm, Files.readString(dir.resolve(".cwm/customers_0.1.xml")));
    }
}
