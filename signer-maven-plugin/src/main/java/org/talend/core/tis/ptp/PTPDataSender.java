/*
 * Posts component design track events as JSON to a fixed topic path under the cloud base URL,
 * authenticated with a bearer token. sendDataInJob wraps sendData in a background Eclipse job that
 * first checks isTrackSendAvailable and logs any failure as a warning, so callers never receive an
 * exception. sendData hands payload construction to PTPDataUtil.buildPTPData, which calls back
 * into the single shared instance of this class for the tenant id, the admin URL and the logging
 * flag.
 */
package org.talend.core.tis.ptp;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.log4j.Level;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.tis.track.AbstractCloudTrackSender;
import org.talend.utils.json.JSONObject;

public class PTPDataSender extends AbstractCloudTrackSender {

    /**
     * Appended to getCloudTmcBaseUrl(); its last segment is the same string that buildPTPData sets
     * as the event type.
     */
    private static final String PTP_TRACK =
            "/intelligent-services/smart-gate/private/api/v2/topics/com.talend.studio.component.design";

    /**
     * Eagerly created single instance, reached by PTPDataUtil through getInstance() as well as by
     * callers.
     */
    private static PTPDataSender instance = new PTPDataSender();

    private PTPDataSender() {
    }

    public static PTPDataSender getInstance() {
        return instance;
    }

    /**
     * Returns at once and sends on a worker thread; the anonymous job captures all four
     * parameters, so they must stay effectively final.
     */
    public void sendDataInJob(String componentName, String componentUniqName, String jobId, final String data) {
        Job job = new Job("send PTP track") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    if (isTrackSendAvailable()) {
                        sendData(componentName, componentUniqName, jobId, data);
                    }
                } catch (Exception e) {
                    ExceptionHandler.process(e, Level.WARN);
                }
                return Status.OK_STATUS;
            }

        };

        job.setUser(false);
        job.setPriority(Job.INTERACTIVE);
        job.schedule();
    }

    /**
     * Exceptions thrown while building the payload propagate unchanged, so callers that use this
     * directly must handle them.
     */
    public void sendData(String componentName, String componentUniqName, String jobId, String data) throws Exception {
        String url = getCloudTmcBaseUrl() + PTP_TRACK;

        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader(HEAD_CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
        // The token is fetched on each call, so every request uses whatever getToken returns at
        // that moment.
        httpPost.setHeader(HEAD_AUTHORIZATION, "Bearer " + getToken());

        EntityBuilder entityBuilder = EntityBuilder.create();
        String trackData = PTPDataUtil.buildPTPData(componentName, componentUniqName, jobId, data);
        if (StringUtils.isBlank(trackData)) {
            throw new Exception("Invalid PTP track data");
        }
        entityBuilder.setText(trackData).setContentType(ContentType.APPLICATION_JSON);
        HttpEntity entity = entityBuilder.build();

        httpPost.setEntity(entity);

        doSendData(httpPost, url);
    }

    /**
     * Reads account.tenantId from the JSON info string and returns "" when that string is blank;
     * buildPTPData treats a blank result as an invalid account id.
     */
    public String getOrgTenantId() throws Exception {
        String tanantId = "";
        String pendoInfo = getPendoInfo();
        if (StringUtils.isNotBlank(pendoInfo)) {
            JSONObject infoJson = new JSONObject(pendoInfo);
            tanantId = ((JSONObject) infoJson.get("account")).getString("tenantId");
        }
        return tanantId;
    }

}
