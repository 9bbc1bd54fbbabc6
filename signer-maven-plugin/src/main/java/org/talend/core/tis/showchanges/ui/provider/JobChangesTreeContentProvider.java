/*
 * Feeds a JFace tree from a hierarchy of IChanges nodes, each holding child changes, change
 * details (IChangeDetail leaves) or both. getElements yields the roots from the input, getChildren
 * expands a node, hasChildren decides whether a node shows an expander, and getParent walks back
 * up through each item's own getParent. A null list and an empty list both count as no children.
 * getElements and getChildren return null rather than an empty array when nothing applies.
 */
package org.talend.core.tis.showchanges.ui.provider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.talend.core.tis.showchanges.model.changes.IChanges;
import org.talend.core.tis.showchanges.model.detail.IChangeDetail;

public class JobChangesTreeContentProvider  implements ITreeContentProvider {


    @Override
    public void dispose() {
    }

   
    @Override
    public Object[] getChildren(Object parentElement) {
        // Stays null for anything that is not an IChanges, such as an IChangeDetail leaf, and for
        // a node whose one non-null list is empty while the other list is null.
        Object[] children = null;
        if (parentElement instanceof IChanges) {
            IChanges changes = (IChanges) parentElement;
            // The two single-kind branches need the other list to be null, not merely empty; every
            // other mix falls to the merge below. For example, three children with an empty,
            // non-null details list are merged, which yields just the three children.
            if (changes.getChildrenChanges() != null && !changes.getChildrenChanges().isEmpty()
                    && changes.getChangeDetails() == null) {
                children = changes.getChildrenChanges().toArray();
            } else if (changes.getChangeDetails() != null && !changes.getChangeDetails().isEmpty()
                    && changes.getChildrenChanges() == null) {
                children = changes.getChangeDetails().toArray();
            } else {
                // both kinds present: details first, then child changes
                if(changes.getChildrenChanges()!= null && changes.getChangeDetails() != null) {
                    List list = new ArrayList();
                    for(IChangeDetail detail : changes.getChangeDetails()) {
                        // Null entries are dropped only in the merged case; the single-kind
                        // branches copy their list as it is.
                        if(detail != null) {
                            list.add(detail);
                        }
                    }
                    for(IChanges change : changes.getChildrenChanges()) {
                        if(change != null) {
                            list.add(change);
                        }
                    }
                    children = list.toArray();
                }
            }
        }
        return children;
    }

  
    @Override
    public Object getParent(Object element) {
        if (element instanceof IChanges) {
            IChanges changes = (IChanges) element;
            if (changes.getParent() != null) {
                return changes.getParent();
            }
        }
        if (element instanceof IChangeDetail) {
            IChangeDetail change = (IChangeDetail) element;
            if (change.getParent() != null) {
                return change.getParent();
            }
        }
        return null;
    }

    
    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof IChanges) {
            IChanges changes = (IChanges) element;
            // One non-empty list is enough here, whatever the other list holds, so a node can show
            // an expander while getChildren returns an empty array for it.
            if (changes.getChildrenChanges() != null && !changes.getChildrenChanges().isEmpty())
                return true;
            if (changes.getChangeDetails() != null && !changes.getChangeDetails().isEmpty())
                return true;
        } 
        return false;
    }

    
    @Override
    public Object[] getElements(Object inputElement) {
        Object[] elements = null;
        if(inputElement instanceof IChanges) {
            IChanges changes = (IChanges) inputElement;
            // Unlike getChildren, the roots come from one list only: child changes win when
            // non-empty, details are used only when there are no child changes, and the two are
            // never merged.
            if(changes.getChildrenChanges() != null && !changes.getChildrenChanges().isEmpty()) {
                elements = changes.getChildrenChanges().toArray();
            }else if(changes.getChangeDetails() != null && !changes.getChangeDetails().isEmpty()) {
            	elements = changes.getChangeDetails().toArray();
            }
        }
        return elements;
    }

 
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

}
