// Stand-in for the host's exception of a project import that found invalid items, which it lists.
package org.talend.repository.ui.exception;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.repository.IRepositoryViewObject;

public class ImportInvalidObjectException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<IRepositoryViewObject> invalidViewObjectList = new ArrayList<>();

    public ImportInvalidObjectException(String message) {
        super(message);
    }

    public List<IRepositoryViewObject> getInvalidViewObjectList() {
        return invalidViewObjectList;
    }
}
