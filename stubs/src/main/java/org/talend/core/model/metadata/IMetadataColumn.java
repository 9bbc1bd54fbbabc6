// Stand-in for the host's schema column: label, types, length, precision and the other fields of a column (a field
// that is not set is null).
package org.talend.core.model.metadata;

public interface IMetadataColumn {

    String getLabel();

    String getTalendType();

    String getType();

    Integer getLength();

    Integer getPrecision();

    String getComment();

    String getDefault();

    String getPattern();

    String getOriginalDbColumnName();
}
