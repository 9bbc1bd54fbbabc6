/*
 * Draws a job-settings category box with the default process icon, through
 * CompareDataElementFigure's icon, bold name and status layout.
 */
package org.talend.core.tis.showchanges.model.figure;

import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.tis.showchanges.model.changes.IChanges;
import org.talend.repository.ui.ERepositoryImages;

/**
 * A category of the job settings.
 */
public class CategoryElementFigure extends CompareDataElementFigure {

    public CategoryElementFigure(IChanges changes) {
        super(changes, ImageProvider.getImage(ERepositoryImages.DEFAULT_PROCESS_ICON));
    }
}
