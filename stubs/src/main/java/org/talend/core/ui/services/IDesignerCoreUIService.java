// Stand-in for the host's designer UI service: the visible area of a job's open designer; the designer plug-in
// registers it, and get() is null without it.
package org.talend.core.ui.services;

import org.eclipse.draw2d.geometry.Rectangle;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

public interface IDesignerCoreUIService extends IService {

    Rectangle getDesignerVisibleArea(String processItemId);

    static IDesignerCoreUIService get() {
        return GlobalServiceRegister.getDefault().getService(IDesignerCoreUIService.class);
    }
}
