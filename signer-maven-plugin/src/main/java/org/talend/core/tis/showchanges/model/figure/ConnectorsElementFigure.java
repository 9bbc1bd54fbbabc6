/*
 * Draws a connection or connections-group box with the connector icon, using
 * CompareDataElementFigure's icon, bold name and status layout.
 */
package org.talend.core.tis.showchanges.model.figure;

import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.tis.showchanges.model.changes.IChanges;
import org.talend.repository.ui.ERepositoryImages;

/**
 * The connections group or a connection.
 */
public class ConnectorsElementFigure extends CompareDataElementFigure {

    public ConnectorsElementFigure(IChanges changes) {
        super(changes, ImageProvider.getImage(ERepositoryImages.CONNECTOR_ICON));
    }
}
