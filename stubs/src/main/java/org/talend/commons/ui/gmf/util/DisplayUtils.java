// Stand-in for the host's display utilities: the workbench's display, and the shell that dialogs open on (the active
// one, else the first).
package org.talend.commons.ui.gmf.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DisplayUtils {

    public static Display getDisplay() {
        return Display.getDefault();
    }

    public static Shell getDefaultShell() {
        Display display = Display.getDefault();
        Shell shell = display.getActiveShell();
        if (shell == null && display.getShells().length > 0) {
            shell = display.getShells()[0];
        }
        return shell;
    }
}
