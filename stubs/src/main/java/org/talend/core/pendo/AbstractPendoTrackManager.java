// Stand-in for the host's usage-tracking manager: how the studio runs one: when the enterprise runtime service says
// tracking is available, it collects the manager's properties and sends them with its event through that service;
// a failure is logged and never stops the studio. Built-in items are those the studio ships with every project,
// kept in the system folder of their type.
package org.talend.core.pendo;

import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.pendo.properties.IPendoDataProperties;
import org.talend.core.service.ICoreTisRuntimeService;

public abstract class AbstractPendoTrackManager {

    public abstract TrackEvent getTrackEvent();

    public abstract IPendoDataProperties collectProperties();

    public void sendTrackToPendo() {
        try {
            ICoreTisRuntimeService service = ICoreTisRuntimeService.get();
            if (service != null && service.isPendoTrackAvailable()) {
                service.sendPendoTrackData(getTrackEvent(), collectProperties());
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    protected boolean isBuiltInItem(IRepositoryViewObject object) {
        ERepositoryObjectType type = object.getRepositoryObjectType();
        Resource resource = object.getProperty().eResource();
        return type != null && resource != null
                && resource.getURI().path().contains('/' + type.getFolder() + "/system/"); //$NON-NLS-1$
    }
}
