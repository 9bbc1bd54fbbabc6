// Stand-in for the host's factory of the repository EMF package: new properties and items.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EClass;

public final class PropertiesFactory {

    public static final PropertiesFactory eINSTANCE = new PropertiesFactory();

    private PropertiesFactory() {
    }

    public Property createProperty() {
        return (Property) PropertiesPackage.eINSTANCE.getEFactoryInstance().create(PropertiesPackage.eINSTANCE.getProperty());
    }

    public ConnectionItem createHeaderFooterConnectionItem() {
        return (ConnectionItem) PropertiesPackage.eINSTANCE.getEFactoryInstance()
                .create((EClass) PropertiesPackage.eINSTANCE.getEClassifier("HeaderFooterConnectionItem")); //$NON-NLS-1$
    }
}
