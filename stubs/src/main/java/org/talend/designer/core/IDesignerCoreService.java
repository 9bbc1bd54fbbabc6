// Stand-in for the host's job designer service: refreshes the component view after an item changed.
package org.talend.designer.core;

import org.talend.core.model.properties.Item;

public interface IDesignerCoreService {

    void refreshComponentView(Item item);
}
