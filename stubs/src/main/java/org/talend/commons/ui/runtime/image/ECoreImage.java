// Stand-in for the host's core icons: the ones the code names (ImageProvider draws placeholders for them).
package org.talend.commons.ui.runtime.image;

public enum ECoreImage implements IImage {
    METADATA_COLUMN_ICON,
    PROCESS_ICON,
    NOTE_SMALL_ICON,
    COPY_ICON,
    LOG,
    ROUTINE_ICON,
    PROCESS_STANDARD_GENERIC_CATEGORY_CLOSE_ICON,
    METADATA_TABLE_ICON
}
