// Stand-in for the host's item load error: a diagnostic of an EMF resource with the kind of check that failed
// (its event type, such as the digest checker's codes).
package org.talend.commons.exception;

import org.eclipse.emf.ecore.resource.Resource;

public class XMILoadException extends Exception implements Resource.Diagnostic {

    private static final long serialVersionUID = 1L;

    private final int evenType;

    private final String location;

    public XMILoadException(String message, int evenType, Resource resource) {
        super(message);
        this.location = String.valueOf(resource.getURI());
        this.evenType = evenType;
    }

    public int getEvenType() {
        return evenType;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public int getLine() {
        return 0;
    }

    @Override
    public int getColumn() {
        return 0;
    }
}
