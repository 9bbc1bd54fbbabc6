// Stand-in for the host's element parameter: a named setting of a node, connection or job, with its value, the tab
// (category) that shows it and whether it is shown.
package org.talend.core.model.process;

import java.util.List;

public interface IElementParameter {

    String getName();

    String getDisplayName();

    Object getValue();

    EComponentCategory getCategory();

    IElement getElement();

    boolean isShow(List<? extends IElementParameter> listParam);
}
