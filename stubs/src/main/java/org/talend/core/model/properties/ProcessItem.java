// Stand-in for the host's process item (EMF): a job, whose model is the content of the item's .item file.
package org.talend.core.model.properties;

import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

public interface ProcessItem extends Item {

    ProcessType getProcess();
}
