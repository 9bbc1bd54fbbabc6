// Stand-in for the host's image utilities: writes an icon to a PNG file under the temp folder and returns its
// path, which the assistant's chat shows.
package org.talend.commons.ui.runtime.image;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

public class ImageUtils {

    public static String getImageNativePath(ImageDescriptor desc) {
        String name = ImageProvider.NAMES.getOrDefault(desc, Integer.toHexString(System.identityHashCode(desc)));
        return saveImageToTempFile("icons/" + name + ".png", desc); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static String saveImageToTempFile(String relativePath, ImageDescriptor desc) {
        File file = new File(System.getProperty("java.io.tmpdir"), "studio-images/" + relativePath); //$NON-NLS-1$ //$NON-NLS-2$
        file.getParentFile().mkdirs();
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { desc.getImageData(100) };
        loader.save(file.getAbsolutePath(), SWT.IMAGE_PNG);
        return file.getAbsolutePath();
    }
}
