// Stand-in for the host's network check: the network is valid when the machine has a network interface up besides
// the loopback one (no outside address is contacted).
package org.talend.commons.utils.network;

import java.net.NetworkInterface;
import java.net.SocketException;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isNetworkValid() {
        try {
            return NetworkInterface.networkInterfaces().anyMatch(one -> {
                try {
                    return one.isUp() && !one.isLoopback();
                } catch (SocketException e) {
                    return false;
                }
            });
        } catch (SocketException e) {
            return false;
        }
    }
}
