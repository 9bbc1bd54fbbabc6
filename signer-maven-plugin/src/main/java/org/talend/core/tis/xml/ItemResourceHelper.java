/*
 * Signs and verifies Talend repository items stored as EMF resources. Each resource is classed by
 * file extension as a ".properties" or an ".item" file, and the matching flag is added to a copy
 * of the caller's options. That copy goes to DigestHandlerRegistry together with a shared, lazily
 * created ItemDigester. Exceptions on both the signing and the checking path are caught and
 * reported only in debug mode. Path helpers map between the paired ".item" and ".properties"
 * files, and loadResource reads a resource from a stream through a shared ResourceSet that does
 * not keep it.
 */
package org.talend.core.tis.xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.XMILoadException;
import org.talend.commons.runtime.model.emf.EmfHelper;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.utils.URIHelper;
import org.talend.core.tis.data.ImportValidator;
import org.talend.core.tis.handler.item.DigestHandler;
import org.talend.core.tis.handler.item.DigestHandlerRegistry;

public class ItemResourceHelper {

    /**
     * Shared by every caller once getDigester has created it.
     */
    static ItemDigester digester;

    /**
     * If the ItemDigester constructor throws, the field stays null, so the next call tries to
     * create it again.
     */
    public static ItemDigester getDigester() throws MalformedURLException, IOException, GeneralSecurityException {
        if (digester == null) {
            digester = new ItemDigester();
        }
        return digester;
    }

    /**
     * Builds a new map so that flags added later never touch the caller's map; null gives an empty
     * map. Keys are turned into strings, so two keys with the same toString collapse into one, the
     * later entry winning. A null key throws NullPointerException, which the callers below catch.
     */
    public static Map<String, Object> map(Map<?, ?> options) {
        Map<String, Object> theOptions = new HashMap<String, Object>();
        if (options != null) {
            for (Map.Entry<?, ?> entry : options.entrySet()) {
                theOptions.put(entry.getKey().toString(), entry.getValue());
            }
        } else {
            return theOptions;
        }
        return theOptions;
    }

    /**
     * Skips all checking when ImportValidator.ignoreSign() is true; any exception from
     * verification is swallowed, so callers get no result either way.
     */
    public static void validPropCheckItem(Resource res, Map<?, ?> options) {
        try {
            if (ImportValidator.ignoreSign())
                return;
            Map<String, Object> opt = map(options);
            // Exactly one flag is set: anything whose extension is not "properties" is treated as
            // an item.
            if (isPropertyFile(res)) {
                opt.put(DigestHandler.FLAG_PROP, true);
            } else {
                opt.put(DigestHandler.FLAG_ITEM, true);
            }
            DigestHandlerRegistry.INSTANCE.verify(getDigester(), res, opt);
        } catch (Exception e) {
            if (CommonsPlugin.isDebugMode()) {
                ExceptionHandler.process(e);
            }
        }
    }

    /**
     * Unlike validPropCheckItem, this does not consult ImportValidator.ignoreSign(), so digests
     * are always attempted.
     */
    public static void digest(Resource res, Map<?, ?> options) {
        try {
            Map<String, Object> opt = map(options);
            if (isPropertyFile(res)) {
                opt.put(DigestHandler.FLAG_PROP, true);
            } else {
                opt.put(DigestHandler.FLAG_ITEM, true);
            }
            DigestHandlerRegistry.INSTANCE.digest(getDigester(), res, opt);
        } catch (Exception e) {
            if (CommonsPlugin.isDebugMode()) {
                // The wrapping message names the resource URI, because the registry's own
                // exception may not.
                ExceptionHandler.process(new Exception("Can't digest: " + res.getURI(), e));
            }
        }
    }

    /**
     * Example: a resource at "/p/process/job_0.1.properties" yields the workspace file
     * "/p/process/job_0.1.item"; a null resource or any other extension yields null.
     */
    public static IFile getItemFile(Resource res) {
        if (res == null) {
            return null;
        }
        URI itemResourceURI = res.getURI();
        IPath path = URIHelper.convert(itemResourceURI);
        IPath itemPath = getItemPath(path);
        if (itemPath == null) {
            return null;
        }
        return URIHelper.getFile(itemPath);
    }

    /**
     * Returns the ".item" path matching the given ".item" or ".properties" path, or null for other extensions.
     */
    public static IPath getItemPath(IPath path) {
        if (path == null) {
            return null;
        }
        String fileExtension = path.getFileExtension();
        if ("item".equals(fileExtension)) {
            return path;
        } else if ("properties".equals(fileExtension)) {
            // Only the last extension is replaced: "a/job_0.1.properties" becomes "a/job_0.1" and
            // then "a/job_0.1.item", so the version part stays.
            return path.removeFileExtension().addFileExtension("item");
        }
        return null;
    }

    public static boolean isPropertyFile(Resource res) {
        if (res == null) {
            return false;
        }
        URI itemResourceURI = res.getURI();
        IPath path = URIHelper.convert(itemResourceURI);
        String fileExtension = path.getFileExtension();
        if ("properties".equals(fileExtension)) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of getItemFile: "job_0.1.item" maps to "job_0.1.properties" in the same folder.
     */
    public static IFile getPropertyFile(Resource res) {
        if (res == null) {
            return null;
        }
        URI itemResourceURI = res.getURI();
        IPath path = URIHelper.convert(itemResourceURI);
        IPath propertyPath = getPropertyPath(path);
        if (propertyPath == null) {
            return null;
        }
        return URIHelper.getFile(propertyPath);
    }

    /**
     * Returns the ".properties" path matching the given ".properties" or ".item" path, or null for other extensions.
     */
    public static IPath getPropertyPath(IPath path) {
        if (path == null) {
            return null;
        }
        String fileExtension = path.getFileExtension();
        if ("properties".equals(fileExtension)) {
            return path;
        } else if ("item".equals(fileExtension)) {
            return path.removeFileExtension().addFileExtension("properties");
        }
        return null;
    }

    /**
     * Tells whether the resource carries a load error of the given event type.
     */
    public static boolean hasLoadingFlag(Resource resource, int testType) {
        if (resource == null) {
            return false;
        }
        EList<Resource.Diagnostic> errors = resource.getErrors();
        for (Resource.Diagnostic diagnostic : errors) {
            // Only XMILoadException diagnostics carry an event type; other load errors are
            // ignored, and the first match ends the search.
            if (diagnostic instanceof XMILoadException) {
                int evenType = ((XMILoadException) diagnostic).getEvenType();
                if (evenType == testType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when loading recorded the ItemDigester.V_NO_DIGEST event for this resource.
     */
    public static boolean isUnDigested(Resource resource) {
        return hasLoadingFlag(resource, ItemDigester.V_NO_DIGEST);
    }

    /**
     * Acts only as a resource factory; loadResource removes each resource it creates, so the set
     * does not grow.
     */
    private static ResourceSet resourceSet = new ResourceSetImpl();

    // only the last segment of the path is used as the resource URI
    private static URI getURI(IPath path) {
        // Example: "/proj/process/job_0.1.item" gives the relative URI "job_0.1.item";
        // createResource picks the resource factory from this URI.
        return URI.createURI(path.lastSegment());
    }

    /**
     * Loads an EMF resource from the given stream through EmfHelper.loadResource.
     */
    public static Resource loadResource(InputStream is, IFile file) throws IOException, CoreException {
        if (is == null) {
            return null;
        }

        // file must be non-null whenever is is non-null, or this throws NullPointerException.
        Resource res = resourceSet.createResource(getURI(file.getFullPath()));

        // Closing the buffered stream also closes the caller's stream, on success or failure.
        try (BufferedInputStream bis = new BufferedInputStream(is)) {
            EmfHelper.loadResource(res, bis, null);
        } finally {
            // the set only creates and loads it: the caller keeps the resource as long as it needs it
            resourceSet.getResources().remove(res);
        }
        // The returned resource is no longer in any resource set.
        return res;
    }

    public static Property getProperty(Resource res) {
        // Returns the first Property found among the resource contents, or null if there is none;
        // res must not be null.
        return (Property) EcoreUtil.getObjectByType(res.getContents(), PropertiesPackage.eINSTANCE.getProperty());
    }
}
