// Stand-in for the host's common icons: the ones the code names (ImageProvider draws placeholders for them).
package org.talend.commons.ui.runtime.image;

public enum EImage implements IImage {
    ARROWRIGHT_ICON,
    BOLD_ICON,
    ITALIC_ICON,
    UNDERLINE_ICON,
    TITLE_ICON,
    QUOTE_ICON,
    UNORDERED_LIST_ICON,
    ORDERED_LIST_ICON,
    LINK_ICON,
    CODE_ICON,
    FORMAT_CLEAR_ICON
}
