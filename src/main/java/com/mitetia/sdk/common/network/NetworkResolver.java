/*
 * Checks whether the host part of a URL string resolves through DNS. The lookup blocks, hence the
 * worker-thread annotation; malformed URLs and unknown hosts give false.
 */
package com.mitetia.sdk.common.network;

import android.support.annotation.WorkerThread;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class NetworkResolver {
    @WorkerThread
    public static boolean isResolvable(String urlString) {
        try {
            URL url = new URL(urlString);
            String host = url.getHost();
            InetAddress.getByName(host);
            return true;
        } catch (UnknownHostException | MalformedURLException e) {
            return false;
        }
    }
}
