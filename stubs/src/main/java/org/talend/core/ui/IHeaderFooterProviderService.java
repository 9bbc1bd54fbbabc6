// Stand-in for the host's header/footer service interface: whether the header/footer items are shown, and their wizard.
package org.talend.core.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IWorkbench;
import org.talend.core.IService;
import org.talend.repository.model.RepositoryNode;

public interface IHeaderFooterProviderService extends IService {

    boolean isVisible();

    IWizard newWizard(IWorkbench workbench, boolean creation, RepositoryNode node, String[] existingNames);
}
