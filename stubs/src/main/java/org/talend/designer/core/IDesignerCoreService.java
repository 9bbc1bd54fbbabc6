// Stand-in for the host's designer service: the job of a process item, as the designer builds it, and the
// refresh of the component view after an item changed.
package org.talend.designer.core;

import org.talend.core.IService;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Item;

public interface IDesignerCoreService extends IService {

    IProcess getProcessFromItem(Item item);

    void refreshComponentView(Item item);
}
