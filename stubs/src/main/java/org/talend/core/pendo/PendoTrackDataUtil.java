// Stand-in for the host's usage-tracking data: the JSON of an event's properties, and the tracked event as posted,
// built from the tracking information that the cloud gave (its account's tenant) and the event.
package org.talend.core.pendo;

import org.talend.core.pendo.properties.IPendoDataProperties;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

public final class PendoTrackDataUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    private PendoTrackDataUtil() {
    }

    public static String convertEntityJsonString(IPendoDataProperties properties) throws Exception {
        return MAPPER.writeValueAsString(properties);
    }

    public static String generateTrackData(String pendoInfo, TrackEvent event, IPendoDataProperties properties)
            throws Exception {
        JsonNode info = MAPPER.readTree(pendoInfo);
        ObjectNode track = MAPPER.createObjectNode();
        track.put("type", "track"); //$NON-NLS-1$ //$NON-NLS-2$
        track.put("event", event.getEvent()); //$NON-NLS-1$
        track.put("accountId", info.path("account").path("tenantId").asText()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        track.put("timestamp", System.currentTimeMillis()); //$NON-NLS-1$
        track.set("properties", MAPPER.valueToTree(properties)); //$NON-NLS-1$
        return MAPPER.writeValueAsString(track);
    }
}
