// Stand-in for the host's global UI flags: whether a screenshot is being drawn.
package org.talend.commons.utils.workbench.preferences;

public final class GlobalConstant {

    public static boolean generatingScreenShoot;

    private GlobalConstant() {
    }
}
