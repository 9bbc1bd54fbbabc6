// Stand-in for the host's properties page of the repository item wizards: the item's name (its property's label), which
// must not be empty; the folder the item goes to.
package org.talend.metadata.managment.ui.wizard;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.core.model.properties.Property;

public abstract class PropertiesWizardPage extends WizardPage {

    private final Property property;

    private final IPath destinationPath;

    private final boolean readOnly;

    private boolean nameModifiedByUser;

    protected PropertiesWizardPage(String pageName, Property property, IPath destinationPath, boolean readOnly) {
        super(pageName);
        this.property = property;
        this.destinationPath = destinationPath;
        this.readOnly = readOnly;
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        new Label(composite, SWT.NONE).setText("Name"); //$NON-NLS-1$
        Text name = new Text(composite, SWT.BORDER);
        name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        name.setText(property.getLabel() == null ? "" : property.getLabel()); //$NON-NLS-1$
        name.setEditable(!readOnly);
        name.addModifyListener(e -> {
            property.setLabel(name.getText());
            nameModifiedByUser = true;
            // Only an empty name leaves the page incomplete in this stub; the studio's page also
            // rejects a name that is already in use or that breaks its naming pattern, and shows
            // the reason.
            setPageComplete(!name.getText().isEmpty());
        });
        setControl(composite);
    }

    public IPath getDestinationPath() {
        return destinationPath == null ? new Path("") : destinationPath; //$NON-NLS-1$
    }

    public boolean isNameModifiedByUser() {
        return nameModifiedByUser;
    }
}
