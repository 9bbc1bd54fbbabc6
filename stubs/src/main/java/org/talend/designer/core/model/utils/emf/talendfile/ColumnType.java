// Stand-in for the host's schema column (EMF): name, type, length, nullable and key.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.ecore.EObject;

public interface ColumnType extends EObject {

    String getName();

    String getType();

    int getLength();

    boolean isNullable();

    boolean isKey();

    // area J: the column's other fields
    int getPrecision();

    String getSourceType();

    String getComment();

    String getDefaultValue();

    String getPattern();

    String getOriginalDbColumnName();
}
