// Stand-in for the host's schema column (EMF): name, type, length, nullable, key, precision, database type, comment,
// default value, pattern and database column name.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.ecore.EObject;

public interface ColumnType extends EObject {

    String getName();

    String getType();

    int getLength();

    boolean isNullable();

    boolean isKey();

    int getPrecision();

    String getSourceType();

    String getComment();

    String getDefaultValue();

    String getPattern();

    String getOriginalDbColumnName();
}
