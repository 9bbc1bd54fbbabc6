// Stand-in for the host's import handler: called by the items import at each of its steps (the items read from the
// source, checked, about to be imported, imported).
package org.talend.repository.items.importexport.handlers.imports;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;

public interface IImportResourcesHandler {

    void prePopulate(IProgressMonitor monitor, ResourcesManager resManager);

    void postPopulate(IProgressMonitor monitor, ResourcesManager resManager, ImportItem[] populatedItemRecords);

    void preImport(IProgressMonitor monitor, ResourcesManager resManager, ImportItem[] checkedItemRecords,
            ImportItem[] allImportItemRecords);

    void postImport(IProgressMonitor monitor, ResourcesManager resManager, ImportItem[] importedItemRecords);
}
