// Stand-in for the host's XML map service, which the XML map component's plug-in registers (this studio has none).
package org.talend.core.service;

import org.talend.core.IService;
import org.talend.core.model.process.IExternalNode;
import org.talend.core.model.process.INode;

public interface IXmlMapService extends IService {

    boolean isXmlMapComponent(IExternalNode node);

    boolean checkXMLMapDifferents(INode newNode, INode oldNode);
}
