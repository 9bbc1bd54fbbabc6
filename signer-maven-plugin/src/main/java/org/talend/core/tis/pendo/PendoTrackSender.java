/*
 * Sends Pendo tracking events to the cloud monitoring endpoint through one shared instance.
 * isTrackSendAvailable allows sending only when a token check against the admin URL passes and the
 * network is reachable, unless local debug is on. sendTrackData builds a JSON POST to the base URL
 * plus /monitoring/pendo/track, puts the key read from the license file in its own header, and
 * hands the request to doSendData; in local debug it only logs the event and properties.
 */
package org.talend.core.tis.pendo;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.model.TalendObject;
import org.talend.commons.utils.network.NetworkUtil;
import org.talend.configurator.common.utils.ConfiguratorHelper;
import org.talend.configurator.common.utils.Utils;
import org.talend.core.pendo.PendoTrackDataUtil;
import org.talend.core.pendo.TrackEvent;
import org.talend.core.pendo.properties.IPendoDataProperties;
import org.talend.core.tis.track.AbstractCloudTrackSender;

public class PendoTrackSender extends AbstractCloudTrackSender {

    private static final String PENDO_TRACK = "/monitoring/pendo/track";

    private static final String HEAD_PENDO_KEY = "x-pendo-integration-key";

    private static PendoTrackSender instance = new PendoTrackSender();

    /**
     * Set on the first call to getBaseUrl and reused for the life of the class; adminUrl is stored
     * alongside it.
     */
    private static String apiBaseUrl;

    private static String adminUrl;

    private PendoTrackSender() {

    }

    public static PendoTrackSender getInstance() {
        return instance;
    }

    @Override
    public boolean isTrackSendAvailable() throws Exception {
        if (isTrackLocalDebug()) {
            return true;
        }
        if (!checkTokenUsed(getAdminUrl()) || !NetworkUtil.isNetworkValid()) {
            return false;
        }
        return true;
    }

    public void sendTrackData(TrackEvent event, IPendoDataProperties properties) throws Exception {
        // Local debug skips all network work: nothing is checked or posted, and the payload is
        // only logged.
        if (isTrackLocalDebug()) {
            ExceptionHandler.log(event.getEvent() + ":" + PendoTrackDataUtil.convertEntityJsonString(properties));
            return;
        }
        // Both the Pendo info and the license key must be non-blank; if either is missing, an
        // exception is thrown before any request is built.
        String pendoInfo = getPendoInfo();
        if (StringUtils.isBlank(pendoInfo)) {
            throw new Exception("Pendo information is empty");
        }
        String pendoKey = getPendoKeyFromLicense();
        if(StringUtils.isBlank(pendoKey)) {
            throw new Exception("Pendo key is empty");
        }
        String url = getBaseUrl() + PENDO_TRACK;
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader(HEAD_CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType()); //$NON-NLS-1$
        httpPost.setHeader(HEAD_PENDO_KEY, pendoKey);
        EntityBuilder entityBuilder = EntityBuilder.create();
        String trackData = PendoTrackDataUtil.generateTrackData(pendoInfo, event, properties);
        entityBuilder.setText(trackData).setContentType(ContentType.APPLICATION_JSON);
        HttpEntity entity = entityBuilder.build();
        httpPost.setEntity(entity);
        // The full payload is logged only when isLogTrackData is on, after the entity has been
        // attached.
        if (isLogTrackData()) {
            ExceptionHandler.log(trackData);
        }
        doSendData(httpPost, url);
    }

    public String getBaseUrl() throws Exception {
        // Recomputed only while the cached value is blank, so a blank result from
        // getCloudApiBaseUrl leads to another lookup on the next call.
        if (StringUtils.isBlank(apiBaseUrl)) {
            adminUrl = getAdminUrl();
            apiBaseUrl = getCloudApiBaseUrl(adminUrl);
        }
        return apiBaseUrl;
    }

    /**
     * Reads the value stored under products then pendo in the default object file; a blank value
     * makes sendTrackData throw.
     */
    private String getPendoKeyFromLicense() throws Exception {
        TalendObject talendObject = new TalendObject(Utils.getDefaultObjectFile());
        String pendoKey = ConfiguratorHelper.getTalendObjectValue(talendObject, "products", "pendo");
        return pendoKey;
    }

}
