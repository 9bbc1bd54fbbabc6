// Stand-in for the host's repository icons: a type's icon is ImageProvider's placeholder named after the type.
package org.talend.core.ui.images;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.repository.ERepositoryObjectType;

public class CoreImageProvider {

    public static ImageDescriptor getImageDesc(ERepositoryObjectType type) {
        return ImageProvider.getImageDesc(new IImage() {

            @Override
            public String toString() {
                return type.name();
            }
        });
    }
}
