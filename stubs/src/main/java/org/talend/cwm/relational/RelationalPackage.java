// Stand-in for the studio's relational metadata EMF package: its tables, columns and expressions, which extend the
// CWM ones with the studio's own features.
package org.talend.cwm.relational;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.talend.standin.Models;

import orgomg.cwm.objectmodel.core.CorePackage;

public interface RelationalPackage extends EPackage {

    RelationalPackage eINSTANCE = new Impl();

    EClass getTdTable();

    EClass getTdColumn();

    EClass getTdExpression();

    final class Impl extends EPackageImpl implements RelationalPackage {

        private final EClass tdTable;

        private final EClass tdColumn;

        private final EClass tdExpression;

        /**
         * Only TdTable, TdColumn and TdExpression are built, each with a few attributes, unlike
         * the studio's package, which also defines classes such as TdView and TdSqlDataType.
         */
        Impl() {
            super("http://www.talend.org/cwm/resource/relational/2010", Models.factory()); //$NON-NLS-1$
            Models.name(this, "relational", "relational"); //$NON-NLS-1$ //$NON-NLS-2$
            tdTable = Models.newClass(this, "TdTable", orgomg.cwm.resource.relational.RelationalPackage.eINSTANCE.getTable()); //$NON-NLS-1$
            Models.attribute(tdTable, "label"); //$NON-NLS-1$
            Models.attribute(tdTable, "tableType"); //$NON-NLS-1$
            tdColumn = Models.newClass(this, "TdColumn", orgomg.cwm.resource.relational.RelationalPackage.eINSTANCE.getColumn()); //$NON-NLS-1$
            Models.attribute(tdColumn, "label"); //$NON-NLS-1$
            Models.attribute(tdColumn, "talendType"); //$NON-NLS-1$
            Models.attribute(tdColumn, "sourceType"); //$NON-NLS-1$
            tdExpression = Models.newClass(this, "TdExpression", CorePackage.eINSTANCE.getExpression()); //$NON-NLS-1$
            Models.attribute(tdExpression, "version"); //$NON-NLS-1$
        }

        @Override
        public EClass getTdTable() {
            return tdTable;
        }

        @Override
        public EClass getTdColumn() {
            return tdColumn;
        }

        @Override
        public EClass getTdExpression() {
            return tdExpression;
        }
    }
}
