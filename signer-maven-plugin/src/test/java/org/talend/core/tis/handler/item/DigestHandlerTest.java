/*
 * Builds in-memory XMI resources shaped like a properties file: a Property with an optional linked
 * item of a given kind. It asks a GlobalDigestHandler, through the DigestHandler type, whether it
 * keeps each one. Job and connection resources come back as the same object. The folder, file,
 * routines jar, link, snippet and TDQ kinds, and a Property with no item, yield null.
 */
package org.talend.core.tis.handler.item;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.jupiter.api.Test;
import org.talend.core.model.properties.PropertiesPackage;

/** Which items the digest handlers check. */
class DigestHandlerTest {

    private final DigestHandler handler = new GlobalDigestHandler();

    /**
     * The URI names a job properties file, but nothing is read or saved there; a null kind leaves
     * the Property without an item.
     */
    private static Resource properties(String itemKind) {
        Resource resource = new XMIResourceImpl(URI.createFileURI("/ws/DEMO/process/job_0.1.properties"));
        EObject property = create("Property");
        resource.getContents().add(property);
        if (itemKind != null) {
            EObject item = create(itemKind);
            // The item is linked through the Property's item feature and also added to the same
            // resource's contents.
            property.eSet(property.eClass().getEStructuralFeature("item"), item);
            resource.getContents().add(item);
        }
        return resource;
    }

    private static EObject create(String eClass) {
        PropertiesPackage pack = PropertiesPackage.eINSTANCE;
        return pack.getEFactoryInstance().create((EClass) pack.getEClassifier(eClass));
    }

    @Test
    void foldersFilesAndItemlessPropertiesAreNotChecked() {
        Resource job = properties("ProcessItem");
        assertSame(job, handler.filterItem(job));
        Resource connection = properties("DatabaseConnectionItem");
        assertSame(connection, handler.filterItem(connection));
        for (String kind : new String[] { "FolderItem", "FileItem", "RoutinesJarItem", "LinkDocumentationItem",
                "LinkRulesItem", "SnippetItem", "TDQItem", null }) {
            // The kind is the failure message, so a failure names the kind that was kept.
            assertNull(handler.filterItem(properties(kind)), kind);
        }
    }
}
