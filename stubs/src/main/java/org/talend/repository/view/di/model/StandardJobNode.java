// Stand-in for the host's repository node of standard jobs: its label.
package org.talend.repository.view.di.model;

public final class StandardJobNode {

    public static final String STANDARD_NODE_LABEL = "Standard"; //$NON-NLS-1$

    private StandardJobNode() {
    }
}
