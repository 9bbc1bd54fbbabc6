// Stand-in for the host's header/footer connection (EMF): a header or a footer, and its code.
package org.talend.core.model.metadata.builder.connection;

public interface HeaderFooterConnection extends Connection {

    boolean isHeader();

    void setHeader(boolean header);

    String getCode();

    void setCode(String code);
}
