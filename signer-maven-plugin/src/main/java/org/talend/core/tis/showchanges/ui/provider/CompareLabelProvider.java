/*
 * Supplies viewer text for an element: repository objects and repository nodes show their label,
 * strings show themselves, null shows an empty string, and anything else gets the default
 * LabelProvider text.
 */
package org.talend.core.tis.showchanges.ui.provider;

import org.eclipse.jface.viewers.LabelProvider;
import org.talend.core.model.repository.IRepositoryObject;
import org.talend.repository.model.RepositoryNode;

public class CompareLabelProvider extends LabelProvider {


    public CompareLabelProvider() {
       
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element) {
        if (element == null) {
            return ""; //$NON-NLS-1$
        }
        if (element instanceof IRepositoryObject) {
            return ((IRepositoryObject) element).getLabel();
        }else if(element instanceof RepositoryNode) {
            return ((RepositoryNode)element).getObject().getLabel();
        }else if(element instanceof String) {
            return (String)element;
        }
        return super.getText(element);
    }

}
