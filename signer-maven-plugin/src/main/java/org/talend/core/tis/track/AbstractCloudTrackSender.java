/*
 * Derives cloud endpoints from the admin url kept in the repository context and fetches monitoring
 * info over HTTP, as a base for classes that send tracking data. Subclasses build requests and
 * pass them to doSendData, which builds a new client for each call, uses the proxy for the url and
 * returns the body only on status 200. The no-argument getPendoInfo chains getAdminUrl,
 * getCloudApiBaseUrl and getToken, and keeps the first non-blank result in a static field shared
 * by every instance. Two system properties switch local debug mode and logging of tracked data.
 */
package org.talend.core.tis.track;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.context.RepositoryContext;
import org.talend.core.nexus.HttpClientTransport;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.IClient;
import org.talend.repository.remoteprovider.client.ITicClient;

public abstract class AbstractCloudTrackSender {

    protected static final String HEAD_AUTHORIZATION = "Authorization";

    protected static final String HEAD_CONTENT_TYPE = "Content-Type";

    private static final String PREFIX_API = "api";

    private static final String PENDO_INFO = "/monitoring/pendo/info";

    /**
     * system property enabling the local track debug mode
     */
    private static final String PROP_TRACK_LOCAL_CHECK = "talend.track.localDebug";

    /**
     * system property enabling the logging of the tracked data
     */
    private static final String PROP_TRACK_LOG_DATA = "talend.track.logRuntimeData";

    /**
     * Shared cache for the monitoring info, filled by the no-argument getPendoInfo and kept across
     * all instances.
     */
    private static String pendoInfo;

    /**
     * If track sender is available, i.e. the cloud token is used.
     */
    public boolean isTrackSendAvailable() throws Exception {
        // True only when the admin url is non-blank and the client resolved for it is an
        // ITicClient that reports a token in use; see checkTokenUsed.
        if (checkTokenUsed(getAdminUrl())) {
            return true;
        }
        return false;
    }

    protected String doSendData(HttpUriRequest request, String url) throws Exception {
        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;
        try {
            // Cookies are not kept, so state from one call cannot reach the next.
            final HttpClientBuilder clientBuilder = HttpClients.custom();
            // disable cookie management
            clientBuilder.disableCookieManagement();
            // use the proxy configured for the url
            HttpClientTransport.addProxy(url, clientBuilder);
            client = clientBuilder.build();
            response = client.execute(request, HttpClientContext.create());
            final StatusLine statusLine = response.getStatusLine();
            // The body is read before the status check, so a failing call can report the server
            // message in its exception.
            final String responseStr = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            // Only 200 counts as success; any other status, including other 2xx codes, throws.
            if (HttpStatus.SC_OK != statusLine.getStatusCode()) {
                throw new Exception(statusLine.toString() + ", server message: [" + responseStr + "]");
            }
            return responseStr;
        } finally {
            // The response is closed before the client, and errors while closing go to
            // ExceptionHandler instead of being rethrown, so they do not replace the result or the
            // exception from the try block.
            if (response != null) {
                try {
                    response.close();
                } catch (Throwable e) {
                    ExceptionHandler.process(e);
                }
            }
            if (client != null) {
                try {
                    client.close();
                } catch (Throwable e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    protected String getPendoInfo() throws Exception {
        // cached once, later url and token changes are not checked.
        if (StringUtils.isBlank(pendoInfo)) {
            pendoInfo = getPendoInfo(getCloudApiBaseUrl(), getToken());
        }
        return pendoInfo;
    }

    /**
     *
     * @param baseUrl the cloud api base url.
     */
    protected String getPendoInfo(String baseUrl, String token) throws Exception {
        // With no base url, no request is sent and the empty string is returned.
        if (StringUtils.isBlank(baseUrl)) {
            return "";
        }
        String url = baseUrl + PENDO_INFO;
        HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader(HEAD_AUTHORIZATION, "Bearer " + token);
        return doSendData(httpGet, url);
    }

    protected String getToken() {
        String token = "";
        RepositoryContext context = getRepositoryContext();
        if (context != null) {
            // The password held in the context is used as the bearer token in getPendoInfo.
            token = context.getClearPassword();
        }
        return token;
    }

    public String getAdminUrl() {
        String adminUrl = "";
        RepositoryContext context = getRepositoryContext();
        if (context != null) {
            // The context field "url" may be null if the field is absent.
            adminUrl = context.getFields().get("url");
        }
        return adminUrl;
    }

    /**
     * @return the protocol and authority of the admin url.
     */
    protected String getCloudTmcBaseUrl() throws Exception {
        String tmcBaseUrl = "";
        String adminUrl = getAdminUrl();
        // Returns the empty string when the admin url is null or blank, so the one-argument
        // overload, which would throw on it, is never called with such a value.
        if (StringUtils.isNoneBlank(adminUrl)) {
            tmcBaseUrl = getCloudTmcBaseUrl(adminUrl);
        }
        return tmcBaseUrl;
    }

    /**
     * @param adminUrl the admin url.
     * @return the protocol and authority of the admin url.
     */
    public String getCloudTmcBaseUrl(final String adminUrl) throws Exception {
        String tmcBaseUrl = "";
        URL url = new URL(adminUrl);
        // Only the protocol, host and port are kept; the path, query and fragment are dropped, and
        // a port of -1 (none given) leaves the port out of the result.
        URL baseUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), "");
        tmcBaseUrl = baseUrl.toString();

        return tmcBaseUrl;
    }

    /**
     * @return the cloud api base url, derived from the admin url.
     */
    protected String getCloudApiBaseUrl() throws Exception {
        String apiBaseUrl = "";
        String adminUrl = getAdminUrl();
        if (StringUtils.isNoneBlank(adminUrl)) {
            apiBaseUrl = getCloudApiBaseUrl(adminUrl);
        }
        return apiBaseUrl;
    }

    /**
     * @param adminUrl the admin url.
     * @return the cloud api base url, the matched host prefixed with "api.".
     */
    public String getCloudApiBaseUrl(final String adminUrl) throws Exception {
        String apiBaseUrl = "";

        try {
            URL url = new URL(adminUrl);
            String authority = url.getAuthority();

            // it must be matching, otherwise something wrong with the url.
            String regex = "(\\w*\\-*\\w*\\.?){2}\\.(talend.com)";
            Pattern pattern = Pattern.compile(regex);
            Matcher match = pattern.matcher(authority);
            if (!match.find()) {
                throw new Exception("Can't match pendo url from " + adminUrl);
            }
            // group(0) is the whole match, so any labels before the two matched ones are dropped
            // from the host.
            authority = match.group(0);

            // No port is given here, so the api url carries only the protocol and the prefixed
            // host, even if the admin url had a port.
            URL apiURL = new URL(url.getProtocol(), PREFIX_API + "." + authority, "");
            apiBaseUrl = apiURL.toString();
        } catch (MalformedURLException e) {
            throw new Exception("Invalid url " + adminUrl, e);
        }

        return apiBaseUrl;
    }

    public boolean isTrackLocalDebug() {
        // Only the exact lowercase string "true" enables this; an unset property gives false.
        return Boolean.TRUE.toString().equals(System.getProperty(PROP_TRACK_LOCAL_CHECK));
    }

    public boolean isLogTrackData() {
        return Boolean.TRUE.toString().equals(System.getProperty(PROP_TRACK_LOG_DATA));
    }

    protected boolean checkTokenUsed(String adminUrl) throws Exception {
        if (StringUtils.isNotBlank(adminUrl)) {
            // A blank url skips the client lookup and gives false.
            IClient client = ClientFactory.getInstance().getClient(adminUrl);
            if (client instanceof ITicClient) {
                return ((ITicClient) client).isTokenUsed();
            }
        }
        return false;
    }

    private static RepositoryContext getRepositoryContext() {
        // Reads the repository context stored under the "repositoryContext" property of the core
        // runtime context.
        return (RepositoryContext) CoreRuntimePlugin.getInstance().getContext().getProperty("repositoryContext");
    }

}
