// Stand-in for the host's URI helper: an EMF resource URI as a workspace path, and the file at a path (the files of
// the stand-in studio are the local files at those paths).
package org.talend.core.repository.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;

public final class URIHelper {

    private URIHelper() {
    }

    public static IPath convert(URI uri) {
        return IPath.fromOSString(uri.isFile() ? uri.toFileString() : uri.path());
    }

    public static IFile getFile(IPath path) {
        File file = path.toFile();
        return (IFile) Proxy.newProxyInstance(URIHelper.class.getClassLoader(), new Class<?>[] { IFile.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getFullPath": //$NON-NLS-1$
                    case "getLocation": //$NON-NLS-1$
                        return path;
                    case "exists": //$NON-NLS-1$
                        return file.exists();
                    case "getContents": //$NON-NLS-1$
                        return new FileInputStream(file);
                    case "setContents": //$NON-NLS-1$
                        Files.copy((InputStream) args[0], file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        return null;
                    case "getName": //$NON-NLS-1$
                        return file.getName();
                    case "hashCode": //$NON-NLS-1$
                        return path.hashCode();
                    case "equals": //$NON-NLS-1$
                        return args[0] instanceof IFile && path.equals(((IFile) args[0]).getFullPath());
                    case "toString": //$NON-NLS-1$
                        return path.toString();
                    default:
                        throw new UnsupportedOperationException("not in the stand-in studio: " + method); //$NON-NLS-1$
                    }
                });
    }
}
