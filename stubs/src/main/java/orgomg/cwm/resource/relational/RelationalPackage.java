// Stand-in for the CWM relational EMF package: tables (classifiers owning columns) and columns (with an initial
// value expression).
package orgomg.cwm.resource.relational;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.talend.standin.Models;

import orgomg.cwm.objectmodel.core.CorePackage;

public interface RelationalPackage extends EPackage {

    RelationalPackage eINSTANCE = new Impl();

    EClass getTable();

    EClass getColumn();

    final class Impl extends EPackageImpl implements RelationalPackage {

        private final EClass table;

        private final EClass column;

        Impl() {
            super("http:///orgomg/cwm/resource/relational.ecore", Models.factory()); //$NON-NLS-1$
            Models.name(this, "relational", "orgomg.cwm.resource.relational"); //$NON-NLS-1$ //$NON-NLS-2$
            // Table sits directly under Classifier and Column under Feature here, while CWM puts
            // ColumnSet, Class, StructuralFeature and Attribute between them, with initialValue
            // belonging to Attribute.
            table = Models.newClass(this, "Table", CorePackage.eINSTANCE.getClassifier()); //$NON-NLS-1$
            column = Models.newClass(this, "Column", CorePackage.eINSTANCE.getFeature()); //$NON-NLS-1$
            Models.attribute(column, "length", org.eclipse.emf.ecore.EcorePackage.Literals.EINT); //$NON-NLS-1$
            Models.reference(column, "initialValue", CorePackage.eINSTANCE.getExpression(), false, true); //$NON-NLS-1$
        }

        @Override
        public EClass getTable() {
            return table;
        }

        @Override
        public EClass getColumn() {
            return column;
        }
    }
}
