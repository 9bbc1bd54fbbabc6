// Stand-in for the workbench's entry point (the host program's running workbench): hands out the stand-in studio's
// workbench. It shadows the class of org.eclipse.ui.workbench, so stubs comes before that jar on the class path.
package org.eclipse.ui;

import org.talend.standin.Workbench;

public final class PlatformUI {

    private PlatformUI() {
    }

    public static IWorkbench getWorkbench() {
        return Workbench.get();
    }
}
