package org.talend.core.tis.showchanges.tool;

import org.eclipse.swt.graphics.RGB;

/**
 * The colours of the compare figures.
 */
public final class ColorHelper {

    private ColorHelper() {
    }

    public static RGB getRoundBracketColor() {
        return new RGB(128, 128, 128);
    }
}
