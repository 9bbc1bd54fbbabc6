package org.talend.core.tis.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.ecore.resource.Resource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.configurator.common.utils.Utils;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.URIHelper;
import org.talend.standin.Studio;

/** Saving an item through the studio, which has the registered resource handler digest it. */
class ItemResourceHelperTest {

    @TempDir
    Path dir;

    @Test
    void savingAnItemRunsUpToTheLicencesRefusal() throws Exception {
        FileUtils.copyDirectory(new File("example/DEMO"), dir.toFile());
        File item = dir.resolve("process/load_customers_0.1.properties").toFile();
        String saved = Files.readString(item.toPath());
        Utils.storeLicenseAndUpdateConfig("acme_AAAAkey"); //$NON-NLS-1$
        ItemResourceHelper.digester = null;
        Studio.run("save", item.getPath()); //$NON-NLS-1$
        // the licence holds the signing key, and it is refused: the item is saved without a digest
        assertNotNull(ItemResourceHelper.digester);
        assertNull(ItemResourceHelper.digester.pKey);
        assertEquals(saved, Files.readString(item.toPath()));
        // without a licence, headless: signing is ignored
        Files.delete(Utils.getObjectFile().toPath());
        System.setProperty("standin.headless", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            ItemResourceHelper.digester = null;
            Studio.run("save", item.getPath()); //$NON-NLS-1$
            assertNull(ItemResourceHelper.digester);
            assertEquals(saved, Files.readString(item.toPath()));
        } finally {
            System.clearProperty("standin.headless"); //$NON-NLS-1$
        }
    }

    @Test
    void itemAndPropertiesPathsMapToEachOther() {
        IPath item = IPath.fromOSString("/ws/DEMO/process/job_0.1.item"); //$NON-NLS-1$
        IPath properties = IPath.fromOSString("/ws/DEMO/process/job_0.1.properties"); //$NON-NLS-1$
        assertEquals(properties, ItemResourceHelper.getPropertyPath(item));
        assertEquals(properties, ItemResourceHelper.getPropertyPath(properties));
        assertEquals(item, ItemResourceHelper.getItemPath(properties));
        assertEquals(item, ItemResourceHelper.getItemPath(item));
        assertNull(ItemResourceHelper.getItemPath(IPath.fromOSString("/ws/DEMO/talend.project"))); //$NON-NLS-1$
        assertNull(ItemResourceHelper.getPropertyPath(IPath.fromOSString("/ws/DEMO/process/job_0.1.screenshot"))); //$NON-NLS-1$
    }

    @Test
    void loadedResourcesAreLeftToTheirCaller() throws Exception {
        // the repository registers the resources of the item files
        ProxyRepositoryFactory.getInstance();
        IFile file = URIHelper.getFile(IPath.fromOSString(new File("example/DEMO/process/load_customers_0.1.properties") //$NON-NLS-1$
                .getAbsolutePath()));
        Resource first = ItemResourceHelper.loadResource(file.getContents(), file);
        Resource second = ItemResourceHelper.loadResource(file.getContents(), file);
        assertEquals("load_customers", ItemResourceHelper.getProperty(second).getLabel()); //$NON-NLS-1$
        // no set holds on to them once loaded, so each verification's resources can go
        assertNull(first.getResourceSet());
        assertNull(second.getResourceSet());
    }
}
