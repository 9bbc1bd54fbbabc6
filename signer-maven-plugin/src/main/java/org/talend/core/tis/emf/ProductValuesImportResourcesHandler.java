/*
 * Plugs into item import: after the items to import are populated it checks each item's digest and
 * marks invalid ones with an error, and before import it sets product values on every item.
 * Missing digests are only warned about when ImportValidator.validGP() holds. Demo imports and a
 * null record array skip the checks. In headless mode an import in which every populated item is
 * invalid is cancelled by throwing.
 */
package org.talend.core.tis.emf;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader;
import org.talend.commons.runtime.model.emf.provider.ResourceOption;
import org.talend.core.model.properties.Property;
import org.talend.core.runtime.repository.item.ItemProductValuesHelper;
import org.talend.core.runtime.util.EmfResourceUtil;
import org.talend.core.tis.data.ImportValidator;
import org.talend.core.tis.handler.item.DigestHandler;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.core.tis.xml.ItemResourceHelper;
import org.talend.repository.items.importexport.handlers.imports.IImportResourcesHandler;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;

public class ProductValuesImportResourcesHandler implements IImportResourcesHandler {

    @Override
    public void prePopulate(IProgressMonitor monitor, ResourcesManager resManager) {

    }

    @Override
    public void postPopulate(IProgressMonitor monitor, ResourcesManager resManager, ImportItem[] populatedItemRecords) {
        boolean validImport = ImportValidator.validGP();
        if (populatedItemRecords == null || EmfResourcesFactoryReader.INSTANCE.existedOption(ResourceOption.DEMO_IMPORTATION)) {
            return;
        }
        int num = 0;
        // One options map is reused for all items: ITEM_IMPORTATION stays true and
        // RES_SIGN_BASE_PATH is overwritten with each item's path before that item is checked.
        Map<String, Object> options = new HashMap<>();
        options.put(ResourceOption.ITEM_IMPORTATION.getName(), true);
        for (int i = 0; i < populatedItemRecords.length; i++) {
            ImportItem item = populatedItemRecords[i];
            Property property = item.getProperty();
            options.put(DigestHandler.RES_SIGN_BASE_PATH, item.getPath());
            Resource resource = property.eResource();
            if (resource != null) {
                ItemResourceHelper.validPropCheckItem(resource, options);
                // With validGP() true an undigested item is only warned about and not counted as
                // invalid, even if its invalid flag is set.
                if (validImport && ItemResourceHelper.isUnDigested(resource)) {
                    CommonExceptionHandler.warn("The digest of item " + item.getItemName() + " is missing, will take digest of item after import.");
                } else if (EmfResourceUtil.hasInvalidFlag(resource)) {
                    // signature invalid, then treat it as invalid item
                    CommonExceptionHandler.warn("The digest of item " + item.getItemName() + " is invalid.");
                    num++;
                    // The error is attached to the ImportItem instead of being thrown, so the
                    // remaining items are still checked.
                    item.addError(I18nMessages.getString(
                            "ProductValuesImportResourcesHandler_forbidden_messages", //$NON-NLS-1$
                            item.getItemName(), item.getItemProject().getLabel()));
                }
            }
        }
        // Aborts only when all records are invalid.
        if (CommonsPlugin.isHeadless() && num > 0 && num == populatedItemRecords.length) {
            // Example: 3 records all invalid cancels the monitor and throws; with 2 of 3 invalid
            // the import goes on and only those two carry errors. Outside headless mode nothing is
            // thrown.
            monitor.setCanceled(true);
            // The cancellation is wrapped in IllegalArgumentException, so callers see an unchecked
            // exception whose cause is the OperationCanceledException.
            throw new IllegalArgumentException(new OperationCanceledException(
                    I18nMessages.getString("ProductValuesImportResourcesHandler_commandline_forbidden_messages"))); //$NON-NLS-1$
        }
    }

    @Override
    public void preImport(IProgressMonitor monitor, ResourcesManager resManager, ImportItem[] checkedItemRecords,
            ImportItem[] allImportItemRecords) {
        // Runs over all import records, not only the checked ones, so unchecked items also get
        // product values set on their Property.
        if (allImportItemRecords != null) {
            for (ImportItem item : allImportItemRecords) {
                ItemProductValuesHelper.setValuesWhenImport(item.getProperty(), item.getItemProject());
            }
        }
    }

    @Override
    public void postImport(IProgressMonitor monitor, ResourcesManager resManager, ImportItem[] importedItemRecords) {

    }

}
