/*
 * Draws a schema, column or schemas-group box with the schema icon, using
 * CompareDataElementFigure's icon, bold name and status layout.
 */
package org.talend.core.tis.showchanges.model.figure;

import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.tis.showchanges.model.changes.IChanges;
import org.talend.repository.ui.ERepositoryImages;

/**
 * The schemas group, a schema or a column.
 */
public class SchemaElementFigure extends CompareDataElementFigure {

    public SchemaElementFigure(IChanges changes) {
        super(changes, ImageProvider.getImage(ERepositoryImages.SCHEMA_ICON));
    }
}
