// Stand-in for the host's theme service: the studio shows its dark theme when the system's theme is dark.
package org.talend.commons.ui.runtime;

import org.eclipse.swt.widgets.Display;

public interface ITalendThemeService {

    boolean isDarkModeTheme();

    static ITalendThemeService get() {
        return Display::isSystemDarkTheme;
    }
}
