// Stand-in for the host's factory of the connection metadata EMF package: new header/footer connections.
package org.talend.core.model.metadata.builder.connection;

public final class ConnectionFactory {

    public static final ConnectionFactory eINSTANCE = new ConnectionFactory();

    private ConnectionFactory() {
    }

    public HeaderFooterConnection createHeaderFooterConnection() {
        return (HeaderFooterConnection) ConnectionPackage.eINSTANCE.getEFactoryInstance()
                .create(ConnectionPackage.eINSTANCE.getHeaderFooterConnection());
    }
}
