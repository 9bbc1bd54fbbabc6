// Stand-in for the repository's icons: the ones the code names (ImageProvider draws placeholders for them).
package org.talend.repository.ui;

import org.talend.commons.ui.runtime.image.IImage;

public enum ERepositoryImages implements IImage {
    DEFAULT_COMPONENT_ICON,
    DEFAULT_PROCESS_ICON,
    SCHEMA_ICON,
    CONNECTOR_ICON,
    ADD_ICON,
    DELETE_PROJECT_ACTION,
    MODIFIED_ICON
}
