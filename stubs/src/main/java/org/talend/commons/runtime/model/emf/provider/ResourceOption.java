// Stand-in for the host's EMF resource options: what a load or save is done for.
package org.talend.commons.runtime.model.emf.provider;

public enum ResourceOption {

    MIGRATION("option_migration"), //$NON-NLS-1$
    ITEM_IMPORTATION("option_item_importation"), //$NON-NLS-1$
    DEMO_IMPORTATION("option_demo_importation"); //$NON-NLS-1$

    private final String name;

    ResourceOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
