// Stand-in for the host's component model: a component's name and its 32 px icon (the designer hands it in).
package org.talend.core.model.components;

import org.eclipse.jface.resource.ImageDescriptor;

public interface IComponent {

    String getName();

    ImageDescriptor getIcon32();
}
