// Stand-in for the CWM software deployment EMF package: the data provider (a namespace owning its tables).
package orgomg.cwm.foundation.softwaredeployment;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.talend.standin.Models;

import orgomg.cwm.objectmodel.core.CorePackage;

public interface SoftwaredeploymentPackage extends EPackage {

    SoftwaredeploymentPackage eINSTANCE = new Impl();

    EClass getDataProvider();

    final class Impl extends EPackageImpl implements SoftwaredeploymentPackage {

        private final EClass dataProvider;

        Impl() {
            super("http:///orgomg/cwm/foundation/softwaredeployment.ecore", Models.factory()); //$NON-NLS-1$
            Models.name(this, "softwaredeployment", "orgomg.cwm.foundation.softwaredeployment"); //$NON-NLS-1$ //$NON-NLS-2$
            // Only DataProvider exists here, with no features of its own; the real package also
            // defines ProviderConnection, DeployedComponent and more.
            dataProvider = Models.newClass(this, "DataProvider", CorePackage.eINSTANCE.getNamespace()); //$NON-NLS-1$
        }

        @Override
        public EClass getDataProvider() {
            return dataProvider;
        }
    }
}
