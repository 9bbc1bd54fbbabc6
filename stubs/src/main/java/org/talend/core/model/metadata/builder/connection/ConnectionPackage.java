// Stand-in for the studio's connection metadata EMF package: the database connection, a CWM data provider with the
// studio's connection settings.
package org.talend.core.model.metadata.builder.connection;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.talend.standin.Models;

import orgomg.cwm.foundation.softwaredeployment.SoftwaredeploymentPackage;

public interface ConnectionPackage extends EPackage {

    ConnectionPackage eINSTANCE = new Impl();

    EClass getDatabaseConnection();

    final class Impl extends EPackageImpl implements ConnectionPackage {

        private final EClass databaseConnection;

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
        }

        @Override
        public EClass getDatabaseConnection() {
            return databaseConnection;
        }
    }
}
