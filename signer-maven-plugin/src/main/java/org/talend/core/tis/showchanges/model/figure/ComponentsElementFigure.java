/*
 * Builds a component box that shows the component's own image, or the default component icon when
 * that image is null; because of the cast, the changes passed in must be a ComponentsChanges or
 * the constructor throws.
 */
package org.talend.core.tis.showchanges.model.figure;

import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.tis.showchanges.model.changes.ComponentsChanges;
import org.talend.core.tis.showchanges.model.changes.IChanges;
import org.talend.repository.ui.ERepositoryImages;

/**
 * The components group or a component, with its component's icon.
 */
public class ComponentsElementFigure extends CompareDataElementFigure {

    public ComponentsElementFigure(IChanges changes) {
        super(changes, ((ComponentsChanges) changes).getImage() != null ? ((ComponentsChanges) changes).getImage()
                : ImageProvider.getImage(ERepositoryImages.DEFAULT_COMPONENT_ICON));
    }
}
