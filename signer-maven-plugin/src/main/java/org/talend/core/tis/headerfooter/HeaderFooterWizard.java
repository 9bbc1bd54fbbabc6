/*
 * Wizard that creates or edits a header/footer metadata connection in the repository. The
 * constructor works out the default save path. It then either builds a fresh connection, property
 * and item for a folder node, or loads the existing ones from an element node and sets up locking.
 * addPages builds a properties page and a header/footer page over the same item. performFinish
 * persists it: in creation mode it creates the item under a new id, otherwise it saves, refreshes
 * views if the name changed and closes the lock strategy.
 */
package org.talend.core.tis.headerfooter;

import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbench;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.CorePlugin;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.HeaderFooterConnection;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.update.RepositoryUpdateManager;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.metadata.managment.ui.wizard.PropertiesWizardPage;
import org.talend.metadata.managment.ui.wizard.RepositoryWizard;
import org.talend.metadata.managment.ui.wizard.metadata.connection.Step0WizardPage;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.RepositoryNodeUtilities;

public class HeaderFooterWizard extends RepositoryWizard {

    private final RepositoryNode node;

    private PropertiesWizardPage propertiesWizardPage;

    private HeaderFooterWizardPage headerFooterWizardPage;

    private HeaderFooterConnection connection;

    private Property connectionProperty;

    private ConnectionItem connectionItem;

    /**
     * Set through setToolBar before the pages are built; when true, the wizard offers no default
     * save path.
     */
    private boolean isToolBar;

    public HeaderFooterWizard(IWorkbench workbench, boolean creation, RepositoryNode node, String[] existingNames) {
        super(workbench, creation);
        this.node = node;
        this.existingNames = existingNames;

        switch (node.getType()) {
        case SYSTEM_FOLDER:
            // A system folder node saves at an empty relative path.
            pathToSave = new Path("");//$NON-NLS-1$
            break;
        case SIMPLE_FOLDER:
        case REPOSITORY_ELEMENT:
            pathToSave = RepositoryNodeUtilities.getPath(node);
            break;
        // Other node types leave the save path unchanged.
        default:
        }
        switch (node.getType()) {
        case SYSTEM_FOLDER:
        // Folder nodes mean a new header/footer: the connection, its property and the item
        // wrapping both are created here and linked together.
        case SIMPLE_FOLDER:
            // connection
            connection = ConnectionFactory.eINSTANCE.createHeaderFooterConnection();
            // connection's property
            connectionProperty = PropertiesFactory.eINSTANCE.createProperty();
            // The author is the user of the current repository context, and new items start at
            // version 0.1.
            connectionProperty.setAuthor(((RepositoryContext) CorePlugin.getContext().getProperty(
                    "repositoryContext")).getUser()); //$NON-NLS-1$
            connectionProperty.setVersion("0.1"); //$NON-NLS-1$
            connectionProperty.setStatusCode(""); //$NON-NLS-1$
            // connectionItem
            connectionItem = PropertiesFactory.eINSTANCE.createHeaderFooterConnectionItem();
            connectionItem.setProperty(connectionProperty);
            connectionItem.setConnection(connection);
            break;
        // An existing element supplies all three objects from its repository object, which is also
        // registered with the wizard before the lock strategy is initialised.
        case REPOSITORY_ELEMENT:
            connection = (HeaderFooterConnection) ((ConnectionItem) node.getObject().getProperty().getItem()).getConnection();
            connectionProperty = node.getObject().getProperty();
            connectionItem = (ConnectionItem) node.getObject().getProperty().getItem();
            setRepositoryObject(node.getObject());
            isRepositoryObjectEditable();
            initLockStrategy();
            break;
        // For any other node type the connection, property and item stay null.
        default:
        }
    }

    public void setToolBar(boolean isToolbar) {
        isToolBar = isToolbar;
    }

    public boolean performFinish() {
        // Nothing is saved unless the header/footer page reports complete; returning false keeps
        // the wizard open.
        if (headerFooterWizardPage.isPageComplete()) {
            IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
            try {
                if (creation) {
                    // The new property gets its id before create, which stores the item under the
                    // destination chosen on the properties page.
                    String nextId = factory.getNextId();
                    connectionProperty.setId(nextId);
                    factory.create(connectionItem, propertiesWizardPage.getDestinationPath());
                } else {

                    // The update manager is run on the edited item before the item is saved.
                    RepositoryUpdateManager.updateFileConnection(connectionItem);
                    factory.save(connectionItem);
                    // Views showing the component are refreshed only when the user changed the
                    // name.
                    boolean isModified = propertiesWizardPage.isNameModifiedByUser();
                    if (isModified) {
                        CorePlugin.getDefault().getDesignerCoreService().refreshComponentView(connectionItem);
                    }
                    // Closes the lock strategy opened in the constructor; reached only when the
                    // update and save succeed, since a PersistenceException jumps to the handler
                    // and returns false.
                    closeLockStrategy();
                }
                return true;
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
        setWindowTitle("Header/Footer");
        setDefaultPageImageDescriptor(ImageProvider.getImageDesc(ECoreImage.METADATA_TABLE_ICON));
        // When opened from the toolbar, the wizard drops the save path computed in the
        // constructor.
        if (isToolBar) {
            pathToSave = null;
        }
        // The properties page is read-only when the repository object is not editable.
        propertiesWizardPage = new Step0WizardPage(connectionProperty, pathToSave,
                ERepositoryObjectType.METADATA_HEADER_FOOTER, !isRepositoryObjectEditable(), creation);
        headerFooterWizardPage = new HeaderFooterWizardPage(connectionItem, isRepositoryObjectEditable(), existingNames);
        if (creation) {
            propertiesWizardPage.setTitle("Create a new Header or Footer");
            propertiesWizardPage.setDescription(""); //$NON-NLS-1$
            // In creation mode the properties page starts incomplete so the user must fill it,
            // while the header/footer page starts complete; in edit mode both follow editability.
            propertiesWizardPage.setPageComplete(false);

            headerFooterWizardPage.setTitle("Create a new Header or Footer");
            headerFooterWizardPage.setDescription("Please define the properties for header or footer");//$NON-NLS-1$
            headerFooterWizardPage.setPageComplete(true);
        } else {
            propertiesWizardPage.setTitle("Update a Header or Footer");
            propertiesWizardPage.setDescription(""); //$NON-NLS-1$
            propertiesWizardPage.setPageComplete(isRepositoryObjectEditable());

            headerFooterWizardPage.setTitle("Update a Header or Footer");
            headerFooterWizardPage.setDescription("Please define the properties for header or footer");//$NON-NLS-1$
            headerFooterWizardPage.setPageComplete(isRepositoryObjectEditable());
        }
        // The order of the addPage calls is the order the wizard shows the pages.
        addPage(propertiesWizardPage);
        addPage(headerFooterWizardPage);
    }

}
