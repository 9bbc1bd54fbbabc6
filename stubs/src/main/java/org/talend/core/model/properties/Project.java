// Stand-in for the host's repository project (EMF), saved as the talend.project file of a project folder.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface Project extends EObject {

    String getLabel();

    String getTechnicalLabel();

    String getType();

    void setType(String type);

    boolean isBigData();

    void setBigData(boolean bigData);

    boolean isLocal();
}
