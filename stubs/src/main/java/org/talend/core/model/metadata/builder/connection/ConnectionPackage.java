// Stand-in for the studio's connection metadata EMF package: the database connection, a CWM data provider with the
// studio's connection settings; the header/footer connection (a header or a footer, and its code).
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.standin.Models;

import orgomg.cwm.foundation.softwaredeployment.SoftwaredeploymentPackage;

public interface ConnectionPackage extends EPackage {

    ConnectionPackage eINSTANCE = new Impl();

    EClass getDatabaseConnection();

    EClass getHeaderFooterConnection();

    final class Impl extends EPackageImpl implements ConnectionPackage {

        private final EClass databaseConnection;

        private final EClass headerFooterConnection;

        Impl() {
            super("http://www.talend.org/metadata/connection/2010", Models.factory()); //$NON-NLS-1$
            Models.name(this, "connection", "connection"); //$NON-NLS-1$ //$NON-NLS-2$
            databaseConnection = Models.newClass(this, "DatabaseConnection", //$NON-NLS-1$
                    SoftwaredeploymentPackage.eINSTANCE.getDataProvider());
            Models.attribute(databaseConnection, "label"); //$NON-NLS-1$
            Models.attribute(databaseConnection, "databaseType"); //$NON-NLS-1$
            Models.attribute(databaseConnection, "URL"); //$NON-NLS-1$
            Models.attribute(databaseConnection, "username"); //$NON-NLS-1$
            Models.attribute(databaseConnection, "password"); //$NON-NLS-1$
            headerFooterConnection = Models.newClass(this, "HeaderFooterConnection", HeaderFooterConnection.class, //$NON-NLS-1$
                    HeaderFooterConnectionImpl::new);
            Models.attribute(headerFooterConnection, "header", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
            Models.attribute(headerFooterConnection, "code"); //$NON-NLS-1$
        }

        @Override
        public EClass getHeaderFooterConnection() {
            return headerFooterConnection;
        }

        @Override
        public EClass getDatabaseConnection() {
            return databaseConnection;
        }
    }

    final class HeaderFooterConnectionImpl extends PropertiesPackage.Base implements HeaderFooterConnection {

        HeaderFooterConnectionImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public boolean isHeader() {
            return (Boolean) get("header"); //$NON-NLS-1$
        }

        @Override
        public void setHeader(boolean header) {
            set("header", header); //$NON-NLS-1$
        }

        @Override
        public String getCode() {
            return (String) get("code"); //$NON-NLS-1$
        }

        @Override
        public void setCode(String code) {
            set("code", code); //$NON-NLS-1$
        }
    }
}
