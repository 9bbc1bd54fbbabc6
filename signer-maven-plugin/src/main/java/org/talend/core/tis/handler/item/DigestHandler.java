/*
 * Base class for handlers that sign and verify repository item resources. verify runs a digester
 * check and, when the digester reports no digest, falls back to checking an XML signature in the
 * item file, recording failures as errors on the resource. digest loads the properties resource
 * and writes the digester output into its digest file. Both paths first ask the subclass whether
 * the resource applies, both can be redirected to files on disk through the RES_SIGN_BASE_PATH
 * option, and both wrap their work in before/after hooks whose after step runs in finally.
 */
package org.talend.core.tis.handler.item;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.XMILoadException;
import org.talend.commons.runtime.xml.XMLFileUtil;
import org.talend.core.model.properties.FileItem;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.LinkDocumentationItem;
import org.talend.core.model.properties.LinkRulesItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutinesJarItem;
import org.talend.core.model.properties.SnippetItem;
import org.talend.core.model.properties.TDQItem;
import org.talend.core.repository.utils.URIHelper;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.core.tis.xml.ItemDigester;
import org.talend.core.tis.xml.ItemDomSignature;
import org.talend.core.tis.xml.ItemResourceHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class DigestHandler {

    /**
     * Result codes compared against the values returned by ItemDigester.validate and
     * ItemDomSignature.valid.
     */
    public static final int V_VALID = 0;

    public static final int V_INVALID = 13;

    public static final int V_NO_DIGEST = 26;

    private static final String FLAG = "flag_"; //$NON-NLS-1$

    public static final String FLAG_ITEM = FLAG + "item"; //$NON-NLS-1$

    public static final String FLAG_PROP = FLAG + "properties"; //$NON-NLS-1$

    private static final String RES = "res_"; //$NON-NLS-1$

    public static final String RES_BASE_FOLDER = RES + "base_folder"; //$NON-NLS-1$

    /**
     * Option key whose value, an IPath, names an item location on disk; the resource and signature
     * lookups read files derived from it first and fall back to the workspace resource.
     */
    public static final String RES_SIGN_BASE_PATH = RES + "digest_base_path"; //$NON-NLS-1$

    /**
     * Signature checker consulted only when the digester reports V_NO_DIGEST or any result other
     * than valid or invalid.
     */
    private ItemDomSignature sign = new ItemDomSignature();

    /**
     * Returning false makes verify and getVerifyResult return at once, without checking and
     * without calling any hook.
     */
    public abstract boolean validResource(Resource resource, Map<String, Object> options);

    /**
     * Returning false makes digest return before resolving any file, so nothing is written.
     */
    public abstract boolean validDigestResource(Resource resource, Map<String, Object> options);

    /**
     * Goes through getDigestPath, so a subclass that overrides getDigestPath also changes where
     * digest writes.
     */
    protected IFile getDigestFile(Resource resource, Map<String, Object> options) {
        IPath digestFilePath = getDigestPath(URIHelper.convert(resource.getURI()), options);
        return URIHelper.getFile(digestFilePath);
    }

    /**
     * By default the digest target is the properties file that belongs to the item path.
     */
    protected IPath getDigestPath(IPath path, Map<String, Object> options) {
        return ItemResourceHelper.getPropertyPath(path);
    }

    /**
     * Returns null when the resource has no Property, the Property has no item, or the item is a
     * folder, file, routines jar, documentation link, rules link, snippet or TDQ item; any other
     * item kind returns the resource unchanged.
     */
    protected Resource filterItem(Resource res) {
        Property prop = ItemResourceHelper.getProperty(res);
        if (prop != null && prop.getItem() != null) {
            if (prop.getItem() instanceof FolderItem || prop.getItem() instanceof FileItem
                    || prop.getItem() instanceof RoutinesJarItem || prop.getItem() instanceof LinkDocumentationItem
                    || prop.getItem() instanceof LinkRulesItem || prop.getItem() instanceof SnippetItem
                    || prop.getItem() instanceof TDQItem) {
                return null;
            }
        } else {
            return null;
        }
        return res;
    }

    /**
     * Tries the properties file derived from the option path first, then the passed resource if it
     * is a properties file whose item file exists, then its properties file loaded from the
     * workspace. Every result passes through filterItem, so null can mean either "not found" or
     * "excluded item kind".
     */
    protected Resource getVerifyResource(Resource resource, Map<String, Object> options) throws ParserConfigurationException,
    SAXException, IOException, CoreException {

        if (options.containsKey(RES_SIGN_BASE_PATH)) {
            IPath path = (IPath) options.get(RES_SIGN_BASE_PATH);
            if (path != null) {
                IPath digestFilePath = getDigestPath(path, options);
                IPath itemPath = ItemResourceHelper.getItemPath(path);
                File f = digestFilePath.toFile();
                // Both the item file and the properties file must exist on disk; if either is
                // missing, the method only logs and falls through to the workspace lookup below.
                if (itemPath != null && itemPath.toFile().exists() && f.exists()) {
                    ExceptionHandler.logDebug("getVerifyResource, f: " + f + ", path: " + path);
                    try (InputStream is = new FileInputStream(f)) {
                        Resource res = ItemResourceHelper.loadResource(is, URIHelper.getFile(digestFilePath));
                        return filterItem(res);
                    }
                } else {
                    ExceptionHandler.logDebug("getVerifyResource, Invalid resource path: " + f + ", itemPath: " + itemPath);

                }
            }
        }
        if (resource == null) {
            return null;
        }
        IFile itemFile = ItemResourceHelper.getItemFile(resource);
        if (ItemResourceHelper.isPropertyFile(resource) && (itemFile != null && itemFile.exists())) {
            return filterItem(resource);
        }
        IFile propFile = ItemResourceHelper.getPropertyFile(resource);
        if (propFile == null || !propFile.exists()) {
            ExceptionHandler.logDebug("getDigestResource, can not find properties file path for resource: " + resource);
            return null;
        }

        Resource res = ItemResourceHelper.loadResource(propFile.getContents(), propFile);
        return filterItem(res);
    }

    /**
     * Uses the same lookup order as getVerifyResource, but applies no filterItem and needs only
     * the properties file at the option path. A passed properties resource is returned as is.
     */
    protected Resource getDigestResource(Resource resource, Map<String, Object> options) throws ParserConfigurationException,
    SAXException, IOException, CoreException {
        if (options.containsKey(RES_SIGN_BASE_PATH)) {
            IPath path = (IPath) options.get(RES_SIGN_BASE_PATH);
            if (path != null) {
                IPath digestFilePath = getDigestPath(path, options);
                File f = digestFilePath.toFile();
                if (f.exists()) {
                    ExceptionHandler.logDebug("getDigestResource, f: " + f + ", path: " + path);
                    try (InputStream is = new FileInputStream(f)) {
                        return ItemResourceHelper.loadResource(is, URIHelper.getFile(digestFilePath));
                    }
                } else {
                    // A missing file under the option path only triggers a warning; the passed
                    // resource is still tried afterwards.
                    CommonExceptionHandler.warn("getDigestResource, Invalid resource path: " + f);
                }
            }
        }
        if (resource == null) {
            return null;
        }
        if (ItemResourceHelper.isPropertyFile(resource)) {
            return resource;
        }
        IFile propFile = ItemResourceHelper.getPropertyFile(resource);
        if (propFile != null && propFile.exists()) {
            return ItemResourceHelper.loadResource(propFile.getContents(), propFile);
        } else {
            ExceptionHandler.logDebug("getDigestResource, can not find properties file path for resource: " + resource);
            return null;
        }
    }

    /**
     * get the relative path from the given absolute file if the absolute path is in the location of project folder. Will
     * return the path relative to the parent of the project folder, e.g. "proj\process\prop.properties".
     *
     * @param path the absolute path
     */
    protected IPath getProjectRelativePath(IPath path) {
        File file = path.toFile();
        if (file.exists()) {
            File projectFolder = null;
            File projectFile = null;
            // The walk starts at the path itself and moves to parents until a directory containing
            // talend.project is found. For example, /ws/proj/process/prop.properties with
            // /ws/proj/talend.project yields proj/process/prop.properties.
            for (; projectFolder == null && file != null; file = file.getParentFile()) {
                if (file.isDirectory()) {
                    projectFile = new File(file, "talend.project");
                    if (projectFile.exists()) {
                        projectFolder = file;
                    }
                }
            }
            if (projectFolder != null) {
                String parent = projectFolder.getParent();
                if (parent != null) {
                    return path.makeRelativeTo(new Path(parent));
                }
            }
        }
        // A path that does not exist, has no talend.project above it, or whose project folder has
        // no parent comes back unchanged and absolute.
        return path;
    }

    protected void verifyBefore(Resource resource, Map<String, Object> options) throws Exception {

    }

    /**
     * Looks for XML-DSig Signature elements by namespace but inspects only the first match; it is
     * returned only if it is a direct child of the root element, so a nested first signature
     * yields null even when a top-level one follows.
     */
    public Element getSignatureNode(Document doc) {
        NodeList signList = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
        if (signList.getLength() >= 1) {
            Element signatureNode = (Element) signList.item(0);
            if (signatureNode.getParentNode() == doc.getDocumentElement()) {
                return signatureNode;
            }
        }
        return null;
    }

    /**
     * V_INVALID adds an error and stops. V_NO_DIGEST loads the item XML and checks its signature
     * with considerGP true, adding an error unless the result is V_VALID. Any other code,
     * including V_VALID, passes silently. Any exception is processed and recorded as an invalid
     * error. Once validResource passes, verifyAfter runs on every path, early returns included.
     */
    public void verify(ItemDigester digester, Resource resource, Map<String, Object> options) throws Exception {
        ExceptionHandler.logDebug("verifying resource: " + resource);
        if (!validResource(resource, options)) {
            return;
        }
        try {
            verifyBefore(resource, options);
            int verifiedResult = digester.validate(resource);
            switch (verifiedResult) {
            case V_INVALID:
                resource.getErrors()
                .add(new XMILoadException(I18nMessages.getString("DigestHandler_invalid_title"), verifiedResult, resource));
                return;
            case V_NO_DIGEST: {
                ExceptionHandler.logDebug("verify, verifiedResult: " + verifiedResult);
                Document doc = getSignDocument(resource, options);
                // No item file on disk or in the workspace means there is nothing to check, so no
                // error is added.
                if (doc == null) {
                    return;
                }
                verifiedResult = sign.valid(doc, true);
                ExceptionHandler.logDebug("sign verify, verifiedResult: " + verifiedResult);
                if (verifiedResult == V_VALID) {
                    return;
                } else {
                    resource.getErrors()
                    .add(new XMILoadException(I18nMessages.getString("DigestHandler_nodigest_title"), verifiedResult,
                            resource));
                    return;
                }
            }
            default:
                return;
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
            resource.getErrors()
            .add(new XMILoadException(I18nMessages.getString("DigestHandler_invalid_title"), V_INVALID, resource));
        } finally {
            verifyAfter(resource, options);
        }
    }

    /**
     * Unlike verify, this returns the code instead of recording errors and never calls the
     * before/after hooks. V_VALID and V_INVALID come straight from the digester; anything else
     * comes from the signature check using the caller's considerGP. null means the resource was
     * skipped, had no item document, or an exception occurred, which is logged only at debug
     * level.
     */
    public Integer getVerifyResult(ItemDigester digester, Resource resource, Map<String, Object> options, boolean considerGP)
            throws Exception {
        if (!validResource(resource, options)) {
            return null;
        }
        try {
            int result = digester.validate(resource);
            switch (result) {
            case V_VALID:
            case V_INVALID:
                return result;
            default: {
                Document doc = getSignDocument(resource, options);
                if (doc == null) {
                    return null;
                } else {
                    result = sign.valid(doc, considerGP);
                    return result;
                }
            }
            }
        } catch (Exception e) {
            ExceptionHandler.logDebug(e.getMessage());
        }
        return null;
    }

    protected void verifyAfter(Resource resource, Map<String, Object> options) {

    }

    protected void digestBefore(Resource resource, Map<String, Object> options) {

    }

    /**
     * The target file is resolved from the original resource before resource is replaced by its
     * properties resource. That replacement can be null and is handed as is to the hooks and the
     * writer.
     */
    public void digest(ItemDigester digester, Resource resource, Map<String, Object> options) throws Exception {
        if (!validDigestResource(resource, options)) {
            return;
        }
        IFile file = getDigestFile(resource, options);
        if (file == null) {
            return;
        }
        resource = getDigestResource(resource, options);
        try {
            digestBefore(resource, options);
            digest(digester, resource, file);
        } finally {
            digestAfter(resource, options);
        }
    }

    protected void digestAfter(Resource resource, Map<String, Object> options) {

    }

    /**
     * Write the digest properties file
     */
    protected void digest(ItemDigester digester, Resource resource, IFile file) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024 * 100);
        boolean updated = digester.digest(resource, baos);
        if (!updated) {
            return;
        }
        file.setContents(new ByteArrayInputStream(baos.toByteArray()), true, false, null);
    }

    protected IFile getSignFile(Resource resource, Map<String, Object> options) {
        IPath signFilePath = getSignFilePath(URIHelper.convert(resource.getURI()), options);
        return URIHelper.getFile(signFilePath);
    }

    /**
     * The signed document is the item file itself, not the properties file that holds the digest.
     */
    protected IPath getSignFilePath(IPath path, Map<String, Object> options) {
        return ItemResourceHelper.getItemPath(path);
    }

    /**
     * Reads the on-disk file derived from the option path first, then the workspace sign file, and
     * returns null when neither exists. The stream is closed in finally whatever the parse
     * outcome, and close failures are ignored.
     */
    protected Document getSignDocument(Resource resource, Map<String, Object> options) throws ParserConfigurationException,
    SAXException, IOException, CoreException {
        InputStream stream = null;
        try {
            if (options.containsKey(RES_SIGN_BASE_PATH)) {
                IPath path = (IPath) options.get(RES_SIGN_BASE_PATH);
                if (path != null) {
                    IPath signFilePath = getSignFilePath(path, options);
                    File f = signFilePath.toFile();
                    if (f.exists()) {
                        stream = new BufferedInputStream(new FileInputStream(f));
                    }
                }
            }
            if (stream == null) {
                IFile file = getSignFile(resource, options);
                if (file != null && file.exists()) {
                    stream = file.getContents(true);
                }
            }
            if (stream == null) {
                return null;
            }
            return XMLFileUtil.loadDoc(stream);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore me
                }
            }
        }
    }

}
