// Stand-in for the host's first page of the connection wizards: the properties page of a connection item.
package org.talend.metadata.managment.ui.wizard.metadata.connection;

import org.eclipse.core.runtime.IPath;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.metadata.managment.ui.wizard.PropertiesWizardPage;

public class Step0WizardPage extends PropertiesWizardPage {

    public Step0WizardPage(Property property, IPath destinationPath, ERepositoryObjectType type, boolean readOnly,
            boolean editPath) {
        super("Step0WizardPage", property, destinationPath, readOnly); //$NON-NLS-1$
    }
}
