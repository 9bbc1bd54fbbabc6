/*
 * Wraps a fixed event and a ready-made property set so they can pass through the
 * AbstractPendoTrackManager flow; getTrackEvent and collectProperties just return what the
 * constructor received.
 */
package org.talend.core.tis.pendo;

import org.talend.core.pendo.AbstractPendoTrackManager;
import org.talend.core.pendo.TrackEvent;
import org.talend.core.pendo.properties.IPendoDataProperties;

public class PendoGenericManager extends AbstractPendoTrackManager {

    private TrackEvent event;

    private IPendoDataProperties peoperties;

    public PendoGenericManager(TrackEvent event, IPendoDataProperties peoperties) {
        this.event = event;
        this.peoperties = peoperties;
    }

    @Override
    public TrackEvent getTrackEvent() {
        return event;
    }

    @Override
    public IPendoDataProperties collectProperties() {
        return peoperties;
    }

}
