// Stand-in for the host's HTTP transport: applies the studio's proxy setting to a client for a URL (the Java proxy
// settings http.proxyHost/http.proxyPort, https.* and http.nonProxyHosts, where the studio's network preferences
// put it).
package org.talend.core.nexus;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.HttpClientBuilder;

public final class HttpClientTransport {

    private HttpClientTransport() {
    }

    public static void addProxy(String url, HttpClientBuilder builder) {
        for (Proxy proxy : ProxySelector.getDefault().select(URI.create(url))) {
            if (proxy.type() == Proxy.Type.HTTP) {
                InetSocketAddress address = (InetSocketAddress) proxy.address();
                builder.setProxy(new HttpHost(address.getHostString(), address.getPort()));
                return;
            }
        }
    }
}
