// Stand-in for the host's image provider: each icon is a 16 px placeholder showing the initials of its name
// (BOLD_ICON: "B", UNORDERED_LIST_ICON: "UL"); images are made once per descriptor.
package org.talend.commons.ui.runtime.image;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class ImageProvider {

    private static final Map<String, ImageDescriptor> DESCRIPTORS = new ConcurrentHashMap<>();

    static final Map<ImageDescriptor, String> NAMES = new ConcurrentHashMap<>();

    private static final Map<ImageDescriptor, Image> IMAGES = new ConcurrentHashMap<>();

    /**
     * getImageDesc returns a descriptor for a placeholder that ImageProvider draws itself, while
     * the host's provider builds it from the icon file that the image key points to.
     */
    public static ImageDescriptor getImageDesc(IImage image) {
        return DESCRIPTORS.computeIfAbsent(image.toString(), name -> {
            ImageDescriptor desc = ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? draw(name) : null);
            NAMES.put(desc, name);
            return desc;
        });
    }

    public static Image getImage(IImage image) {
        return getImage(getImageDesc(image));
    }

    public static Image getImage(ImageDescriptor desc) {
        Image image = IMAGES.get(desc);
        if (image == null || image.isDisposed()) {
            image = desc.createImage();
            IMAGES.put(desc, image);
        }
        return image;
    }

    private static ImageData draw(String name) {
        StringBuilder initials = new StringBuilder();
        for (String word : name.replaceAll("_ICON$", "").split("_")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (initials.length() < 2 && !word.isEmpty()) {
                initials.append(word.charAt(0));
            }
        }
        Display display = Display.getDefault();
        Image image = new Image(display, 16, 16);
        GC gc = new GC(image);
        Font font = new Font(display, "Sans", 7, SWT.BOLD); //$NON-NLS-1$
        gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        gc.fillRectangle(0, 0, 16, 16);
        gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_BLUE));
        gc.setFont(font);
        Point size = gc.textExtent(initials.toString());
        gc.drawText(initials.toString(), (16 - size.x) / 2, (16 - size.y) / 2, true);
        gc.dispose();
        font.dispose();
        ImageData data = image.getImageData();
        image.dispose();
        data.transparentPixel = data.getPixel(0, 0);
        return data;
    }
}
