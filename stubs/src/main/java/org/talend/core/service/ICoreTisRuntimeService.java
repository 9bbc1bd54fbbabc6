// Stand-in for the host's interface of the enterprise runtime service (usage-tracking managers and sending, licence
// lookups), implemented by the desktop plug-in.
package org.talend.core.service;

import java.io.IOException;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.pendo.AbstractPendoTrackManager;
import org.talend.core.pendo.TrackEvent;
import org.talend.core.pendo.properties.IPendoDataProperties;

public interface ICoreTisRuntimeService extends IService {

    /** The product acronyms of the QTC licences. */
    String[] QTC_LICENSES = { "QTC" }; //$NON-NLS-1$

    static ICoreTisRuntimeService get() {
        return GlobalServiceRegister.getDefault().getService(ICoreTisRuntimeService.class);
    }

    AbstractPendoTrackManager getPendoProjectLoginManager();

    AbstractPendoTrackManager getPendoItemVersioningManager();

    AbstractPendoTrackManager getPendoGenericManager(TrackEvent event, IPendoDataProperties properties);

    boolean isPendoTrackAvailable() throws Exception;

    void sendPendoTrackData(TrackEvent event, IPendoDataProperties properties) throws Exception;

    String getProductTypeFromLicense() throws IOException;

    boolean hasBigDataFeatureInLicense() throws Exception;

    String getProductAcronymFromLicense() throws IOException;

    void checkLicenseExpired();

    boolean isQTC() throws IOException;
}
