// Stand-in for the host's base of the repository item wizards: whether it creates an item, where a new item goes, the
// names already in use, and the item it edits, locked while the wizard is open (read-only where it cannot be locked).
package org.talend.metadata.managment.ui.wizard;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;

public abstract class RepositoryWizard extends Wizard {

    protected IWorkbench workbench;

    protected boolean creation;

    protected IPath pathToSave;

    protected String[] existingNames;

    private IRepositoryViewObject repositoryObject;

    private boolean locked;

    public RepositoryWizard(IWorkbench workbench, boolean creation) {
        this.workbench = workbench;
        this.creation = creation;
    }

    public void setRepositoryObject(IRepositoryViewObject repositoryObject) {
        this.repositoryObject = repositoryObject;
    }

    /** A new item, or an edited one that this wizard holds the lock of. */
    public boolean isRepositoryObjectEditable() {
        return repositoryObject == null || locked;
    }

    public void initLockStrategy() {
        try {
            ProxyRepositoryFactory.getInstance().lock(repositoryObject.getProperty().getItem());
            locked = true;
        } catch (PersistenceException e) {
            ExceptionHandler.log(e.getMessage());
        }
    }

    public void closeLockStrategy() {
        if (locked) {
            ProxyRepositoryFactory.getInstance().unlock(repositoryObject.getProperty().getItem());
            locked = false;
        }
    }

    @Override
    public boolean performCancel() {
        closeLockStrategy();
        return true;
    }
}
